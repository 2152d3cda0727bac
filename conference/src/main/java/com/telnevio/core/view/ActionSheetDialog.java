/*
 * Builds and shows a bottom-anchored action sheet: a dialog with an optional title, a list of
 * tappable rows and a cancel row. Callers chain build(), then setTitle, addItem and the cancel
 * settings, then show(). build() must come first because it creates the dialog and looks up the
 * title, scroll and content views that the other methods use. addItem only stores items, and
 * populateItems turns them into row views when show() runs, so the title flag and the item list
 * must be final by then. A row tap reports a 1-based index to that row's listener and then closes
 * the dialog.
 */
package com.telnevio.core.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnevio.core.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

    /**
     * Supplies the screen width for the sheet's minimum width and the height cap for long lists.
     */
    private Display display;
    private LinearLayout contentLayout;
    private TextView titleView;
    private ScrollView scrollView;
    /**
     * Holds the row views made by the last populateItems. addItem creates it together with items,
     * so it stays null until the first item is added.
     */
    private List<View> itemViews;
    private TextView cancelView;
    /**
     * applyItemBackground reads this during show(), so setTitle must run before show() to change
     * the row backgrounds.
     */
    private boolean hasTitle = false;
    StyledDialog dialog;

    private List<SheetItem> items;
    private Context context;
    /**
     * A value of 1 selects plain text rows from createItemView; any other value selects the icon
     * row layout.
     */
    private int sheetStyle = 1;

    CancelListener cancelListener;

    public interface CancelListener {
        void onCancel();
    }

    ShowListener showListener;
    /**
     * 当ActionSheet对话框弹出的时候要执行的接口
     */
    public interface ShowListener {
        void onShow();
    }

    CancelClickListener cancelClickListener;
    public interface CancelClickListener {
        void onClick();
    }

    /**
     * 颜色枚举
     */
    public enum SheetItemColor {
        Blue("#037BFF"),
        Red("#FD4A2E"),
        GRAY("#AAAAAA"),
        BLACK("#303030");

        /**
         * Holds a #RRGGBB string that applyTextColor passes to Color.parseColor. setName changes
         * the enum constant itself, so the new color applies to every sheet that uses that
         * constant.
         */
        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Only caches the default display; no views or dialog exist until build().
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the icon row layout against parent without attaching it; contentLayout.addView in
     * populateItems attaches it. An icon resource id of zero or less hides that side's ImageView.
     * SheetItem icon fields default to 0, so items from addItem show no icons.
     */
    private View createImageItemView(LinearLayout parent, SheetItem sheetItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_with_img_item, parent, false);
        ImageView imgLeft = view.findViewById(R.id.id_action_sheet_item_img_left);
        ImageView imgRight = view.findViewById(R.id.id_action_sheet_item_img_right);
        TextView textView = view.findViewById(R.id.id_action_sheet_item_txt_mid);
        if (sheetItem.iconLeftRes <= 0) {
            imgLeft.setVisibility(View.GONE);
        } else {
            imgLeft.setBackgroundResource(sheetItem.iconLeftRes);
        }
        if (sheetItem.iconRightRes <= 0) {
            imgRight.setVisibility(View.GONE);
        } else {
            imgRight.setBackgroundResource(sheetItem.iconRightRes);
        }
        textView.setText(sheetItem.text);
        applyTextColor(textView, sheetItem.color);
        setItemHeight(view);
        return view;
    }

    private View createItemView(SheetItem sheetItem) {
        TextView textView = createItemTextView(sheetItem.text);
        applyTextColor(textView, sheetItem.color);
        setItemHeight(textView);
        return textView;
    }

    /**
     * Picks the row's drawable from its 1-based position i among size rows. Without a title, the
     * first row gets the top shape and the last the bottom shape, so size 3 gives top, middle,
     * bottom. With a title, the title takes the top, so size 3 gives middle, middle, bottom. A
     * single row gets the single shape, or the bottom shape under a title.
     */
    private void applyItemBackground(int size, View view, int i) {
        if (size == 1) {
            if (!hasTitle) {
                view.setBackgroundResource(R.drawable.actionsheet_single_selector);
            } else {
                view.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
            }
        } else {
            if (hasTitle) {
                // i is at least 1 when called from populateItems, so only i == size, the last row,
                // takes the bottom shape here.
                if (i < 1 || i >= size) {
                    view.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                } else {
                    view.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                }
            } else {
                if (i == 1) {
                    view.setBackgroundResource(R.drawable.actionsheet_top_selector);
                } else if (i >= size) {
                    view.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                } else {
                    view.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                }
            }
        }
    }

    /**
     * Fixes each row at 45dp converted to pixels with rounding: at density 2.0, 45 * 2.0 + 0.5 =
     * 90.5, which the cast makes 90 px.
     */
    private void setItemHeight(View view) {
        float scale = context.getResources().getDisplayMetrics().density;
        int height = (int) (45 * scale + 0.5f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
    }

    private void applyTextColor(TextView textView, SheetItemColor color) {
        // A null color falls back to Blue.
        if (color == null) {
            color = SheetItemColor.Blue;
        }
        textView.setTextColor(Color.parseColor(color.getName()));
    }

    private TextView createItemTextView(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // setTextSize(float) uses scaled pixels, so this is 18sp.
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Rebuilds all rows from items each time show() runs. Existing views are removed and itemViews
     * is cleared first, so a repeated show() does not duplicate rows.
     */
    private void populateItems() {
        contentLayout.removeAllViews();
        if (itemViews != null) {
            itemViews.clear();
        }
        if (items != null && items.size() > 0) {
            int size = items.size();
            // With seven or more items, the scroll area is capped at half the screen height, so
            // the list scrolls instead of growing past it.
            if (size >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                        .getLayoutParams();
                params.height = display.getHeight() / 2;
                scrollView.setLayoutParams(params);
            }
            int i;
            // The counter is 1-based because applyItemBackground and the click index both count
            // from 1; items.get(i - 1) maps back to the list.
            for (i = 1; i <= size; i++) {
                final SheetItem sheetItem = items.get(i - 1);
                final ItemClickListener listener = sheetItem.listener;
                View view;
                if (sheetStyle == 1) {
                    view = createItemView(sheetItem);
                } else {
                    view = createImageItemView(contentLayout, sheetItem);
                }
                applyItemBackground(size, view, i);
                // Copied into an effectively final local so the anonymous listener can capture it.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener gets the 1-based position, so the second added item reports
                        // 2.
                        listener.onItemClick(index);
                        dialog.dismissWithoutCallback();
                    }
                });
                contentLayout.addView(view);
                itemViews.add(view);
            }

        }
    }

    /**
     * 设置标题
     */
    public ActionSheetDialog setTitle(String title) {
        // Requires build() to have run, since titleView is only assigned there.
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public ActionSheetDialog build() {
        // Inflated with no parent; setContentView later places it in the dialog's window.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // Makes the sheet at least as wide as the screen.
        view.setMinimumWidth(display.getWidth());
        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel dismisses through dismissWithoutCallback, the same as item clicks.
                dialog.dismissWithoutCallback();
            }
        });
        dialog = new StyledDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        // There are three separate hooks. The StyledDialog callback drives cancelClickListener,
        // while the platform dismiss and show listeners drive cancelListener and showListener.
        dialog.setDismissCallback(new StyledDialog.DismissCallback() {
            @Override
            public void dismss() {
                if (cancelClickListener != null) cancelClickListener.onClick();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelListener != null) cancelListener.onCancel();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (null != showListener) showListener.onShow();
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Anchors the window to the bottom-left corner with zero offsets, so the sheet sits flush
        // at the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * 添加条目
     */
    public ActionSheetDialog addItem(String strItem, SheetItemColor color,
                                     ItemClickListener listener) {
        // Both lists are created on the first add, so populateItems can rely on itemViews being
        // non-null whenever items is.
        if (items == null) {
            items = new ArrayList<>();
            itemViews = new ArrayList<>();
        }
        items.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * 设置是否可取消
     */
    public ActionSheetDialog setCancelable(boolean isCancel) {
        // Delegates to the dialog, so it works only after build().
        dialog.setCancelable(isCancel);
        return this;
    }

    /**
     * 设置外层是否触摸消失
     */
    public ActionSheetDialog setCanceledOnTouchOutside(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        return this;
    }

    /**
     * 显示ActionSheet
     */
    public void show() {
        // Rows are built here rather than in addItem, so items and a title added after build()
        // still appear.
        populateItems();
        dialog.show();
    }

    public class SheetItem {
        String text;
        SheetItemColor color;
        ItemClickListener listener;
        int iconLeftRes;
        int iconRightRes;

        public SheetItem(String text, SheetItemColor color, ItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    public interface ItemClickListener {
        void onItemClick(int which);
    }

}
