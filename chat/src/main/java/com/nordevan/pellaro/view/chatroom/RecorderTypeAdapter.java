/*
 * Feeds a looping horizontal list of voice-change type names to a CircleRecyclerView. The item
 * count is practically endless and each position maps onto the type array by remainder, while
 * getRealCount gives the true number of types through LoopAdapter. Each cell is a centred text
 * 72dp wide built in code, and a tap hands only the tapped view to the OnItemClickListener.
 */
package com.nordevan.pellaro.view.chatroom;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.view.looprecyclerview.widget.CircleRecyclerView;

/**
 * 录音面板顶部的变声类型循环列表（原声、男孩、大叔……），位置按类型数取余.
 */
public class RecorderTypeAdapter extends RecyclerView.Adapter<RecorderTypeAdapter.TypeHolder> implements CircleRecyclerView.LoopAdapter {

    private final Activity activity;
    /**
     * Never null, because setRecorderTypes swaps null for an empty array, so the length checks
     * below always hold.
     */
    private int[] recorderTypes = new int[0];
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public RecorderTypeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param recorderTypes 各类型名称的字符串资源
     */
    public void setRecorderTypes(int[] recorderTypes) {
        // The given array is kept as it is, not copied.
        this.recorderTypes = recorderTypes == null ? new int[0] : recorderTypes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getRealCount() {
        return recorderTypes.length;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(activity);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, activity.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.DKGRAY);
        return new TypeHolder(textView);
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        if (recorderTypes.length > 0) {
            // Wraps the position onto the types: with 5 types, position 12 shows type 12 % 5 = 2.
            textView.setText(recorderTypes[position % recorderTypes.length]);
        }
        // The listener gets only the view, so a caller that needs the type must work it out from
        // the view.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v);
                }
            }
        });
    }

    /**
     * Endless: the list repeats the types.
     */
    @Override
    public int getItemCount() {
        // With no types the count is 0, so the remainder in onBindViewHolder never divides by
        // zero. Otherwise Integer.MAX_VALUE positions make the list endless in practice.
        return recorderTypes.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        TypeHolder(View itemView) {
            super(itemView);
        }
    }
}
