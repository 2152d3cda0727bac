/*
 * A title bar for the scan screen that holds a title plus back, picture and flash buttons. The
 * constructor inflates the layout, sets the flash to off and binds clicks, and every click is
 * forwarded to TitleBarClickListener. The flash on/off state lives only in the flash button's view
 * tag, written by setFlashBtnOn; each tap flips it, swaps the icon, and then calls onFlashOn or
 * onFlashOff.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

public class ScanTitleBar extends LinearLayout {

    /**
     * May be null; taps then still flip the flash icon but notify nobody.
     */
    private TitleBarClickListener clickListener;

    private TextView titleText;

    private ImageView backBtn;

    private ImageView pictureBtn;

    private ImageView flashBtn;

    public ScanTitleBar(Context context) {
        this(context, null);
    }

    public ScanTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        // Must follow initView, which assigns flashBtn. It stores the tag false, so the first tap
        // turns the flash on.
        initFlashState();
        bindClickListeners();
    }

    /**
     * 初始化闪光灯状态。
     */
    private void initFlashState() {
        setFlashBtnOn(false);
    }

    private void initView(Context context) {
        // With attachToRoot true, inflate returns this bar, so view.findViewById searches the
        // bar's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_title_bar, this, true);
        backBtn = view.findViewById(R.id.iv_back);
        pictureBtn = view.findViewById(R.id.iv_picture);
        flashBtn = view.findViewById(R.id.iv_flash);
        titleText = view.findViewById(R.id.tv_title);
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onBackClick();
            }
        });
        pictureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onPictureClick();
            }
        });
        flashBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFlashOn = false;
                Object tag = v.getTag();
                // A missing tag, a non-Boolean tag or false all mean off, so the tap turns the
                // flash on; only a true tag turns it off. For example, after setFlashBtnOn(true),
                // a tap shows the closed icon and calls onFlashOff.
                if (tag == null || !(tag instanceof Boolean) || !((Boolean) tag)) {
                    isFlashOn = true;
                }
                // The icon and tag change before the listener runs, so the listener can call
                // setFlashBtnOn(false) to revert if the torch does not switch.
                setFlashBtnOn(isFlashOn);
                if (clickListener != null) {
                    if (isFlashOn) {
                        clickListener.onFlashOn();
                    } else {
                        clickListener.onFlashOff();
                    }
                }
            }
        });
    }

    public void setClickScanBarBtnListener(TitleBarClickListener listener) {
        clickListener = listener;
    }

    /**
     * Public so the host can sync the icon with the real torch state without any listener
     * callback. It also rewrites the tag that the click handler reads.
     */
    public void setFlashBtnOn(boolean on) {
        if (on) {
            flashBtn.setImageResource(R.drawable.ic_scan_flash);
        } else {
            flashBtn.setImageResource(R.drawable.ic_scan_flash_close);
        }
        flashBtn.setTag(on);
    }

    /**
     * 设置Flash按钮是否可见。
     * @param visible
     */
    public void setFlashImageViewVisible(boolean visible) {
        if(flashBtn == null) {
            LogUtils.d("ScanTitleBar", "setFlashImageViewVisible mFlashImageView is null>error!");
            return;
        }

        flashBtn.setVisibility(visible ? VISIBLE:GONE);
    }

    /**
     * 设置mPictureImageView按钮是否可见。
     */
    public void setPictureImageViewVisible(boolean visible) {
        if(pictureBtn == null) {
            LogUtils.d("ScanTitleBar", "setPictureImageViewVisible mPictureImageView is null>error!");
            return;
        }

        pictureBtn.setVisibility(visible ? VISIBLE:GONE);
    }

    /**
     * 设置标题。
     * @param title String
     */
    public void setTitle(String title) {
        // A null or empty title leaves the text that is already shown.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public interface TitleBarClickListener {
        void onBackClick();
        void onPictureClick();
        void onFlashOn();
        void onFlashOff();
    }

}
