/*
 * Sends app invitations outside the app through one shared instance: an SMS to a phone contact, a
 * shared text with the app's share link, or a group invite link fetched from the server. Each
 * method calls started before its work and finished afterwards, and these call the listener's
 * three start or three finish methods in turn. finished runs once the SMS or share screen has been
 * opened, or after the link request ends, not when anything is sent.
 */
package com.nordevan.pellaro.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ShareUtil;

import java.util.Map;

/**
 * Invitations to people outside the app: an SMS to a phone contact, a shared invitation text
 * (with the download link), or a group's invite link.
 */
public class ContactInviter {

    private static final ContactInviter INSTANCE = new ContactInviter();

    /** Progress of an invitation; override what is needed. */
    public abstract static class ContactInviterListener {
        public void onStart(String msg) {
        }

        public void onInviteStart(String name) {
        }

        public void onInviteStarted(String desc) {
        }

        public void onFinish() {
        }

        public void onInviteFinish() {
        }

        public void onInviteFinished() {
        }
    }

    public static ContactInviter getInstance() {
        return INSTANCE;
    }

    private static String text(Context context, String appName) {
        // The formatted string resource with the app name filled in, then a space and the share
        // address.
        return context.getString(R.string.about_tell_friend_content, appName) + " " + ApiUrls.getShareUrl(context);
    }

    private static void started(ContactInviterListener l, String msg) {
        if (l != null) {
            l.onStart(msg);
            l.onInviteStart(msg);
            l.onInviteStarted(msg);
        }
    }

    private static void finished(ContactInviterListener l) {
        if (l != null) {
            l.onFinish();
            l.onInviteFinish();
            l.onInviteFinished();
        }
    }

    /** Opens the SMS app with the invitation for the contact's number. */
    public void invite(Activity activity, String countryCode, String appName, PhoneContact contact, ContactInviterListener l) {
        String content = text(activity, appName);
        // The listener gets the contact's name here, while shareInvitation passes the whole
        // invitation text.
        started(l, contact == null ? "" : contact.getUsername());
        String phone = contact == null ? "" : contact.getPhone();
        // A number without a leading "+" gets the country code prefixed: code "1" with "5550100"
        // gives "+15550100"; an empty code leaves the number as it is.
        if (!TextUtils.isEmpty(countryCode) && phone != null && !phone.startsWith("+")) {
            phone = "+" + countryCode + phone;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", content);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ShareUtil.shareText(activity, appName, content);
        }
        finished(l);
    }

    /** Shares the invitation text (to join the app / a team). */
    public void shareInvitation(Activity activity, String appName, ContactInviterListener l) {
        String content = text(activity, appName);
        started(l, content);
        ShareUtil.shareText(activity, appName, content);
        finished(l);
    }

    public void shareInvitation(Activity activity, String teamId, String teamName, ContactInviterListener l) {
        String content = text(activity, teamName);
        started(l, content);
        ShareUtil.shareText(activity, teamName, content);
        finished(l);
    }

    /** Shares the group's invite link from the server. */
    public void inviteByLink(final Activity activity, String groupId, final String groupName, final ContactInviterListener l) {
        started(l, groupName);
        GroupApi.getGroupInviteUrl(groupId, new ApiCallback<BaseEntity<Map<String, String>>>(activity, false, false) {
            @Override
            public void onSuccess(BaseEntity<Map<String, String>> entity) {
                Map<String, String> payload = entity == null ? null : entity.getPayload();
                String url = payload == null ? null : payload.get("url");
                // With no url in the payload nothing is shared, but the listener still gets its
                // finish calls.
                if (!TextUtils.isEmpty(url)) {
                    ShareUtil.shareText(activity, groupName, groupName + " " + url);
                }
                finished(l);
            }

            @Override
            public void onFail() {
                // Failure also ends with the finish calls, so the listener sees a finish after
                // every start.
                finished(l);
            }
        });
    }
}
