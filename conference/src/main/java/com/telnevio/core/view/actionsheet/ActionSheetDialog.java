/*
 * Builds and shows a list dialog of selectable rows anchored to the bottom of the screen. Callers
 * create it with a Context and call build() to inflate the layout and create the BaseDialog. They
 * then queue ActionSheetItem entries with addItem and call show(), which rebuilds the row views
 * from the queued items before showing. Rows of type 1 become plain title rows. Other rows are
 * clickable: their ItemClickListener dismisses the dialog and reports the row's list index, while
 * the cancel row's CancelClickListener only dismisses. Both listeners reach the BaseDialog through
 * the package-visible dialog field.
 */
package com.telnevio.core.view.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

    private Context context;
    private Display display;

    /**
     * Created only in build(). setCancelable, setCanceledOnTouchOutside and show dereference it,
     * so build() must run before them. It is package-visible so the click listeners can dismiss
     * it.
     */
    BaseDialog dialog;

    private LinearLayout sheetContainer;
    private ScrollView scrollView;
    private LinearLayout cancelLayout;

    /**
     * Items in display order; show() turns each into a row. A row's index here is the position
     * passed to OnItemClickListener, and that index counts title rows too.
     */
    private List<ActionSheetItem> sheetItems = new ArrayList<>();

    /**
     * 菜单条目颜色
     */
    public enum SheetItemColor {
        /**
         * Each constant holds a colour string that applyTextColor passes to Color.parseColor.
         */
        Blue("#0E48FF"), Red("#FA5151"), GRAY("#999999"), BLACK("#000000");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes the string on the shared enum constant, so every item using that constant
         * renders with the new value from then on.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Keeps the default display so build() can size the sheet to screen width and refreshItems can
     * cap its height at half the screen height.
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates one clickable row and hides the parts the item lacks. An icon resource of 0 or less
     * hides that icon, and null or empty text hides that line.
     */
    private View createItemView(LinearLayout toBeAddedLayout, int position, ActionSheetItem sheetItem) {
        if (sheetItem == null) {
            Logger.error("ActionSheetDialog", "addDefaultSheetItem sheetItem is null>error!");
            return null;
        }
        // Item Root View
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_action_sheet, toBeAddedLayout, false);
        // Index 0 gets the first-item background selector whatever the item's type; every other
        // row gets the plain hover selector.
        rootView.setBackgroundResource(position == 0 ?
                R.drawable.selector_action_sheet_first_item_hover :
                R.drawable.selector_title_btn_hover);

        ImageView ivLeft = rootView.findViewById(R.id.iv_left_img);
        ImageView ivRight = rootView.findViewById(R.id.iv_right_img);
        TextView tvContent = rootView.findViewById(R.id.tv_content);
        TextView tvSubContent = rootView.findViewById(R.id.tv_sub_content);

        // Icons
        int leftIconId = sheetItem.getLeftIconRes();
        if (leftIconId <= 0) {
            ivLeft.setVisibility(View.GONE);
        } else {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setImageResource(leftIconId);
        }

        int rightIconId = sheetItem.getRightIconRes();
        if (rightIconId <= 0) {
            ivRight.setVisibility(View.GONE);
        } else {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(rightIconId);
        }

        // 显示内容
        String content = sheetItem.getText();
        if (!TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
            applyTextColor(tvContent, sheetItem.getTextColor());
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // Reads the private field directly, which the enclosing class may do; it is the same value
        // getSubText() returns.
        String subContent = sheetItem.subText;
        if (!TextUtils.isEmpty(subContent)) {
            tvSubContent.setVisibility(View.VISIBLE);
            tvSubContent.setText(subContent);
            applyTextColor(tvSubContent, sheetItem.getSubTextColor());
        } else {
            tvSubContent.setVisibility(View.GONE);
        }

        // 点击监听
        rootView.setOnClickListener(new ItemClickListener(this, sheetItem, position));
        return rootView;
    }

    private void applyTextColor(TextView tvContent, SheetItemColor textColor) {
        // A null colour falls back to Blue, for example a subtitle given with a null subTextColor.
        SheetItemColor color = textColor == null ? SheetItemColor.Blue : textColor;
        tvContent.setTextColor(Color.parseColor(color.getName()));
    }

    /**
     * Builds a title row showing only the item's text, hidden when empty. It gets no click
     * listener.
     */
    private View createTitleItemView(LinearLayout toBeAddedLayout, int pos, ActionSheetItem sheetItem) {
        if (sheetItem == null) {
            Logger.error("ActionSheetDialog", "addTitleSheetItem sheetItem is null>error!");
            return null;
        }
        // Item Root View
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_action_sheet_title, toBeAddedLayout, false);
        TextView title = rootView.findViewById(R.id.tv_title);
        // 显示内容
        String t = sheetItem.getText();
        if (!TextUtils.isEmpty(t)) {
            title.setVisibility(View.VISIBLE);
            title.setText(t);
        } else {
            title.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * 刷新菜单条目
     */
    private void refreshItems() {
        // Clears the previous rows first so repeated show() calls do not duplicate them; items
        // removed by clearItems disappear only here.
        sheetContainer.removeAllViews();

        if (sheetItems == null || sheetItems.size() <= 0) {
            return;
        }

        int size = sheetItems.size();

        // 条目过多时限制高度为屏幕一半
        if (size >= 7) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                    .getLayoutParams();
            params.height = display.getHeight() / 2;
            scrollView.setLayoutParams(params);
        }

        for (int i = 0; i < size; i++) {
            ActionSheetItem item = sheetItems.get(i);
            if (item == null) {
                continue;
            }
            // 循环添加条目
            if (item.getType() == 1) {
                sheetContainer.addView(createTitleItemView(sheetContainer, i, item));
            } else {
                sheetContainer.addView(createItemView(sheetContainer, i, item));
            }
        }
    }

    /**
     * Must run before setCancelable, setCanceledOnTouchOutside and show. Each call inflates a
     * fresh layout and creates a new BaseDialog, replacing the previous references.
     */
    public ActionSheetDialog build() {

        View view = LayoutInflater.from(context).inflate(
                R.layout.view_action_sheet_dialog, null);

        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        scrollView = view.findViewById(R.id.scrollview);
        sheetContainer = view.findViewById(R.id.layout_sheet_container);
        cancelLayout = view.findViewById(R.id.layout_cancel);
        // The cancel row only dismisses; no item listener is called.
        cancelLayout.setOnClickListener(new CancelClickListener(this));

        // 定义Dialog布局和参数
        dialog = new BaseDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity with zero x and y offsets puts the sheet flush against the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }


    /**
     * 添加条目
     */
    public ActionSheetDialog addItem(ActionSheetItem item) {
        // Null items are dropped here.
        if (item != null) {
            sheetItems.add(item);
        }
        return this;
    }


    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Empties the list but leaves the built rows in place until the next show() rebuilds them.
     */
    public void clearItems() {
        if (sheetItems != null) {
            sheetItems.clear();
        }
    }

    /**
     * Rows are rebuilt from the current list on every call, so items added or cleared after
     * build() take effect here.
     */
    public void show() {
        refreshItems();
        dialog.show();
    }

    /**
     * Data for one row; title rows (type 1) use only text, while clickable rows use every field.
     */
    public static class ActionSheetItem {
        private String text;
        private String subText;//副标题

        private SheetItemColor textColor;
        private SheetItemColor subTextColor;//副标题颜色
        private OnItemClickListener clickListener;
        private int leftIconRes;
        private int rightIconRes;

        private int type;//0:正常按钮,1:title

        /**
         * Creates a row with only a type and text: colours stay null (rendered as Blue), icons
         * stay 0 (hidden) and there is no listener.
         */
        public ActionSheetItem(int type, String text) {
            this.type = type;
            this.text = text;
        }

        /**
         * Leaves subtitle, subtitle colour and both icons unset.
         */
        public ActionSheetItem(String text, SheetItemColor textColor, OnItemClickListener clickListener) {
            this(text, textColor, null, null, clickListener);
        }

        /**
         * @param text          文字
         * @param textColor     文字颜色
         * @param leftIconRes   左图资源
         * @param rightIconRes  右图资源
         * @param clickListener 点击监听器
         */
        public ActionSheetItem(
                String text,
                SheetItemColor textColor,
                String subText,
                SheetItemColor subTextColor,
                int leftIconRes,
                int rightIconRes,
                OnItemClickListener clickListener) {
            this.text = text;
            this.textColor = textColor;
            this.subText = subText;
            this.subTextColor = subTextColor;
            this.leftIconRes = leftIconRes;
            this.rightIconRes = rightIconRes;
            this.clickListener = clickListener;
        }

        public ActionSheetItem(
                String text,
                SheetItemColor textColor,
                String subText,
                SheetItemColor subTextColor,
                OnItemClickListener clickListener) {
            this(text, textColor, subText, subTextColor, 0, 0, clickListener);
        }

        /**
         * Defaults the text colour to BLACK, whereas a null colour would render as Blue.
         */
        public ActionSheetItem(String text, OnItemClickListener clickListener) {
            this(text, SheetItemColor.BLACK, clickListener);
        }

        public String getText() {
            return text;
        }

        public SheetItemColor getTextColor() {
            return textColor;
        }

        public OnItemClickListener getClickListener() {
            return clickListener;
        }

        public int getLeftIconRes() {
            return leftIconRes;
        }

        public int getRightIconRes() {
            return rightIconRes;
        }

        public String getSubText() {
            return subText;
        }

        public SheetItemColor getSubTextColor() {
            return subTextColor;
        }

        public int getType() {
            return type;
        }
    }


    /**
     * position is the item's index in the sheet's full list, not its index among clickable rows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
