/*
 * Renders an archived mixed message, a sequence of text and image parts, as child views of the
 * LinearLayout mixContainer. applyPreviewMode, run from onInitData, builds one view per usable
 * part into a temporary list. It adds them to the container only after every part has been
 * processed, so a missing image file aborts the whole render with showLoadFailed instead of
 * leaving a partial result. Text parts get clickable web links that open through the file-save
 * presenter, and tapping an image part starts ShowHeadImageActivity. The more menu always offers
 * Forward and Delete.
 */
package com.nordevan.pellaro.fragment.archive;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ShowHeadImageActivity;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LinkifyUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天消息归档预览.混合消息预览Fragment
 */

public class MixArchiveDetailFragment extends BaseArchiveDetailFragment {

    // 混合消息容器
    private LinearLayout mixContainer;


    /**
     * 根据混合消息构建并显示视图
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
        List<ChatMsg.Body.Mix> mixList = body.getMixList();
        if (mixList == null || mixList.size() <= 0) {
            LogUtils.log(tag, "initChatMsg mixList->error");
            return;
        }
        // Views are collected first and attached after the loop, so the early return for a missing
        // image below leaves the container empty.
        List<View> viewList = new ArrayList<>();
        for (ChatMsg.Body.Mix mix : mixList) {
            String mixType = mix.getMixType();
            // Parts with an unknown mixType keep view as null and are skipped at the check after
            // the branches.
            View view = null;
            if ("text".equals(mixType)) {
                String content = mix.getContent();
                // Empty text parts are dropped rather than rendered as blank views.
                if (StringUtils.isEmpty(content)) {
                    continue;
                }
                view = new EmojiconTextView(getActivity());
                final EmojiconTextView textView = (EmojiconTextView) view;
                // Only web URLs are auto-linked, and taps on them go to the listener below, which
                // logs and ignores empty URLs.
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                textView.setTextSize(18f);
                // setPadding takes raw pixels, so this padding does not scale with screen density,
                // while setTextSize(18f) is in sp.
                textView.setPadding(10, 10, 10, 10);
                content = TextFormatUtils.formatText(content);
                textView.setText(content);
                LinkifyUtils.setOnUrlClickListener(textView, new LinkifyUtils.OnUrlClickListener() {
                    @Override
                    public void onUrlClick(View view, String url) {
                        if (StringUtils.isEmpty(url)) {
                            LogUtils.log(tag, "OnUrlClick url -> error");
                            return;
                        }
                        getFileSavePresenter().openUrl(getActivity(), url);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
            } else if ("image".equals(mixType)) {
                final String filePath = mix.getReplacedFilePath();
                // An empty image path skips just this part, but a non-empty path whose file is
                // missing stops the whole message.
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                if (!FileUtils.isFileExists(filePath)) {//文件不存在
                    showLoadFailed();
                    return;
                }
                view = new ImageView(getActivity());
                final ImageView imageView = (ImageView) view;
                LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // These margins are also raw pixels.
                ivLP.setMargins(20, 20, 20, 20);
                imageView.setLayoutParams(ivLP);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // filePath and imageView are final so the listener can capture them, and
                        // each image view opens its own path.
                        ShowHeadImageActivity.start(getActivity(), filePath, imageView);
                    }
                });
                AvatarLoader.loadLocalImage(imageView, filePath);
            }

            if (view == null) {
                continue;
            }
            viewList.add(view);
        }

        // If every part was skipped, nothing is added and the container stays as inflated.
        if (viewList.size() <= 0) {
            LogUtils.log(tag, "initChatMsg viewList->error");
            return;
        }
        for (View view : viewList) {
            mixContainer.addView(view);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        addContentView(R.layout.fragment_archive_mix_detail);
        mixContainer = findView(R.id.archive_ly_mix);
        // Taps on the container go to this fragment's onClick.
        mixContainer.setOnClickListener(this);
        initCloseButton();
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
