/*
 * Lets the user pick a font size level on a SetTextSizeView slider while a sample chat, made of
 * five TextViews, previews the size. loadSamples reads the saved level into originalSize and
 * currentSize, sets up the slider's small, standard and max samples, and styles the preview from
 * the saved setting. Each slider change reported through onPointResult updates currentSize and
 * restyles the preview. The back button saves a changed level and reopens MainActivity, and onStop
 * saves currentSize in every case.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.model.font.FontSampleData;
import com.nordevan.pellaro.font.size.FontSizeUtil;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.view.SetTextSizeView;

public class TextSizeSettingActivity extends BaseActivity implements
        SetTextSizeView.OnPointResultListener {

    private SetTextSizeView textSizeView;

    TextView readNoticeView;

    TextView rightContentView;

    TextView rightTimeView;

    TextView nameView;

    TextView leftContentView;

    private int originalSize;
    /**
     * The initial value of 1 is replaced by the saved level in loadSamples.
     */
    private int currentSize = 1;

    private void initView() {
        setMidText(R.string.set_text_size_title);
        setContentView(R.layout.page_text_size_setting);
        textSizeView = (SetTextSizeView) findViewById(R.id.id_set_size_view);
        readNoticeView = (TextView) findViewById(R.id.tv_read_notice);
        rightContentView = (TextView) findViewById(R.id.tv_right_text_content);
        rightTimeView = (TextView) findViewById(R.id.tv_right_text_time);
        nameView = (TextView) findViewById(R.id.tv_name);
        leftContentView = (TextView) findViewById(R.id.tv_left_content);
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, TextSizeSettingActivity.class);
    }

    private void bindListener() {
        textSizeView.setOnPointResultListener(this);
    }


    private void loadSamples() {
        originalSize = FontSizeUtil.getInstance().getFontSizeLevel();
        currentSize = originalSize;
        FontSampleData small = new FontSampleData();
        // The small and max samples get sizes that FontSizeUtil derives from font_small, while the
        // standard sample below uses the font_small dimension unchanged.
        small.setLevel(FontSizeUtil.getSmallLevel());
        small.setText("A");
        small.setTextSize(FontSizeUtil.getSmallTextSize(R.dimen.font_small));
        textSizeView.setmSmallTextSampleData(small);

        FontSampleData standard = new FontSampleData();
        standard.setLevel(FontSizeUtil.getStandardLevel());
        standard.setText(getResources().
                getString(R.string.set_text_size_standard_sample));
        standard.setTextSize((int) (VanishApplication.getAppResources().
                getDimension(R.dimen.font_small)));
        textSizeView.setmStandardTextSampleData(standard);

        FontSampleData max = new FontSampleData();
        max.setLevel(FontSizeUtil.getMaxLevel());
        max.setText("A");
        max.setTextSize(FontSizeUtil.getMaxTextSize(R.dimen.font_small));
        textSizeView.setmMaxTextSampleData(max);
        // The slider starts at the saved level, which equals currentSize, so a report of that same
        // level is ignored by onPointResult.
        textSizeView.setCurrentProgress(originalSize);
        String time = DateUtils.formatTime(this, System.currentTimeMillis(), 2);
        rightTimeView.setText(time);
        // The preview is first styled from the saved setting, and refreshFontSizes takes over once
        // the slider reports a new level.
        applyFontSizes();
    }

    private void applyFontSizes() {
        FontSizeUtil.applySavedTextSize(rightContentView, R.dimen.font_small);
        FontSizeUtil.applySavedTextSize(readNoticeView, R.dimen.font_10sp);
        FontSizeUtil.applySavedTextSize(rightTimeView, R.dimen.font_8sp);
        FontSizeUtil.applySavedTextSize(nameView, R.dimen.font_10sp);
        FontSizeUtil.applySavedTextSize(leftContentView, R.dimen.font_small);
    }

    private void refreshFontSizes() {
        // Each view keeps its own base dimension, and only the level passed in changes.
        FontSizeUtil.applyTextSize(rightContentView, R.dimen.font_small, currentSize);
        FontSizeUtil.applyTextSize(readNoticeView, R.dimen.font_10sp, currentSize);
        FontSizeUtil.applyTextSize(rightTimeView, R.dimen.font_8sp, currentSize);
        FontSizeUtil.applyTextSize(nameView, R.dimen.font_10sp, currentSize);
        FontSizeUtil.applyTextSize(leftContentView, R.dimen.font_small, currentSize);
    }

    /**
     * 字号是否未发生改变
     */
    private boolean isSizeUnchanged() {
        return originalSize == currentSize ? true : false;
    }

    @Override
    public void onPointResult(int index) {
        // Repeated reports of the same level are skipped so that the five views are not resized
        // needlessly.
        if (currentSize == index) {
            return;
        }
        currentSize = index;
        refreshFontSizes();
    }

    @Override
    protected void clickBack() {
        if (!isSizeUnchanged()) {
            // A changed level is saved before MainActivity.startMainTabDefault is called with 3
            // and this screen finishes; an unchanged level takes the normal back path.
            FontSizeUtil.getInstance().saveFontSizeLevel(currentSize);
            MainActivity.startMainTabDefault(this, 3);
            finish();
        } else {
            super.clickBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bindListener();
        loadSamples();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving runs on every stop, so leaving by any route, not only clickBack, keeps the
        // slider's level; when the level is unchanged this writes the original value back.
        FontSizeUtil.getInstance().saveFontSizeLevel(currentSize);
    }

}
