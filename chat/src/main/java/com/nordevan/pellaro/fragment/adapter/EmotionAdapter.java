/*
 * Feeds a grid of emotion cells from a list handed in through setEmotions, drawing each cell as a
 * centred TextView that shows either the emotion's image resource as its background or its text
 * value. Positions double as item ids, and a cell is built once and then reused whenever the grid
 * passes a TextView back.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.pellaro.emotion.model.Emotion;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统表情网格的适配器：每格显示一个表情字符.
 */
public class EmotionAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before setEmotions is first called.
     */
    private List<Emotion> emotions = new ArrayList<>();

    public EmotionAdapter(Context context) {
        this.context = context;
    }

    public void setEmotions(List<Emotion> emotions) {
        // A null list is swapped for an empty one, so getCount and getView do not hit null. A
        // non-null list is kept by reference, not copied, so later changes to it show up once the
        // grid redraws.
        this.emotions = emotions == null ? new ArrayList<Emotion>() : emotions;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public Emotion getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Only a TextView is reused; anything else gets a fresh cell with 26sp text and a 44dp
        // height (about 132 px at density 3.0), filling the column's width.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        Emotion emotion = emotions.get(position);
        // A nonzero image resource wins, and the text is cleared so a reused cell shows no
        // leftover character. Otherwise the background is reset to 0 first, which removes a
        // picture an earlier image emotion left on the recycled cell.
        if (emotion.getImageResId() != 0) {
            textView.setText("");
            textView.setBackgroundResource(emotion.getImageResId());
        } else {
            textView.setBackgroundResource(0);
            textView.setText(emotion.getValueString());
        }
        return textView;
    }
}
