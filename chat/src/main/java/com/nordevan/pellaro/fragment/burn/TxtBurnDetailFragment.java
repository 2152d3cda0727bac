/*
 * Shows a self-destructing text message in a scrollable emoji-capable view at the large font size.
 * Text of subtype "longtxt" is read from its file in the background; other text comes from the
 * body and is formatted. On setup, incoming messages send the burn notice and start the countdown.
 * Touching the scroll area pauses the countdown until the finger lifts.
 */
package com.nordevan.pellaro.fragment.burn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.file.TextFileReader;
import com.nordevan.pellaro.font.size.FontSizeUtil;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述:文本阅后即焚详情Fragment
 *
 */

public class TxtBurnDetailFragment extends BaseBurnDetailFragment {
    private ScrollView scrollView;
    private EmojiconTextView contentText;

    private void setFontSize(TextView fontSizeTextView, int levelResId) {
        // The size comes from the dimension resource passed in; initViews uses font_large.
        FontSizeUtil.setTextSize(fontSizeTextView, levelResId);
    }

    /**
     * 显示文本内容
     */
    private void showContent() {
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

        String subType = body.getSubtype();
        // Long text lives in a file at the body's replaced path and is read as UTF-8 off the
        // calling thread. The view stays empty until the callback delivers content.
        if ("longtxt".equals(subType)) {
            TextFileReader.readAsync(body.getReplacedFilePath(),
                "UTF-8",
                new TextFileReader.ReadCallback(){
                    @Override
                    public void onRead(String content) {
                        // An empty or null read leaves the view blank. File text is set as is,
                        // without TextFormatUtils.
                        if (!StringUtils.isEmpty(content)) {
                            contentText.setText(content);
                        }
                    }
                });

        } else {
            String content = body.getContent();
            // Short text is taken from the body and passed through TextFormatUtils before display.
            contentText.setText(TextFormatUtils.format(content));
        }
    }

    @Override
    protected String getBurnType() {
        return "txt";
    }

    @Override
    protected void initViews() {
        super.initViews();
        addContentView(R.layout.fragment_txt_burn_detail);
        scrollView = findView(R.id.scrollview);
        contentText = findView(R.id.tv_content);
        setFontSize(contentText, R.dimen.font_large);
    }

    @Override
    protected void initData() {
        super.initData();
        showContent();
        // As in the image screen, only messages from others are reported burnt and start the
        // countdown. Own messages just display.
        if (ChatMsg.isComingMessage(currentUserCode, chatMsg)) {
            sendBurntMsg();
            startCountDown();
        } else {
            LogUtils.debug(tag, "burn txt msg send by self");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        scrollView.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN and ACTION_UP post notices. Moves and other actions are
                    // only logged.
                    int action = event.getAction();
                    LogUtils.debug(tag, "mContentRelativeLayout onTouch action=" + action);
                    if (action == MotionEvent.ACTION_DOWN) {
                        pauseCountDown();
                    } else if (action == MotionEvent.ACTION_UP) {
                        resumeCountDown();
                    }
                    // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                    // while the countdown is paused.
                    return false;
                }
            }
        );
    }


}
