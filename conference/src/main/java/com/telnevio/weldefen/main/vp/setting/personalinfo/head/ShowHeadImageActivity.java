package com.telnevio.weldefen.main.vp.setting.personalinfo.head;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.view.transition.ActivityTransition;
import com.telnevio.core.view.transition.ExitTransition;
import com.telnevio.weldefen.main.R;

/**
 * 展示头像界面
 */
public class ShowHeadImageActivity extends BaseActivity {

    private ExitTransition exitTransition;

    private PhotoView photoView;
    private String headUrl;


    /**
     * An empty or null url returns at once, so the viewer never opens without an image to show.
     */
    public static void start(Context context, final String url, AvatarImageView imageView){
        if(TextUtils.isEmpty(url)){
            return;
        }
        Bundle param = new Bundle();
        param.putString("head_key", url);
        ActivityNavigator.startWithTransition(context, ShowHeadImageActivity.class,param, imageView);
    }

    /**
     * Called after setContentView in onCreate, so the views it targets come from the page layout.
     */
    private void setupImageViewer(Bundle savedInstanceState) {
        ActivityTransition config = ActivityTransition.with(getIntent());
        config.to(contentLayout);
        config.duration(300);
        config.interpolator(new LinearOutSlowInInterpolator());
        config.container(getWindow().getDecorView());

        // Kept so a tap can play the exit transition. It stays null when onCreate finished early.
        exitTransition = config.start(savedInstanceState);
    }

    /**
     * 加载图片
     */
    private void loadHeadImage() {
        ImageLoader.loadImage(photoView, headUrl, ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight(), getResources().getDrawable(R.drawable.ic_account_default_head));
    }

    private void bindListeners() {
        photoView.setOnClickListener(new HeadImageClickListener(this));
    }

    private void findViews() {
        photoView = findViewById(R.id.touch_imageview);
    }


    /**
     * Plays the exit transition when one was set up; otherwise it just closes the screen.
     */
    public void closeViewer() {
        if (exitTransition != null) {
            exitTransition.exit(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and before any content is attached.
        statusBarDisabled = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            finish();
            return;
        }

        headUrl = bundle.getString("head_key");
        // A missing or empty url closes the screen before any layout is set, so no view code runs.
        if(TextUtils.isEmpty(headUrl)){
            finish();
            return;
        }
        setContentView(R.layout.page_user_head);
        findViews();
        bindListeners();
        loadHeadImage();
        setupImageViewer(savedInstanceState);
    }
}
