/*
 * Builds a white vertical menu of three text rows in code and passes every row tap, as the tapped
 * view, to one callback. The rows are created in a fixed order, each with its own resource id, so
 * the callback tells them apart by v.getId(). A row tap does not dismiss the popup here.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * 分类页右上角的菜单：移出群、重命名分类、删除分类（条目 id 为 R.id.move_out / rename_category / remove_category）.
 */
public class ActionPopWindow extends PopupWindow {

    private final LinearLayout popView;
    /**
     * May be null, in which case row taps are ignored.
     */
    private final PopWinItemClickListener listener;

    public interface PopWinItemClickListener {
        void onPopWinItemClick(View v);
    }

    /**
     * @param width  -1 与 -2 均为 WRAP_CONTENT（菜单按内容大小显示在按钮下方），其余为像素
     * @param height 同上
     */
    public ActionPopWindow(Context context, PopWinItemClickListener listener, int width, int height) {
        super(context);
        this.listener = listener;
        popView = new LinearLayout(context);
        popView.setOrientation(LinearLayout.VERTICAL);
        popView.setBackgroundColor(Color.WHITE);
        popView.setGravity(Gravity.END);
        addItem(context, R.id.move_out, R.string.move_out);
        addItem(context, R.id.rename_category, R.string.rename_category);
        addItem(context, R.id.remove_category, R.string.delete);
        setContentView(popView);
        // Only -1 is remapped. Any other value goes to PopupWindow unchanged, e.g. 300 stays 300
        // px.
        setWidth(width == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void addItem(Context context, int id, int textRes) {
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(textRes);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setTextColor(Color.parseColor("#333333"));
        // 14dp is converted to pixels and truncated, e.g. 28px at density 2.0. The horizontal
        // padding is doubled, giving 56px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPopWinItemClick(v);
                }
            }
        });
        // A MATCH_PARENT width stretches each row to the widest row, so a tap anywhere across a
        // row counts as a tap on that row.
        popView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** 菜单的内容视图. */
    public View getPopView() {
        return popView;
    }
}
