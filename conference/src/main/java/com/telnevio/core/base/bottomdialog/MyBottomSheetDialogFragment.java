/*
 * Configures a Material bottom sheet dialog. It creates the dialog with the theme from
 * getThemeResId. In onStart it sizes the sheet to getPeekHeight, applies getInitialState, sets the
 * peek height to 80% of the sheet height, and installs a SheetCallback that forwards slide and
 * state events to the onSlide and onStateChanged hooks. Subclasses customise the sheet by
 * overriding these protected methods.
 */
package com.telnevio.core.base.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnevio.core.R;

public class MyBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private BottomSheetBehavior<FrameLayout> behavior;
    /**
     * Pixels subtracted from the display height in getPeekHeight. It is read only through
     * getBottomOffset, so a subclass can override that method to change the offset.
     */
    private int bottomOffset = 1300;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context no themed BottomSheetDialog can be built, so the framework's default
        // dialog is used.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new BottomSheetDialog(getContext(), getThemeResId());
    }

    protected void onSlide(View bottomSheet, float slideOffset) {
    }

    protected void onStateChanged(View bottomSheet, int newState) {

    }

    protected int getThemeResId() {
        return R.style.ConfInfoBottomSheetStyle;
    }

    /**
     * Display height minus the offset, for example 2400 - 1300 = 1100, or the whole display height
     * when it is not larger than the offset. The fixed fallback is used
     * when there is no context or WindowManager.
     */
    public int getPeekHeight() {
        if (getContext() != null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getSize(point);
                return point.y > getBottomOffset() ? point.y - getBottomOffset() : point.y;
            }
        }
        return 1920;
    }

    protected int getInitialState() {
        return BottomSheetBehavior.STATE_EXPANDED;
    }

    protected int getBottomOffset() {
        return bottomOffset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard from opening on its own when the dialog window gains focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        // design_bottom_sheet is the Material container that holds the content. When it is null
        // the size, state and callback are all left unset.
        FrameLayout bottomSheet = (FrameLayout) dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // The layout params object is changed in place, so the sheet takes the height returned
            // by getPeekHeight, for example 1100.
            layoutParams.height = getPeekHeight();
            behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(getInitialState());
            // The peek height is 80% of that height, truncated by the int cast. For example, 1100
            // * 0.8 gives 880.
            behavior.setPeekHeight((int) (layoutParams.height * 0.8D));
            //定制化bottom sheet状态监听回调
            behavior.setBottomSheetCallback(new SheetCallback(this, dialog));
        }
    }
}
