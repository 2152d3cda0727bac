/*
 * Builds and controls a bottom-anchored, full-width dialog with four option rows and a cancel row,
 * and keeps which option (1 to 4, or 0 for none) is marked. build() must run first, because it
 * inflates the layout, finds the rows, wires their click listeners and creates the Dialog. Before
 * build(), the visibility setters, show and dismiss do nothing, and setSelectedPosition only
 * stores the value. The speaker and Bluetooth setters go through setSelectedPosition, so the
 * stored position and the rows' selected states change together.
 */
package com.telnevio.weldefen.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnevio.weldefen.main.R;

/**
 * 音频输出选择弹窗（底部）
 * Options: 1 handset, 2 speaker, 3 bluetooth, 4 wired headset; the selected one is marked.
 */
public class ChoiceDialog {

    /**
     * Receives the tapped option (1 to 4); the dialog dismisses itself afterwards.
     */
    public interface OnItemClickListener {
        void onOptionSelected(int position);
    }

    private Context context;
    Dialog dialog;
    OnItemClickListener listener;
    private TextView optionOne;
    private TextView optionTwo;
    private TextView optionThree;
    private TextView optionFour;
    private TextView cancelView;
    /**
     * 0 means no option is marked and 1 to 4 mean the four rows; the field starts at 0.
     */
    private int selectedPosition;

    public ChoiceDialog(Context context) {
        this.context = context;
    }

    public ChoiceDialog build() {
        // With a null parent the layout root's own size parameters are dropped; the width comes
        // from window.setLayout below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice, null);
        optionOne = view.findViewById(R.id.tv_option_one);
        optionTwo = view.findViewById(R.id.tv_option_two);
        optionThree = view.findViewById(R.id.tv_option_three);
        optionFour = view.findViewById(R.id.tv_option_four);
        cancelView = view.findViewById(R.id.tv_option_cancel);

        // Each option row gets its own click-listener class, and each listener is handed this
        // dialog.
        optionOne.setOnClickListener(new OptionOneClickListener(this));
        optionTwo.setOnClickListener(new OptionTwoClickListener(this));
        optionThree.setOnClickListener(new OptionThreeClickListener(this));
        optionFour.setOnClickListener(new OptionFourClickListener(this));
        cancelView.setOnClickListener(new DismissClickListener(this));

        dialog = new Dialog(context);
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 0 marks no option.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Before build() the row views are null, so only the number is stored.
        if (optionOne == null) {
            return;
        }
        // Exactly one row is marked for 1 to 4, and none for 0 or any other value.
        optionOne.setSelected(position == 1);
        optionTwo.setSelected(position == 2);
        optionThree.setSelected(position == 3);
        optionFour.setSelected(position == 4);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setHeadsetVisible(boolean visible) {
        if (optionFour != null) {
            optionFour.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBluetoothVisible(boolean visible) {
        if (optionThree != null) {
            optionThree.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Speaker on marks option 2; speaker off leaves the mark where the route put it.
     */
    public void setSpeakerChecked(boolean checked) {
        if (checked) {
            setSelectedPosition(2);
        } else if (selectedPosition == 2) {
            setSelectedPosition(0);
        }
    }

    /**
     * Bluetooth on marks option 3 and shows it; off hides it and drops its mark.
     */
    public void setBluetoothChecked(boolean checked) {
        // With checked false the row is hidden; if the position was 3, it drops to 0 and no row is
        // marked.
        setBluetoothVisible(checked);
        if (checked) {
            setSelectedPosition(3);
        } else if (selectedPosition == 3) {
            setSelectedPosition(0);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
