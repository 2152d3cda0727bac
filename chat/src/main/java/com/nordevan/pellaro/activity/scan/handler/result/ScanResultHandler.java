package com.nordevan.pellaro.activity.scan.handler.result;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.scan.QrCodeContentUtils;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.presenter.CompanyPresenter;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.QrCodeScanner;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ResCommonDialog;

import java.util.Map;

/**
 * Acts on the text of a scanned QR code: a person's card ("user://code") opens the person's page (from which a
 * friend request is sent, or, when adding team members, the member is added under the department); a team's card
 * ("team://id") asks to join the team; a group invitation link (with token and group_id) asks to join the group;
 * other links open in the app's browser, other text is shown.
 */
public class ScanResultHandler {

    public static final String USER_PREFIX = "user://";

    protected final BaseActivity activity;
    protected final QrCodeScanner.ScanProgressCallback callback;
    protected final ScanExtraData extraData;

    public ScanResultHandler(BaseActivity activity, QrCodeScanner.ScanProgressCallback callback, ScanExtraData extraData) {
        this.activity = activity;
        this.callback = callback;
        this.extraData = extraData;
    }

    /** True when the code was taken care of. */
    public boolean handle(String content) {
        if (activity == null || TextUtils.isEmpty(content)) {
            return false;
        }
        String c = content.trim();
        if (c.startsWith(USER_PREFIX)) {
            onUserCode(c.substring(USER_PREFIX.length()));
            return true;
        }
        if (c.startsWith(QrCodeContentUtils.TEAM_PREFIX)) {
            confirmJoinTeam(c.substring(QrCodeContentUtils.TEAM_PREFIX.length()));
            return true;
        }
        if (c.startsWith("http://") || c.startsWith("https://")) {
            Uri uri = Uri.parse(c);
            String token = uri.getQueryParameter("token");
            String groupId = uri.getQueryParameter("group_id");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(groupId)) {
                confirmJoinGroup(token, groupId);
                return true;
            }
        }
        if (c.startsWith("http://") || c.startsWith("https://")) {
            QrCodeScanner.getInstance().handleUrl(c, activity, callback);
        } else {
            com.nordevan.pellaro.activity.ShowTextActivity.startWithText(activity, c, null);
        }
        finish();
        return true;
    }

    protected void onUserCode(String code) {
        PersonageInfoActi.start(activity, code, null, null, true);
        finish();
    }

    protected void finish() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    private void confirm(int messageRes, final Runnable onYes) {
        final ResCommonDialog dialog = new ResCommonDialog(activity, false);
        dialog.setMessageText(messageRes);
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onYes.run();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restart();
            }
        });
        dialog.show();
    }

    /** Nothing was done with the code: the scanner looks for the next one. */
    private void restart() {
        if (callback != null) {
            callback.onFailure();
        }
        if (callback != null) {
            callback.restartPreview();
        }
    }

    private void confirmJoinTeam(final String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            ToastUtils.show(activity.getString(R.string.cannot_recognize_qr_code));
            restart();
            return;
        }
        confirm(R.string.scan_qrcode_join_team, new Runnable() {
            @Override
            public void run() {
                InviteApi.acceptCompanyInvite(teamId, new ApiCallback<BaseEntity<Map<String, String>>>(activity, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Map<String, String>> entity) {
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            // as after an accepted team invitation: the server's word, then the teams follow
                            activity.toast(entity.getMsg());
                            new CompanyPresenter(null).syncCompany(entity.getPayload() == null ? null
                                    : entity.getPayload().get("company_id"));
                            finish();
                        } else {
                            restart();
                        }
                    }

                    @Override
                    public void onFail() {
                        restart();
                    }
                });
            }
        });
    }

    private void confirmJoinGroup(final String token, final String groupId) {
        confirm(R.string.join_group_chat, new Runnable() {
            @Override
            public void run() {
                GroupApi.joinGroupByToken(token, groupId, new ApiCallback<BaseEntity<Object>>(activity, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            finish();
                        } else {
                            restart();
                        }
                    }

                    @Override
                    public void onFail() {
                        restart();
                    }
                });
            }
        });
    }
}
