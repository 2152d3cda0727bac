/*
 * An email input that suggests domain suffixes and has a clear icon on the right. The suffix list
 * is filled from a '|'-separated history read from SessionConfig, or from the built-in array when
 * that history is empty; getEmail writes it back in the same format. performFiltering narrows the
 * query to the part from '@' on, so the adapter filters by suffix. replaceText joins the chosen
 * suffix to what was typed before '@' and moves that suffix to the top. The adapter's getView
 * shows each row as the typed local part plus a suffix.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 自动填充的邮箱输出框
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private Context context;
    private String TAG = "EmailAutoCompleteTextView";
    /**
     * The default suffixes, copied into the list by initList when there is no history.
     */
    private String[] adapterAccount = new String[]{"@qq.com", "@163.com", "@126.com", "@gmail.com", "@sina.com", "@hotmail.com",
            "@yahoo.cn", "@sohu.com", "@foxmail.com", "@139.com", "@yeah.net", "@vip.qq.com", "@vip.sina.com"};//默认的邮箱后缀
    private EmailAdapter adapter;
    /**
     * The adapter is built on this list, and setEmail, addEmail and promoteEmail all change it.
     */
    private List<String> accountList = new ArrayList<>();
    private Drawable clearDrawable;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    /**
     * 初始化list中的元素
     */
    private void initList() {
        LogUtils.log(TAG, "initList");
        for (String ac : adapterAccount) {
            accountList.add(ac);
        }
    }

    private void init(Context context) {
        // The history is loaded before the adapter is built, so the adapter starts with it.
        String emailHistory = com.nordevan.pellaro.config.SessionConfig.getEmailHistory(context);
        // This runs from the constructor, so the list is already filled before any caller can
        // change adapterAccount.
        this.setEmail(emailHistory);//用邮箱历史记录初始化列表
        // Rows use R.layout.auto_complete_item, and getView below fills the text of each row.
        adapter = new EmailAdapter(context, R.layout.auto_complete_item, accountList);
        //获取右边的删除图标
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            // When the layout gives no right drawable, a default clear icon is used instead.
            clearDrawable = getResources().getDrawable(R.drawable.ic_clear);
        }
        // setCompoundDrawables draws a drawable only within bounds already set on it, so these
        // bounds give the icon its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setAdapter(adapter);
        //直接输入到第一个字符的时候就要出现提示。
        setThreshold(1);
        //设置焦点监听，当得到焦点的时候提示集合
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    LogUtils.log(TAG, "hasFocus true");
                    String fragment = getText().toString();
                    // The icon shows only when there is text.
                    boolean hasText = getText().length() > 0;
                    setClearIconVisible(hasText);

                    //直接聚焦时就开始筛选
                    if (!"".equals(fragment)) {
                        // This starts suggestions without waiting for a keystroke, so a refocused
                        // field with text shows matches at once.
                        performFiltering(fragment, 0);
                    }
                } else {
                    LogUtils.log(TAG, "hasFocus false");
                    // Losing focus always hides the icon, whatever the text.
                    setClearIconVisible(false);

                }
            }
        });
    }

    /**
     * 下拉列表提升一个元素到首位，并重新设置适配器
     */
    private void promoteEmail(String account) {
        // Only the first match is moved. For example, promoting c in [a, b, c] gives [c, a, b]. An
        // account not in the list leaves the order unchanged.
        if (accountList != null && accountList.size() > 0) {
            for (int i = 0; i < accountList.size(); i++) {
                String a = accountList.get(i);
                if (account.equals(a)) {
                    accountList.remove(i);
                    accountList.add(0, account);
                    break;
                }
            }
        }
        adapter = null;
        // A new adapter is set so the dropdown shows the new order.
        adapter = new EmailAdapter(context, R.layout.auto_complete_item, accountList);
        setAdapter(adapter);
    }

    /**
     * 判断列表中是否存在
     */
    public Boolean containsEmail(String account) {
        Boolean result = false;
        // The whole list is scanned; null or empty lists give false.
        if (accountList != null && accountList.size() > 0) {
            for (String ac : accountList) {
                if (account.equals(ac)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 添加元素到列表头部
     */
    public void addEmail(String e) {
        if (accountList != null) {
            // The entry is added even if it is already present, and the adapter is not rebuilt
            // here.
            accountList.add(0, e);
        }
    }

    /**
     * 输出记录，以|分隔
     */
    public String getEmail() {
        // Every entry, the last included, is followed by '|'. For example, [a, b] gives "a|b|",
        // and an empty list gives "".
        StringBuffer allemail = new StringBuffer();
        if (accountList != null && accountList.size() > 0) {
            for (String ac : accountList) {
                allemail.append(ac);
                allemail.append("|");
            }
        }

        String test = allemail.toString();
        LogUtils.log(TAG, "getEmail :" + test);
        return test;
    }

    /**
     * 返回邮箱输出记录数组
     */
    public List<String> getEmailList() {
        // This returns the live list, so changes made by the caller affect the suggestions.
        return accountList;
    }

    /**
     * 输入时文本变化
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Recomputed on every text change, including setText("") from a tap on the icon.
        setClearIconVisible(getText().length() > 0);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向没有要求
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: width 300, right padding 10 and icon width 40 mean that an ACTION_UP
                // with x strictly between 250 and 290 clears the text. The y position is not
                // checked.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        LogUtils.log("EmailAutoCompleteTextView performFiltering", text.toString() + "   " + keyCode);
        String filterText = text.toString();
        // For example, "tom" filters by "@", "tom@b" filters by "@b", and "tom.x" hides the
        // dropdown.
        int index = filterText.indexOf("@");
        String fragment = filterText;
        if (index == -1) {
            // Without '@', only letters, digits and underscores allow suggestions. The query then
            // becomes "@", so every suffix that starts with '@' matches.
            if (!filterText.matches("^[a-zA-Z0-9_]+$")) {
                dismissDropDown();
                return;
            }
            fragment = "@";
        } else {
            LogUtils.log(TAG, "test" + filterText.substring(index));
            fragment = filterText.substring(index);
        }
        super.performFiltering(fragment, keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        LogUtils.log(TAG, " replaceText==" + text.toString().trim());
        String t = getText().toString();
        int index = t.indexOf("@");
        String source = t;
        if (index != -1) {
            source = t.substring(0, index);
        }
        super.replaceText(source + text);
        // The suffix is trimmed before the search, so it must match a list entry exactly once
        // trimmed.
        promoteEmail(text.toString().trim());
    }

    /**
     * 需要在上层重用的时候 设置默认mail的填充类型
     */
    public void setAdapterString(String[] names) {
        // A null or empty array is ignored. Since the list is filled in the constructor, the new
        // suffixes take effect only through a later setEmail with empty history.
        if (names != null && names.length > 0) {
            this.adapterAccount = names;
        }
    }

    /**
     * 根据清除图标是否显示  显示清除图标
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 解析以|分隔的历史记录，为空时使用默认后缀
     */
    public void setEmail(String em) {
        LogUtils.log(TAG, "setEmail :" + em);
        // Null or empty history falls back to the default suffixes.
        if (StringUtils.isEmpty(em)) {
            initList();
        } else {
            // String.split drops trailing empty strings, so the final '|' written by getEmail adds
            // no empty entry. For example, "a|b|" gives [a, b].
            String[] emArray = em.split("\\|");
            for (String s : emArray) {
                // Entries are appended to whatever the list already holds.
                this.accountList.add(s);
            }
        }
    }

    /**
     * 适配器
     */
    private class EmailAdapter extends ArrayAdapter<String> {

        public EmailAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their text is reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.auto_complete_item, null);
            }
            TextView tv = convertView.findViewById(R.id.tv);
            // Each row shows the current local part plus its suffix, matching what replaceText
            // will insert when that row is chosen.
            String input = getText().toString();
            String temp = getItem(position);
            int index = input.indexOf("@");
            String source = input;
            if (index != -1) {
                source = source.substring(0, index);
            }
            tv.setText(source + temp);
            return convertView;
        }
    }
}
