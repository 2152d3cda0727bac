/*
 * Compound LinearLayout that inflates a quick-photo layout into itself. Tapping its take-photo
 * area opens ScanActivity with the stored context, the value 5 and null.
 */
package com.tordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.scan.ScanActivity;

/**
 * 左滑快速拍照的view
 */
public class LeftSlideTakePhotoView extends LinearLayout {
    /**
     * 拍照的view
     */
    private LinearLayout takePhotoLayout;
    /**
     * Kept so the click handler can start the activity after construction.
     */
    private Context context;

    public LeftSlideTakePhotoView(Context context) {
        this(context, null);
    }

    public LeftSlideTakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlideTakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Because attachToRoot is true, the inflated children become children of this view, and
        // rootView is this view itself.
        View rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_left_slide_takephoto, this, true);
        takePhotoLayout = rootView.findViewById(R.id.take_photo_layout);
        takePhotoLayout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The activity is started from the context this view was built with.
                ScanActivity.start(LeftSlideTakePhotoView.this.context, 5, null);
            }
        });
    }

}
