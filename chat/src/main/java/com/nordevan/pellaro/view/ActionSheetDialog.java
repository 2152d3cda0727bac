/*
 * Builds a bottom-anchored action sheet inside a BottomSheetDialog, with a title, a scrollable
 * list of tappable rows and a cancel row. build() (or builder()) must be called first, because
 * setTitle, setCancelable, setCancelTextColor, setCanceledOnTouchOutside and show all use the
 * views and dialog it creates. Rows are queued as SheetItem entries and only turned into views by
 * show(), which rebuilds the whole list each time. appendItem can instead add a text row to a
 * sheet that is already shown. Clicking a row dismisses the sheet and reports a 1-based position
 * to that row's listener.
 */
package com.nordevan.pellaro.view;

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

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.view.dialog.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
    private Context context;
    private BottomSheetDialog dialog;
    private TextView titleView;
    private TextView cancelView;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    private List<SheetItem> items;
    private List<View> itemViews;
    private OnSheetDismissListener dismissListener;
    private OnSheetCancelListener cancelListener;
    private OnShowCallback showListener;
    /**
     * Set by setTitle. A title changes which rounded backgrounds the rows get, so it has to be set
     * before show().
     */
    private boolean hasTitle = false;
    private Display display;
    /**
     * Height of the scroll area as declared in the layout. build() records it, and refreshItems()
     * restores it when fewer than 7 items are shown.
     */
    private int scrollViewHeight;
    /**
     * 1 builds plain text rows; any other value builds rows with optional left and right images.
     */
    private int style = 1;

    /**
     * Each constant holds a hex color string that applyTextColor reads through Color.parseColor.
     * setName replaces the string on the shared constant, so the change affects every sheet that
     * uses that constant from then on.
     */
    public enum SheetItemColor {
        /**
         * 蓝色
         */
        Blue("#037BFF"),
        /**
         * 红色
         */
        Red("#FD4A2E"),
        /**
         * 灰色
         */
        GRAY("#AAAAAA"),
        /**
         * 黑色
         */
        BLACK("#303030");

        private String name;

        private SheetItemColor(String name) {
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
     * The default display is kept for the sheet's minimum width in build() and for the half-screen
     * scroll cap in refreshItems().
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * @param dismissListener 响应dialog消失事件
     */
    public void setDismissListener(OnSheetDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * @param cancelListener 点击取消事件监听
     */
    public void setCancelListener(OnSheetCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * @param listener 页面显示回调监听
     */
    public void setShowListener(OnShowCallback listener) {
        this.showListener = listener;
    }

    /**
     * 获取item的总数量
     */
    public int getItemCount() {
        // Counts queued items, not shown rows, and is 0 before the first add.
        return (items == null) ? 0 : items.size();
    }

    /**
     * 创建对话框视图
     */
    public ActionSheetDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // The root view is made at least as wide as the display, so the sheet spans the screen.
        view.setMinimumWidth(display.getWidth());
        scrollView = view.findViewById(R.id.sLayout_content);
        scrollViewHeight = scrollView.getLayoutParams().height;
        itemContainer = view.findViewById(R.id.lLayout_content);
        titleView = view.findViewById(R.id.txt_title);
        cancelView = view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener runs before dismiss(); the dismiss listener set below then
                // also fires.
                if (cancelListener != null) {
                    cancelListener.onEventCancel();
                }
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setOnBackPressedListener(new BottomSheetDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // A back press only notifies the cancel listener here; dismiss() is not called.
                if (cancelListener != null) {
                    cancelListener.onEventCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShow();
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // The window is pinned to the bottom-left corner with zero offsets. Together with the
        // full-width content, this places the sheet along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * 设置标题
     */
    public ActionSheetDialog setTitle(String title) {
        // Row backgrounds only reflect the title at the next show(), since refreshItems() chooses
        // them.
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * 设置是否可以取消
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    /**
     * @param strItem   显示的条目名称
     * @param color     条目字体颜色
     * @param listener  条目点击事件
     * @param leftImgId 左边图片资源ID
     * @param rightImgId    右边图片资源ID
     */
    public ActionSheetDialog addItemWithImages(String strItem, SheetItemColor
        color, int leftImgId, int rightImgId, OnItemClickListener listener) {
        // Both lists are created together on the first add, so itemViews is non-null whenever
        // items is; appendItem relies on this.
        if (items == null) {
            items = new ArrayList<>();
            itemViews = new ArrayList<>();
        }
        items.add(new SheetItem(strItem, color, leftImgId, rightImgId, listener));
        return this;
    }

    /**
     * @param strItem  条目名称
     * @param color    条目字体颜色
     * @param listener 条目点击事件
     */
    public ActionSheetDialog addItem(String strItem, SheetItemColor color,
                                     OnItemClickListener listener) {
        if (items == null) {
            items = new ArrayList<>();
            itemViews = new ArrayList<>();
        }
        items.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     *  向Sheet插入一个条目
     * @param strItem 条目名称
     * @param color  条目字体颜色
     * @param listener 条目点击事件
     */
    public ActionSheetDialog appendItem(String strItem, SheetItemColor color, OnItemClickListener listener) {
        // This does nothing until at least one item exists. Once rows are shown it adds a view
        // straight to the container, e.g. with 3 items the new row is built with index 3 and
        // reports 4 when clicked. Before that it only adds the item.
        if(items != null) {
            if (itemViews.isEmpty()) {
                addItem(strItem, color, listener);
            } else {
                addItemView(strItem, color, listener, items.size());
            }
        }
        return this;
    }

    /**
     * 使用带图片样式的Item
     */
    public ActionSheetDialog useGridStyle() {
        return setStyle(2);
    }

    /**
     * 设置对话框样式
     */
    public ActionSheetDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * 设置Cancel Dialog的TouchOutSide
     */
    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 清空item中的数据
     */
    public void clearItems() {
        // Only queued items are removed. Rows already on screen stay until the next show()
        // rebuilds them.
        if (items != null) {
            items.clear();
        }
    }

    /** Same as clearItems(): drops the items so the sheet can be filled again. */
    public void clearSheetItems() {
        clearItems();
    }

    /**
     * 对Item属性的封装类
     */
    public class SheetItem {
        String title;
        int leftImageRes;
        int rightImageRes;
        OnItemClickListener listener;
        SheetItemColor color;

        public SheetItem(String title, SheetItemColor color, int resLeft, int resRight,
                         OnItemClickListener listener) {
            super();
            this.title = title;
            this.color = color;
            this.leftImageRes = resLeft;
            this.rightImageRes = resRight;
            this.listener = listener;
        }

        /**
         * The image resources stay 0, which buildImageItem treats as no image and hides.
         */
        public SheetItem(String title, SheetItemColor color,
                         OnItemClickListener listener) {
            super();
            this.title = title;
            this.color = color;
            this.listener = listener;
        }

    }

    /**
     * 对item点击事件的封装接口
     */
    public interface OnItemClickListener {
        /**
         * Item点击
         *
         * @param which 点击的是第几项
         */
        void onClick(int which);
    }

    /**
     * 让dialog消失后的 监听事件
     */
    public interface OnSheetDismissListener {
        /**
         * dialog消失后调用
         */
        void onDismiss();
    }

    /**
     * 取消事件点击的接口回调
     */
    public interface OnSheetCancelListener {
        /**
         * 点击取消事件后的调用
         */
        void onEventCancel();
    }

    /**
     * 页面显示回调监听
     */
    public interface OnShowCallback{
        /**
         * 页面显示回调
         */
        void onShow();
    }

    /**
     * 刷新条目并显示对话框
     */
    public void show() {
        // Rows are rebuilt from items on every show, so items added or cleared since the last show
        // take effect now.
        refreshItems();
        dialog.show();
    }

    private View buildImageItem(LinearLayout parent, final SheetItem sheetItem) {
        // Inflating with the container, without attaching, gives the row proper layout params.
        // setItemHeight then replaces them with a fixed height.
        View container = LayoutInflater.from(context).inflate(R.layout.action_sheet_with_img_item, parent, false);
        ImageView leftImageView = container.findViewById(R.id.id_action_sheet_item_img_left);
        ImageView rightImageView = container.findViewById(R.id.id_action_sheet_item_img_right);
        TextView midText = container.findViewById(R.id.id_action_sheet_item_txt_mid);
        // A resource id of 0 or below hides that image.
        if(sheetItem.leftImageRes <= 0) {
            leftImageView.setVisibility(View.GONE);
        } else {
            leftImageView.setBackgroundResource(sheetItem.leftImageRes);
        }
        if(sheetItem.rightImageRes <= 0) {
            rightImageView.setVisibility(View.GONE);
        } else {
            rightImageView.setBackgroundResource(sheetItem.rightImageRes);
        }
        midText.setText(sheetItem.title);
        applyTextColor(midText, sheetItem.color);
        setItemHeight(container);
        return container;
    }

    /**
     * 构建Text类型的Item
     * @param sheetItem  需要构建的Item
     * @return  构建的Text类型Item
     */
    private View buildTextItem(SheetItem sheetItem) {
        TextView contentView = createTextView(sheetItem.title);
        applyTextColor(contentView, sheetItem.color);
        setItemHeight(contentView);
        return contentView;
    }

    /**
     * 设置item的背景
     * @param sheetItemSize 条目总数
     */
    private void setItemBackground(int sheetItemSize, View contentView, int index) {
        // index is 1-based. Without a title and with 3 items, row 1 gets top, row 2 middle and row
        // 3 bottom. With a title, rows 1 and 2 get middle and row 3 bottom, because the title sits
        // above them. A single row gets the single background, or bottom when it sits under a
        // title.
        if(sheetItemSize == 1) {
            if(!hasTitle) {
                contentView.setBackgroundResource(R.drawable.actionsheet_single_selector);
            } else {
                contentView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
            }
        } else {
            if(hasTitle) {
                if(index >= 1 && index <sheetItemSize) {
                    contentView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                } else {
                    contentView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                }
            } else {
                if(index == 1) {
                    contentView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                } else if (index < sheetItemSize){
                    contentView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                } else {
                    contentView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                }
            }
        }
    }

    /**
     * 设置控件的高度
     * @param contentView  控件View
     */
    private void setItemHeight(View contentView) {
        // Converts 45dp to pixels with rounding. For example, density 1.5 gives 67.5 + 0.5 = 68.0,
        // so 68px.
        float scale = context.getResources().getDisplayMetrics().density;
        int dpHeight = 45;
        int pxHeight = (int) (dpHeight * scale + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, pxHeight);
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * 应用文本颜色
     */
    private void applyTextColor(TextView contentView, SheetItemColor color) {
        // A null color falls back to blue.
        if (color == null) {
            color = SheetItemColor.Blue;
        }
        contentView.setTextColor(Color.parseColor(color.getName()));
    }

    /**
     * Adds one text row to an already shown sheet without rebuilding it, whatever the style. index
     * is the number of items before this one, and a click reports index + 1 so the numbering stays
     * 1-based like refreshItems.
     */
    private void addItemView(String strItem, SheetItemColor color, final OnItemClickListener listener, final int index) {
        TextView contentView = createTextView(strItem);
        applyTextColor(contentView, color);
        setItemHeight(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(index + 1);
            }
        });
        // The item is also queued, so getItemCount includes it and the next show() rebuilds it
        // with the others.
        items.add(new SheetItem(strItem, color, listener));
        //为item的背景设置资源,头上和底部使用不同的背景
        if (index > 1) {
            // Earlier rows from position 1 up to the new row become middle rows, while row 0 keeps
            // its current background. For example, with index 3, rows 1 and 2 turn middle and the
            // new fourth row gets bottom.
            for (int i = 1; i <index ; i++) {
                itemViews.get(i).setBackgroundResource(R.drawable.actionsheet_middle_selector);
            }
        } else {
            // With exactly one existing row, that row switches to the top background.
            itemViews.get(0).setBackgroundResource(R.drawable.actionsheet_top_selector);
        }
        contentView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
        itemViews.add(contentView);
        itemContainer.addView(contentView);
    }

    private TextView createTextView(String text) {
        TextView contentView = new TextView(context);
        contentView.setText(text);
        contentView.setTextSize(18);
        contentView.setGravity(Gravity.CENTER);
        return contentView;
    }

    /**
     * 添加条目内容
     */
    private void refreshItems() {
        // Clearing the old rows and the view list first stops repeated show() calls from
        // duplicating rows.
        itemContainer.removeAllViews();
        if (itemViews != null) {
            itemViews.clear();
        }
        // 添加条目内容
        if (items != null && items.size() > 0) {
            // From 7 items on, the scroll area is capped at half the display height, e.g. 960px on
            // a 1920px-high display. Below 7 the recorded layout height is restored, which undoes
            // any earlier cap.
            int itemCount = items.size();
            // 条目过多时将滚动区域高度限制为屏幕高度的一半
            if (itemCount >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                    .getLayoutParams();
                params.height = display.getHeight() / 2;
                scrollView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                    .getLayoutParams();
                params.height = scrollViewHeight;
                scrollView.setLayoutParams(params);
            }
            // Positions run from 1 to itemCount, and each click handler captures its own final
            // index and listener.
            for (int i = 1; i <= itemCount; i++) {
                final int index = i;
                SheetItem sheetItem = items.get(i - 1);
                final OnItemClickListener listener = sheetItem.listener;
                View contentView = null;
                if(style == 1) {
                    contentView = buildTextItem(sheetItem);
                } else {
                    contentView = buildImageItem(itemContainer, sheetItem);
                }
                setItemBackground(itemCount, contentView, i);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before the row's listener receives its position.
                        dialog.dismiss();
                        listener.onClick(index);
                    }
                });
                itemContainer.addView(contentView);
                itemViews.add(contentView);
            }
        }
    }

    /** Same as {@link #build()}. */
    public ActionSheetDialog builder() {
        return build();
    }

    /** Same as addItem. */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnItemClickListener listener) {
        return addItem(strItem, color, listener);
    }
}
