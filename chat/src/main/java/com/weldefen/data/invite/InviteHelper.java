package com.weldefen.data.invite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nordevan.pellaro.R;

/**
 * Invites people to a meeting by sharing its link (weldefen://meeting?conf_id=..., which the
 * app's link page opens) with any app the user picks.
 */
public class InviteHelper {

    /** Scheme and host of a meeting link, as the manifest declares them for the link page. */
    public static final String SCHEME = "weldefen";
    public static final String HOST = "meeting";

    private InviteHelper() {
    }

    public static String buildInviteLink(String conferenceId) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST)
                .appendQueryParameter("conf_id", conferenceId == null ? "" : conferenceId)
                .build().toString();
    }

    public static String buildInviteText(Context context, String name, String conferenceId) {
        StringBuilder text = new StringBuilder(context.getString(R.string.weldefen_invite));
        if (!TextUtils.isEmpty(name)) {
            text.append(": ").append(name);
        }
        text.append('\n').append(conferenceId == null ? "" : conferenceId);
        text.append('\n').append(buildInviteLink(conferenceId));
        return text.toString();
    }

    public static void inviteToConference(Context context, String name, String conferenceId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, buildInviteText(context, name, conferenceId));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.weldefen_invite));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
