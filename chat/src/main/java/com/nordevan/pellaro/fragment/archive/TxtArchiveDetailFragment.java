/*
 * Shows an archived text message in an EmojiconTextView, reading a long text from its file and a
 * normal text from the message content. onInitView locks the screen to portrait and binds the
 * views. onInitData then runs applyPreviewMode, which fills in the text and installs a URL click
 * handler that opens links through the file-save presenter. The more menu always offers Forward
 * and Delete.
 */
package com.nordevan.pellaro.fragment.archive;

import android.view.View;
import android.widget.RelativeLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.io.TextFileReader;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LinkifyUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天内容归档预览.文本消息预览fragment
 */

public class TxtArchiveDetailFragment extends BaseArchiveDetailFragment{

    private RelativeLayout container;// 内容容器
    private EmojiconTextView contentView;// 文本展示视图

    /**
     * 显示文本内容
     */
    private void applyPreviewMode() {
        LogUtils.log(tag, "initChatMsg");
        if (chatMsg == null) {
            LogUtils.log(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.log(tag, "initChatMsg body is null");
            return;
        }
        String subType = body.getSubtype();
        // Long texts come from a file. An empty path or a missing file both end in showLoadFailed
        // and skip the link handler below.
        if ("longtxt".equals(subType)) {
            String filePath = body.getReplacedFilePath();
            if (StringUtils.isEmpty(filePath)) {
                LogUtils.log(tag, "initChatMsg filepath->error");
                showLoadFailed();
                return;
            }
            if (!FileUtils.isFileExists(filePath)) {
                LogUtils.log(tag, "initChatMsg file not exists");
                showLoadFailed();
                return;
            }
            // The file is decoded as UTF-8. The text is set only inside the callback and only if
            // non-empty, so an empty file leaves the view as inflated.
            TextFileReader.readText(body.getReplacedFilePath(), "UTF-8", new TextFileReader.ReadCallback() {
                @Override
                public void onRead(String readText) {
                    if (!StringUtils.isEmpty(readText)) {
                        contentView.setText(readText);
                    }
                }
            });
        } else {
            String content = body.getContent();
            // Short text goes through TextFormatUtils.formatText before display, whereas a long
            // text file is shown as read.
            content = TextFormatUtils.formatText(content);
            contentView.setText(content);
        }
        // Installed for both kinds of text, after the text has been set or requested; empty URLs
        // are logged and ignored.
        LinkifyUtils.setOnUrlClickListener(contentView, new LinkifyUtils.OnUrlClickListener() {
            @Override
            public void onUrlClick(View view, String url) {
                if (StringUtils.isEmpty(url)) {
                    LogUtils.log(tag, "OnUrlClick url -> error");
                    return;
                }
                getFileSavePresenter().openUrl(getActivity(), url);
            }
        });
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Orientation is fixed before the layout is added.
        setPortraitOrientation();
        addContentView(R.layout.fragment_archive_txt_detail);
        container = findView(R.id.archive_txt_layout);
        contentView = findView(R.id.iv_content);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        applyPreviewMode();
    }

    @Override
    protected void showMoreMenu() {
        super.showMoreMenu();
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build();
        addForwardItem(dialog);
        addDeleteItem(dialog);
        dialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        dialog.show();
    }
}
