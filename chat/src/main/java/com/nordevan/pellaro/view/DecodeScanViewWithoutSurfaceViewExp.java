/*
 * A scan view without a camera preview surface. Once its parent class reports the viewfinder
 * rectangle, it adds a flashlight button above the frame's bottom edge and a hint text below it,
 * both to the inherited container. The button keeps its on/off state in its view tag. Each click
 * flips that state, updates the icon through setFlashlightBtnOn and reports the new state to the
 * OnFlashlightClickListener. Calls to setFlashlightBtnOn are only logged until the button has been
 * created.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.branetix.qrcode.view.DecodeScanViewWithoutSurfaceView;

/**
 * <br> ClassName:   DecodeScanViewWithoutSurfaceViewExp
 * <br> Description: 扫描二维码 带闪光灯按钮的 无预览界面
 */
public class DecodeScanViewWithoutSurfaceViewExp extends DecodeScanViewWithoutSurfaceView{

    /**
     * Kept from the constructor so that child views can be created later, when the frame is known.
     */
    private Context context;
    private ImageView flashlightView;
    private TextView qrScanTipView;
    /** 闪光灯按钮的点击事件监听者 */
    private OnFlashlightClickListener flashlightClickListener;

    public DecodeScanViewWithoutSurfaceViewExp(Context context) {
        this(context, null);
    }

    public DecodeScanViewWithoutSurfaceViewExp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecodeScanViewWithoutSurfaceViewExp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 取景框位置计算成功
     */
    @Override
    protected void onCalculateViewFinderRect(RectF rectF) {
        // The superclass handles the rectangle first; the additions here run only after that.
        super.onCalculateViewFinderRect(rectF);
        // A null frame is logged, and neither the button nor the hint is added.
        if (rectF == null) {
            LogUtils.log("DecodeScanViewWithoutSurfaceViewExp","dealCalculateSuccess frame is null>error!");
            return;
        }
        // top + height gives the y of the frame's bottom edge; for example, top 200 and height 300
        // give 500.
        int frameBottomLineHeight = (int)(rectF.top + rectF.height());
        addFlashlight(frameBottomLineHeight);
        addQrScanTip(frameBottomLineHeight);
    }

    /**
     * 添加闪光灯按钮
     * @param frameBottomLineHeight 取景框底部横线到屏幕顶部的距离
     */
    private void addFlashlight(int frameBottomLineHeight) {
        LogUtils.log("DecodeScanViewWithoutSurfaceViewExp","addFlashlight frameBottomLineHeight=" + frameBottomLineHeight);
        flashlightView = new ImageView(context);
        flashlightView.setBackgroundResource(R.drawable.selector_title_btn_hover);
        flashlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or non-Boolean tag counts as off, so the first click always turns the
                // light on.
                boolean isOpenBool = false;
                Object tagObj = view.getTag();
                if (tagObj != null && tagObj instanceof Boolean) {
                    boolean wasOpen = (Boolean)tagObj;
                    isOpenBool = !wasOpen;
                } else {
                    isOpenBool = true;
                }
                // The button's icon and tag are updated before the listener is told, so the
                // listener sees the new state already shown.
                setFlashlightBtnOn(isOpenBool);
                if(flashlightClickListener != null){
                    flashlightClickListener.onFlashlightClick(isOpenBool);
                }
            }
        });
        // This starts the button in the off state and also writes the Boolean tag that the click
        // handler reads.
        setFlashlightBtnOn(false);
        // The button is a 22 dp square, converted to pixels.
        int flashlightBtnSize = ScreenUtils.dip2px(context, 22);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(flashlightBtnSize, flashlightBtnSize);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin puts the button's bottom 20 dp above the frame's bottom edge: topMargin =
        // bottom edge − 20 dp − button size.
        layoutParams.topMargin = frameBottomLineHeight - ScreenUtils.dip2px(context,20) - flashlightBtnSize;
        // Centered horizontally within the inherited container, using RelativeLayout rules.
        container.addView(flashlightView, layoutParams);
    }

    /**
     * 设置闪光灯按钮状态
     * @param isOn true:灯光开启 false:灯光关闭
     */
    public void setFlashlightBtnOn(boolean isOn) {
        LogUtils.log("DecodeScanViewWithoutSurfaceViewExp","setFlashlightBtnOn isOn=" + isOn);
        if (flashlightView == null) {
            LogUtils.log("DecodeScanViewWithoutSurfaceViewExp","setFlashlightBtnOn mFlashlightImageView is null>error!");
            return;
        }
        flashlightView.setImageResource(isOn ? R.drawable.ic_scan_flashlight_selected : R.drawable.ic_scan_flashlight);
        // The tag holds the current state as a Boolean, which the click handler toggles.
        flashlightView.setTag(isOn);
    }

    /**
     * 添加扫描二维码提示信息
     * @param frameBottomLineHeight 取景框底部横线到屏幕顶部的距离
     */
    private void addQrScanTip(int frameBottomLineHeight) {
        LogUtils.log("DecodeScanViewWithoutSurfaceViewExp","addQrScanTip frameBottomLineHeight=" + frameBottomLineHeight);
        qrScanTipView = new TextView(context);
        qrScanTipView.setText(context.getString(R.string.align_qr_code_barcode_within_frame_to_scan));
        // White text at 14 sp, since setTextSize(float) works in scaled pixels.
        qrScanTipView.setTextColor(getResources().getColor(R.color.white));
        qrScanTipView.setTextSize(14f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The hint's top sits 20 dp below the frame's bottom edge, mirroring the button's gap
        // above it.
        layoutParams.topMargin = frameBottomLineHeight + ScreenUtils.dip2px(context,20);
        container.addView(qrScanTipView, layoutParams);
    }

    /**
     * 设置闪光灯按钮点击监听器
     */
    public void setOnClickFlashlightBtnListener(OnFlashlightClickListener flashlightClickListener) {
        // The listener is read at click time, so it may be set before or after the button exists.
        this.flashlightClickListener = flashlightClickListener;
    }

    /**
     * 闪光灯按钮点击监听器
     */
    public interface OnFlashlightClickListener {
        /**
         * 闪光灯按钮被点击
         * @param isOn 是否开启闪光灯
         */
        void onFlashlightClick(boolean isOn);
    }
}
