/*
 * Shows one avatar full screen, loaded at screen size from a URL passed as an extra, and is opened
 * with a shared-element transition from the tapped view. onCreate makes the window full screen,
 * builds the view and loads the image. Only then does it create a PhotoViewer from the same intent
 * for the open and close animation. A tap on the image or the back action closes through that
 * viewer instead of finishing the activity directly.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.WindowManager;

import com.pellaro.commonlib.image.viewer.PhotoViewer;
import com.pellaro.commonlib.image.viewer.PhotoViewerBuilder;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * Desc：查看头像页面.
 */
public class ShowHeadImageActivity extends BaseActivity {
    /**
     * Extra key shared by start and readIntent.
     */
    private static String IMAGE_URL_KEY = "image_url";
    private PhotoView mPhotoView;
    private String mImageUrl;
    private PhotoViewer photoViewer;

    public static void start(Context context, String imageUrl, View transitionView) {
        Bundle mBundle = new Bundle();
        mBundle.putString(IMAGE_URL_KEY, imageUrl);
        ActivityUtils.startActivityWithTransition(context, ShowHeadImageActivity.class,
                mBundle, transitionView);
    }

    private void initPhotoView() {
        hideStatusBar();
        setTitleBarVisible(View.GONE);
        setContentView(R.layout.page_head_show);
        mPhotoView = (PhotoView) findViewById(R.id.touch_imageview);
        mPhotoView.setOnClickListener(this);
    }

    private void initData() {
        readIntent();
        loadImage();
    }

    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mImageUrl = bundle.getString(IMAGE_URL_KEY);
        }
    }

    private void loadImage() {
        // Requests the image at the full screen width and height, measured through the application
        // context.
        AvatarLoader.load(mPhotoView, mImageUrl, ScreenUtils.getScreenWidth(VanishApplication.getAppContext()),
                ScreenUtils.getScreenHeight(VanishApplication.getAppContext()));
    }

    /**
     * 关闭查看大图控件.
     */
    public void closePhotoViewer() {
        // photoViewer is assigned only at the end of onCreate, so a close request before then does
        // nothing.
        if (photoViewer != null) {
            photoViewer.close(this);
        }
    }

    @Override
    protected void clickBack() {
        closePhotoViewer();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.touch_imageview) {
            closePhotoViewer();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen settings are made before super.onCreate, and the viewer is built after
        // initPhotoView so that it receives a non-null image view.
        mIsFullScreen = true;
        mIsFixbug5497 = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        initPhotoView();
        initData();
        photoViewer = PhotoViewerBuilder.from(getIntent())
                .setImageView(mPhotoView)
                .setDuration(300)
                .setInterpolator(new LinearOutSlowInInterpolator())//动画效果
                .setBackgroundView(getWindow().getDecorView())//父容器
                .build(savedInstanceState);
    }

}
