/*
 * Shows a self-destructing image in a zoomable PhotoView. On setup, incoming messages send the
 * burn notice and start the destroy countdown at once. Messages sent by the current user only show
 * the image. Holding a finger on the image pauses the countdown, and lifting it resumes.
 */
package com.nordevan.pellaro.fragment.burn;

import android.os.Bundle;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.OnTouchDownUpListener;

/**
 * 描述:图片阅后即焚详情Fragment
 *
 */

public class ImgBurnDetailFragment extends BaseBurnDetailFragment {
    private PhotoView photoView;
    /**
     * 加载图片
     */
    private void loadImage() {
        LogUtils.debug(tag, "initChatMsg");
        if (chatMsg == null) {
            LogUtils.debug(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.debug(tag, "initChatMsg body is null");
            return;
        }
        // The image loads from the message body's replaced file path. A missing body or empty path
        // leaves the view blank.
        String imgPath = body.getReplacedFilePath();
        if (TextUtils.isEmpty(imgPath)) {
            LogUtils.debug(tag, "initChatMsg imgPath is null");
            return;
        }
        AvatarLoader.loadImage(photoView, imgPath);

    }

    @Override
    protected String getBurnType() {
        return "img";
    }


    @Override
    protected void initViews() {
        super.initViews();
        addContentView(R.layout.fragment_img_burn_detail);
        photoView = findView(R.id.touch_imageview);
    }

    @Override
    protected void initIntentExtras() {
        super.initIntentExtras();
        // This adds only a second log when arguments are missing. chatMsg itself is read by the
        // super call.
        Bundle bundle = getArguments();
        if (bundle == null) {
            LogUtils.debug(tag,
                "initIntentExtras bundle is null");
            return;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        loadImage();
        // Only messages received from others are reported burnt and counted down, right after the
        // image load is requested.
        if(ChatMsg.isComingMessage(currentUserCode,chatMsg)){
            sendBurntMsg();
            startCountDown();
        }else{
            LogUtils.debug(tag,"burn img msg send by self");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Touch notices are posted for every message, not only incoming ones.
        photoView.setOnTouchDownUpListener(
            new OnTouchDownUpListener() {
                @Override
                public void onTouchDown() {
                    pauseCountDown();
                }

                @Override
                public void onTouchUp() {
                    resumeCountDown();
                }
            }
        );
    }


}
