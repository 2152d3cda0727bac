/*
 * Previews a chat background passed in the launch intent and applies it through
 * ChatBackGroundPresenter when the header's right-hand button is tapped. start serializes the
 * background under the same key that readIntentData reads back, so the two must stay in step. The
 * preview shows the current time beside the background drawn by ChatBackgroundModule. When the
 * presenter reports the background saved, the screen finishes and a ChatBackGroundChangedEvent is
 * posted through the handler.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.chat.background.ChatBackgroundModule;
import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;
import com.nordevan.pellaro.event.background.ChatBackGroundChangedEvent;
import com.nordevan.pellaro.presenter.setting.ChatBackGroundPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.ypy.eventbus.EventBus;

/**
 * 预览聊天背景管理
 */
public class PreviewChatBackGroundActivity extends BaseActivity {

    TextView timeText;
    LinearLayout previewContainer;
    ChatBackgroundModule chatBackgroundView;
    private ChatBackGround background;
    private ImageView backgroundImage;
    private ChatBackGroundPresenter presenter;


    /*** 读取数据 */
    private void readIntentData() {
        // Null when the extra is absent.
        background = (ChatBackGround) getIntent().getSerializableExtra("background_key_data");
    }

    public static void start(Context context, ChatBackGround background) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("background_key_data", background);
        ActivityUtils.startActivityWithBundle(context, PreviewChatBackGroundActivity.class, bundle);
    }

    private void initViews() {
        setMidText(R.string.preview_chat_bg_title);
        setContentView(R.layout.page_preview_chatbackground);
        setRightTvText(R.string.preview_chatbg_use);
        previewContainer = findViewById(R.id.id_ll_show_pre_chatbg_content);
        timeText = findViewById(R.id.tv_right_text_time);
        backgroundImage = findViewById(R.id.id_iv_background);
    }

    private void bindRightClick() {
        // Replaces the right header's listener with one that applies the previewed background.
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is created on the first tap and reused afterwards.
                initPresenter();
                presenter.useBackground(background);
                if (background != null) {
                    int bgType = background.getBg_type();
                    if (0 == bgType) {
                        // Wallpaper picks, type 0, log a 1-based index, so index 0 is logged as 1;
                        // type 1 logs a photo pick and other types log nothing.
                        AnalyticsUtils.logEventWithParams("cBackgroundchoosewallpaper",
                                EventParams.create(background.getBg_index() + 1));
                    } else if (1 == bgType) {
                        AnalyticsUtils.logEvent("cBackgroundchoosephoto");
                    }
                }
            }
        });
    }

    /*** 显示预览 */
    private void showPreview() {
        String timeStr = DateUtils.formatTime(this, System.currentTimeMillis(), 2);
        timeText.setText(timeStr);
        // The module draws into the background image view found in initViews, so it must be built
        // after that lookup.
        chatBackgroundView = new ChatBackgroundModule(this, backgroundImage);
        chatBackgroundView.showBackground(background);
    }


    private void initPresenter() {
        if (presenter == null) {
            presenter = new ChatBackGroundPresenter(new ChatBackGroundPresenter.ChatBackGroundLoadListener() {
                @Override
                public void onBackgroundLoaded(final ChatBackGround background) {

                }

                @Override
                public void onLoadFailed() {
                    toast(R.string.load_failed);
                }

                @Override
                public void onBackgroundSaved(final ChatBackGround background) {
                    // The activity finishes first, and the change event is queued on mHandler
                    // rather than posted inline.
                    PreviewChatBackGroundActivity.this.finish();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ChatBackGroundChangedEvent(background));
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentData();
        initViews();
        bindRightClick();
        showPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
