/*
 * Converts Chinese characters to toneless Hanyu Pinyin through pinyin4j, in three forms: initials
 * only, one joined string, or one token per character. Characters with code 128 or below pass
 * through unchanged. For a character with several readings, only the first reading is used. The
 * joined and token methods share the format field and set its case on each call, so the case in
 * effect is the one set by the latest call. getPinyinInitials builds its own format.
 */
package com.telnevio.core.utils;

import java.util.ArrayList;
import java.util.List;

public class PinyinTool {
    /**
     * FIRSTUPPER asks pinyin4j for lower case and then capitalises the first letter of each
     * syllable.
     */
    public enum Type {
        UPPERCASE, //全部大写
        LOWERCASE, //全部小写
        FIRSTUPPER  //首字母大写
    }

    /**
     * Shared by toPinyinWithCase and toPinyinTokens, and each resets its case type per call, so
     * the constructor's UPPERCASE is only a starting value.
     */
    net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = null;

    /**
     * Tones are turned off here once for every conversion that uses format; later calls change
     * only the case.
     */
    public PinyinTool() {
        format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 获取汉字串拼音首字母，英文字符不变
     * */
    public String getPinyinInitials(String chinese) {
        // StringUtils.isEmpty treats null and "" as empty. Whitespace-only input goes on, and the
        // final \W filter then reduces it to "".
        if (com.blankj.utilcode.util.StringUtils.isEmpty(chinese)) {
            return "";
        }
        String pinyinName = "";
        char[] nameChar = chinese.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaultFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        // UPPERCASE：大写  (ZHONG)
        defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        // WITHOUT_TONE：无音标  (zhong)、WITH_TONE_NUMBER：1-4数字表示英标、WITH_TONE_MARK：直接用音标符（必须WITH_U_UNICODE或WITH_V）
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters above 128 are looked up; ASCII letters and digits are kept. For example,
            // "张a1" gives "Za1".
            if (nameChar[i] > 128) {
                try {
                    String[] chars = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // A null array means the character has no reading, such as a full-width
                    // symbol, and adds nothing.
                    if (chars != null) {
                        pinyinName += chars[0].charAt(0);
                    }
                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        // 特殊字符去除
        return pinyinName.replaceAll("\\W", "").trim();
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     *
     * @param inputString 输入字符串
     * @param separator   在汉字变成拼音后的分隔符
     */
    public String toPinyin(String inputString, String separator)
            throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
        // The joined form defaults to upper case.
        return toPinyinWithCase(inputString, separator, Type.UPPERCASE);
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     *
     * @param inputString 输入字符串
     * @param separator   在汉字变成拼音后的分隔符
     * @param type        拼音的类型
     */
    public String toPinyinWithCase(String inputString, String separator, Type type)
            throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
        // Null or blank input gives an empty string.
        if (inputString == null || inputString.trim().length() == 0) {
            return "";
        }

        // Any type other than UPPERCASE asks pinyin4j for lower case; FIRSTUPPER capitalises
        // afterwards.
        if (type == Type.UPPERCASE) {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        }

        String output = "";
        for (int i = 0; i < inputString.length(); i++) {
            char currentChar = inputString.charAt(i);
            // 判断是否为汉字，如果不是汉字不变
            if (currentChar <= 128) {
                // ASCII characters are appended with no separator, so only converted syllables are
                // followed by separator.
                output += currentChar;
            } else {
                String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(currentChar,
                        this.format);
                // 取第一个拼音
                if (pinyin != null) {
                    String firstPingyin = pinyin[0];
                    if (type == Type.FIRSTUPPER) {
                        // Only the first letter is raised: "zhong" becomes "Zhong".
                        firstPingyin = pinyin[0].toUpperCase().charAt(0) + firstPingyin.substring(1);
                    }

                    // The separator follows every syllable except one that ends the input. For
                    // example, "中文x" with "-" in LOWERCASE gives "zhong-wen-x".
                    output += firstPingyin + (i == inputString.length() - 1 ? "" : separator);
                } else {
                    // A character above 128 with no reading is kept unchanged.
                    output += currentChar;
                }
            }
        }
        // For UPPERCASE the final toUpperCase also uppercases other characters,
        // e.g. "中a" with "-" gives "ZHONG-A".
        return type == Type.UPPERCASE ? output.trim().toUpperCase() : output.trim();
    }

    /**
     * 获取字符串拼音的集合
     *
     * @param inputString 输入字符串
     * @param type        拼音的类型
     */
    public List<String> toPinyinTokens(String inputString, Type type)
            throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
        // Returns null, not an empty list, for null or blank input, so callers must handle null.
        if (inputString == null || inputString.trim().length() == 0) {
            return null;
        }

        if (type == Type.UPPERCASE) {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        }

        List<String> outputList = new ArrayList<>();
        // One entry per character, so the list length equals inputString.length(); the
        // requested case is kept.
        for (int i = 0; i < inputString.length(); i++) {
            char currentChar = inputString.charAt(i);
            String outputStr = "";
            // 判断是否为汉字，如果不是汉字不变
            if (currentChar <= 128) {
                outputStr = currentChar + "";
            } else {
                String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(currentChar,
                        this.format);
                // 取第一个拼音
                if (pinyin != null) {
                    outputStr = pinyin[0];
                    if (type == Type.FIRSTUPPER) {
                        outputStr = pinyin[0].toUpperCase().charAt(0) + outputStr.substring(1);
                    }
                } else {
                    outputStr = currentChar + "";
                }
            }
            // Tokens are neither trimmed nor upper-cased afterwards, so ASCII characters keep
            // their own case even for UPPERCASE: "中a" gives [ZHONG, a].
            outputList.add(outputStr);
        }

        return outputList;
    }

    /**
     * 将字符串中的中文转化为大写拼音的集合,其他字符不变
     *
     * @param inputString 输入字符串
     */
    public List<String> toPinyinList(String inputString)
            throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
        // Null or blank input returns null here as well.
        return toPinyinTokens(inputString, Type.UPPERCASE);
    }
}
