/*
 * Converts Chinese characters in a string to toneless Hanyu Pinyin through pinyin4j and passes
 * other characters through. toPinyin joins the readings into one string, toPinyinList returns one
 * entry per input character, and getPinyinInitials keeps only the first letter of each reading.
 * The conversion calls set the case type on the shared format before converting. A character with
 * several readings always uses its first one.
 */
package com.nordevan.pellaro.utils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

/**
 * 将汉字转换为全拼
 */
public class PinyinTool {

    public enum Type {
        /**
         * 全部大写
         */
        UPPERCASE,
        /**
         * 全部小写
         */
        LOWERCASE,
        /**
         * 首字母大写
         */
        FIRSTUPPER
    }

    /**
     * Shared by toPinyin and toPinyinList. The tone type stays WITHOUT_TONE from the constructor,
     * but each call overwrites the case type, so the format holds whatever type the last call
     * used.
     */
    net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = null;

    public PinyinTool() {
        format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变 默认大写, 默认间隔符：""
     */
    public String toPinyin(String inputString) throws BadHanyuPinyinOutputFormatCombination {
        return toPinyin(inputString, "", Type.UPPERCASE);
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变 默认大写,自定义间隔符 例如空格, 逗号,斜线等
     */
    public String toPinyin(String inputString, String separator) throws BadHanyuPinyinOutputFormatCombination {
        return toPinyin(inputString, separator, Type.UPPERCASE);
    }

    /**
     * 将字符串中的中文转化为拼音 其他字符不变
     *
     * @param inputString 例如 清华大学
     * @param separator   拼音后加的特殊符号 例如 逗号 或 空格 或 冒号等
     * @param type        拼音的大小写方式
     * @return 例如:在 separator 为空 type 为 UPPERCASE时（清华大学——>QINGHUADAXUE）
     * @throws BadHanyuPinyinOutputFormatCombination
     */
    public String toPinyin(String inputString, String separator, Type
        type) throws BadHanyuPinyinOutputFormatCombination {
        // Null, empty or whitespace-only input gives an empty string, not null.
        if (inputString == null || inputString.trim().length() == 0) {
            return "";

        }
        // FIRSTUPPER asks for lowercase readings here and upper-cases the first letter further
        // down.
        if (type == Type.UPPERCASE) {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        }

        char[] input = inputString.toCharArray();
        String output = "";

        for (int i = 0; i < input.length; i++) {
            // Characters up to code 128, such as ASCII letters, digits and spaces, are copied
            // unchanged and never followed by the separator. Under LOWERCASE or FIRSTUPPER they
            // keep their own case.
            if (input[i] <= 128) {
                output += input[i];
                continue;
            }
            // pinyin4j returns null for a character with no reading.
            String temp[] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(input[i], format);
            if (temp != null) {
                // The separator follows each converted character unless it is the last input
                // character. For example, "A清华" with separator " " gives "AQING HUA", and "清A"
                // gives "QING A".
                String afterTransStr = temp[0];
                // For example, "qing" becomes "Qing".
                if (type == Type.FIRSTUPPER) {
                    //只要首字母转化后为大写
                    afterTransStr = temp[0].toUpperCase().charAt(0) + temp[0].substring(1);
                }
                // 如果separator为空，则 QINGHUADAXUE
                output += afterTransStr + (i == input.length - 1 ? "" : separator);
            } else {
                // Characters above 128 that have no reading are kept as they are.
                output += input[i];
            }
        }
        // For UPPERCASE the final upper-casing also applies to the other characters.
        return type == Type.UPPERCASE ? output.trim().toUpperCase() : output.trim();
    }

    /**
     * 将字符串转换成拼音数组
     */
    public List<String> toPinyinList(String src, Type type) throws BadHanyuPinyinOutputFormatCombination {
        // Unlike toPinyin, null or blank input returns null here rather than an empty result.
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        if (type == Type.UPPERCASE) {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        }
        char[] srcChar = src.toCharArray();
        List<String> split = new ArrayList<String>();
        // The list gets exactly one entry per char, so its size equals the input length with
        // spaces included, and nothing is trimmed. ASCII letters keep their original case even
        // under UPPERCASE. For example, "清 a" gives [QING, " ", a].
        for (int i = 0; i < srcChar.length; i++) {
            char c = srcChar[i];
            String buffer;
            if (c <= 128) {
                buffer = c + "";
            } else {
                String pinyins[] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyins != null) {
                    String pinyin = pinyins[0];
                    if (type == Type.FIRSTUPPER) {
                        //只要首字母转化后为大写
                        pinyin = pinyins[0].toUpperCase().charAt(0) + pinyins[0].substring(1);
                    }
                    buffer = pinyin;
                } else buffer = c + "";
            }
            split.add(buffer);

        }
        return split;
    }

    /**
     * 获取字符串的拼音首字母
     *
     * @param src 源字符串
     * @return 拼音首字母
     */
    public String getPinyinInitials(String src) {
        // Whitespace-only input is not empty here, so it goes through the loop; the final filter
        // then reduces it to an empty string.
        if (StringUtils.isEmpty(src)) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        //汉字转成字符数组
        char[] srcChar = src.toCharArray();
        //定义输出格式
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat ff = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        ff.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        ff.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < srcChar.length; i++) {
            char c = srcChar[i];
            if (c > 128) {
                // If conversion fails or a character has no reading, nothing is appended for it,
                // so such characters drop out of the result.
                try {
                    //获取每个字符的拼音集合
                    String[] pinyinResutlt = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, ff);
                    //有可能有重复的首字母（上扬、仰扬），但是按照大众概念理解，只取一个首字母
                    if (pinyinResutlt != null) {  //检测是否为拼音字符
                        result.append(pinyinResutlt[0].charAt(0));  //取第一个拼音的首字母
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e1) {
                    e1.printStackTrace();
                }
            } else {  //不是汉字的则直接增加字符
                // ASCII characters are added here and only filtered afterwards by the \W removal
                // below.
                result.append(c);
            }
        }
        //去掉所有标点符号等
        // Non-word characters, including spaces and ASCII punctuation, are removed while digits
        // stay, e.g. "清华 A-1" ends with "A1".
        return result.toString().replaceAll("\\W", "").trim();
    }

    /**
     * 将字符串转换成大写拼音数组
     */
    public List<String> toUpperPinyinList(String src) throws BadHanyuPinyinOutputFormatCombination {
        return toPinyinList(src, PinyinTool.Type.UPPERCASE);
    }

}
