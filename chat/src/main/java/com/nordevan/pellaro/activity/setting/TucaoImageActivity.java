/*
 * Full-screen viewer for one feedback image, opened with an IMAGE path and an INDEX slot extra.
 * The title bar's right button asks for confirmation of the delete. Confirming returns RESULT_OK
 * with the same INDEX so the caller removes that image.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.CommonDialog;

public class TucaoImageActivity extends BaseActivity {

    private ImageView imageView;
    private int imageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_setting_imageviewer);
        imageView = (ImageView) findViewById(R.id.iv_tucao);
        String imagePath = getIntent().getStringExtra("IMAGE");
        // Kept so the delete result names the slot the viewer was opened for; it defaults to 0
        // when the extra is missing.
        imageIndex = getIntent().getIntExtra("INDEX", 0);
        setRightTvText(R.string.delete);
        // Loads the image at screen size, measured through the application context.
        AvatarLoader.loadImage(imageView, imagePath, ScreenUtils.getScreenWidth(VanishApplication.getAppContext()), ScreenUtils.getScreenHeight(VanishApplication.getAppContext()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.rightLayout) {
            // Nothing is returned until the positive button is pressed; the negative handler is
            // empty.
            new CommonDialog(this).builder().setTitle(getResources().getString(R.string.hint))
                    .setMessage(getResources().getString(R.string.dialog_del_warn))
                    .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent();
                            intent.putExtra("INDEX", imageIndex);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }

    }
}
