/*
 * Builds and sends a conference invitation. The message is a localized template filled with the
 * conference name and invite id, followed by a link built from the server base URL. The subject
 * comes from a template filled with the current account's username, and share combines these and
 * hands them to ShareUtils.
 */
package com.telnevio.weldefen.main.handler;

import android.content.Context;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.ShareUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.data.account.AccountMemory;

import java.net.URLEncoder;

public class ShareHandler {

    /**
     * The title is filled in with the current account's username.
     */
    private static String getInviteTitle() {
        AccountMemory accountMemory = AccountMemory.getInstance();
        String username = accountMemory.getUsername();
        return String.format(BaseApplication.getInstance().getString(R.string.invite_user_join_meeting_title),
                username);
    }

    /**
     * 获取邀请的链接
     *
     * @param confInviteId String
     * @return URL
     */
    public static String getInviteUrl(String confInviteId) {
        // Example: invite id "ab c" is URL-encoded as "ab+c", which gives "<base>/i/ab+c".
        String baseUrl = WebUrls.getServerBaseUrl();
        StringBuffer sb = new StringBuffer();
        try {
            confInviteId = URLEncoder.encode(confInviteId, "utf-8");
        } catch (Exception e) {
            Logger.error("Protocol", ExceptionUtils.getStackTrace(e));
        }
        return sb.append(baseUrl).append("/i")
                .append("/" + confInviteId).toString();
    }

    /**
     * 获取邀请的内容
     *
     * @param confName     会议名字
     * @param confInviteId 会议邀请ID
     * @return String
     */
    private static String getInviteContent(String confName, String confInviteId) {
        Logger.debug("ShareHandler", "getInviteToJoinMeetingContent confName=" + confName
                + ",confInviteId=" + confInviteId);
        // The template receives the raw id, while the appended link carries the encoded one.
        String content = String.format(BaseApplication.getInstance()
                .getString(R.string.invite_user_join_meeting_content), confName, confInviteId);
        String inviteUrl = getInviteUrl(confInviteId);
        Logger.debug("Protocol", "getInviteUserToJoinMeeting result=" + inviteUrl);

        // A single space separates the message text from the link.
        return (content + " " + inviteUrl);

    }

    public static void share(Context context, String confName, String confInviteId) {
        // The share string resource is passed first, then the content and then the title.
        String content = getInviteContent(confName, confInviteId);
        String title = getInviteTitle();
        ShareUtils.shareTextWithSubject(context, context.getString(R.string.share),
                content, title);
    }

}
