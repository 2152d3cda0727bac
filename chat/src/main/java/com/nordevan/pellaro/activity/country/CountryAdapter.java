package com.nordevan.pellaro.activity.country;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * 国家列表的适配器：按拼音首字母分组，每组第一项上方显示字母，行内显示国家名和区号.
 */
public class CountryAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<CountryModel> countries;

    public CountryAdapter(Context context, List<CountryModel> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public CountryModel getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createRow(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryModel model = countries.get(position);
        char letter = getLetter(model);
        if (position == getPositionForSection(letter)) {
            holder.letterText.setVisibility(View.VISIBLE);
            holder.letterText.setText(String.valueOf(letter));
        } else {
            holder.letterText.setVisibility(View.GONE);
        }
        holder.nameText.setText(model.getCountryName());
        holder.codeText.setText("+" + model.getAreaNumber());
        return convertView;
    }

    private View createRow(ViewHolder holder) {
        int padding = dp(15);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        holder.letterText = new TextView(context);
        holder.letterText.setPadding(padding, dp(4), padding, dp(4));
        holder.letterText.setBackgroundColor(Color.parseColor("#F2F2F2"));
        holder.letterText.setTextColor(Color.GRAY);
        root.addView(holder.letterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(padding, padding, padding * 2, padding);
        holder.nameText = new TextView(context);
        holder.nameText.setTextColor(Color.BLACK);
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        line.addView(holder.nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.codeText = new TextView(context);
        holder.codeText.setTextColor(Color.GRAY);
        holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        line.addView(holder.codeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 取分组字母：拼音排序字段的首字母，非字母归入 '#'
     */
    private char getLetter(CountryModel model) {
        String text = !StringUtils.isEmpty(model.sortLetters) ? model.sortLetters
                : !StringUtils.isEmpty(model.pinyin) ? model.pinyin : model.getCountryName();
        if (StringUtils.isEmpty(text)) {
            return '#';
        }
        char c = Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 字母第一次出现的位置，没有时返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getLetter(countries.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getLetter(countries.get(position));
    }

    static class ViewHolder {
        TextView letterText;
        TextView nameText;
        TextView codeText;
    }
}
