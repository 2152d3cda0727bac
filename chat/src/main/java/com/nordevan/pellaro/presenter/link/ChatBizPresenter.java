package com.nordevan.pellaro.presenter.link;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 聊天消息中链接的点击处理：网页在内置浏览器中打开，邮箱地址和电话号码交给系统.
 */
public class ChatBizPresenter {

    private static final String TAG = "link.ChatBizPresenter";

    private Object view;

    public ChatBizPresenter(Object view) {
        this.view = view;
    }

    /**
     * @param subType 链接类型：mailto/tel（或email/phone）交给系统，其它按网页打开
     * @param url     链接
     */
    public void handleUrlClick(Context context, String subType, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtils.debug(TAG, "handleUrlClick: empty url");
            return;
        }
        String lower = url.toLowerCase();
        Intent intent;
        if ("email".equals(subType) || "mailto".equals(subType) || lower.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(lower.startsWith("mailto:") ? url : "mailto:" + url));
        } else if ("phone".equals(subType) || "tel".equals(subType) || lower.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(lower.startsWith("tel:") ? url : "tel:" + url));
        } else {
            String webUrl = lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
            intent = BrowserWithVideoActivity.getIntent(context, null, webUrl);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "handleUrlClick: no activity for " + url);
        }
    }

    public void release() {
        view = null;
    }
}
