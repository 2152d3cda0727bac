/*
 * Full-screen photo page that closes on a rightward swipe across slideLayout and otherwise routes
 * its three buttons. The back icon and the system back key post BackToScanEvent, the finish text
 * posts a BackOutOcrEvent, and the photo area opens ScanActivity; each of these then closes the
 * page. A swipe closes it without posting any event.
 */
package com.tordenor.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.event.FilePathCallbackEvent;
import com.tordenor.event.BackToScanEvent;
import com.ypy.eventbus.EventBus;

/**
 * 从左划进入的拍照页
 */
public class LeftSlideTakePhotoActivity extends BaseActivity {
    private LinearLayout takePhotoLayout;
    private RelativeLayout slideLayout;

    private ImageView backImageView;
    private TextView finishTextView;

    private void initViews() {
        setTitleBarVisiable(View.GONE);
        setContentView(R.layout.layout_left_slide_takephoto);
        takePhotoLayout = findViewById(R.id.take_photo_layout);
        slideLayout = findViewById(R.id.slide_layout);
        backImageView = findViewById(R.id.id_iv_back);
        finishTextView = findViewById(R.id.id_tv_finish);

        backImageView.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        finishTextView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupSlideListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupSlideListener() {
        slideLayout.setOnTouchListener(new View.OnTouchListener() {
            // Kept per listener, so the down position is remembered until the matching up.
            float upX, downX;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only down and up are handled; every other action falls through and is ignored.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = motionEvent.getX();
                        WindowManager windowManager = (WindowManager) getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        windowManager.getDefaultDisplay().getSize(size);
                        int width = size.x;
                        // 向右滑动超过屏幕宽度的四分之一时关闭页面
                        if ((downX - upX < 0) && upX - downX >= (width / 4)) {
                            finish();
                        }
                        break;
                }
                // Consuming every event, including the down, is what keeps the up events coming to
                // this listener.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new BackToScanEvent());
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_iv_back:
                EventBus.getDefault().post(new BackToScanEvent());
                break;
            case R.id.id_tv_finish:
                EventBus.getDefault().post(new FilePathCallbackEvent.BackOutOcrEvent());
                break;
            case R.id.take_photo_layout:
                ScanActivity.start(this, 5, null);
                break;
            default:
                // Unknown ids return here, so only the three handled buttons close the page.
                return;
        }
        finish();
    }
}
