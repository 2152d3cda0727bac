/*
 * Full-screen preview of a screenshot, opened for a result, that returns it as a photo pick when
 * the user taps the right title-bar button. start puts the path in extras under "path" and opens
 * the screen with request code 1. onCreate then reads the path, sets up views and loads the image.
 * sendImage wraps the path and the original-size checkbox state in one LocalMedia and closes with
 * RESULT_OK.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.FileSizeFormatter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.photoselector.model.LocalMedia;

import java.util.ArrayList;

public class ScreenShotPreviewActivity extends BaseActivity {

    /**
     * 预览图片
     */
    private PhotoView photoView;

    private CheckBox originalCheckBox; // 发送原图状态

    private String imagePath; // 图片路径

    /**
     * 读取Intent所携带的数据
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // If no extras arrive, imagePath stays null and the image and size are loaded with
            // null.
            imagePath = bundle.getString("path");
        }
    }

    /**
     * 打开当前页面
     *
     * @param context   android context
     * @param imagePath 图片路径
     */
    public static void start(Context context, String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        // Opened with startForResult and request code 1, so the caller gets the photo list back
        // through its result callback.
        ActivityUtils.startForResult(context, ScreenShotPreviewActivity.class, 1, bundle);
    }


    /**
     * 初始化界面控件
     */
    private void initViews() {
        //使用右边按钮文字，作为使用该图片按钮
        setRightTvText(R.string.camera_user);
        setRightTvColor(getResources().getColor(R.color.confirm_text_color));

        setContentView(R.layout.page_screen_shot_preview);

        photoView = (PhotoView) findViewById(R.id.pv_image);
        // The photo view is marked as showing the original image before loading.
        photoView.setIsOriginalImage(true);
        originalCheckBox = (CheckBox) findViewById(R.id.checkbox_original);
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        LogUtils.debug(TAG, "initData mImagePath=" + imagePath);
        AvatarLoader.loadLocalImage(photoView, imagePath);
        showOriginalSize();
    }

    /**
     * 显示原图，尺寸信息
     */
    private void showOriginalSize() {
        String imageSizeStr = FileSizeFormatter.getFormattedSize(imagePath);
        // The checkbox label changes only when a size string was produced. A formatted size S
        // becomes the original label followed by "(S)"; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(imageSizeStr)) {
            imageSizeStr = getString(R.string.original) + "(" + imageSizeStr + ")";
            originalCheckBox.setText(imageSizeStr);
        }
    }

    /**
     * 发送图片，返回上一界面携带数据
     */
    private void sendImage() {
        LogUtils.debug(TAG, "sendImage");
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The result is a one-element list so it matches the list shape the caller reads under
        // "photos". Type 1 is set on the entry, and the checkbox state decides whether the
        // original is sent.
        ArrayList<LocalMedia> localMedias = new ArrayList<LocalMedia>();
        LocalMedia localMedia = new LocalMedia();
        localMedia.setOriginalPath(imagePath);
        localMedia.setType(1);
        localMedia.setOriginalChecked(originalCheckBox.isChecked());
        localMedias.add(localMedia);

        bundle.putSerializable("photos", localMedias);
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        // Calls the base back action directly, so the screen closes with the result just set.
        super.clickBack();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // rightLayout is the title-bar button labelled in initViews as the "use" action.
        if (v.getId() == R.id.rightLayout) {
            //使用该图片的操作。。。
            sendImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path must be read before loadImage, and the views must exist before the image and
        // size label are set.
        readIntentExtras();
        initViews();
        loadImage();
    }
}
