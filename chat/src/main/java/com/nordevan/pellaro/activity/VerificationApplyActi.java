/*
 * Lets the user send a friend request with a short verification message to the person identified
 * by remoteCode. startApply packs the code, avatar URL and name into extras, and initData reads
 * them back and prefills a greeting built from the session user name. Tapping the right-hand title
 * action stores the trimmed message in verifyInfo and calls sendApply. On success, sendApply
 * records the request locally, then closes this screen and PersonageInfoActi.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.db.ApplyFriendDao;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.model.ApplyFriend;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.ClearEditText;

public class VerificationApplyActi extends BaseActivity {

    private ClearEditText infoEdit;
    private String remoteCode;
    private String headUrl;
    private String personName;
    private String verifyInfo;

    private void initView() {
        setMidText(R.string.verification_apply);
        setRightTvText(R.string.send);
        setRightTvColor(getResources().getColor(R.color.white));
        setContentView(R.layout.page_verification_apply);
        infoEdit = (ClearEditText) findViewById(R.id.et_verification_info);
    }

    /**
     * The extra keys written here must match the ones initData reads. Any argument may be null and
     * is stored as given.
     */
    public static void startApply(Context context, String remoteCode, String headUrl, String personName) {
        Bundle bundle = new Bundle();
        bundle.putString("remoteCode", remoteCode);
        bundle.putString("headUrl", headUrl);
        bundle.putString("personName", personName);
        ActivityUtils.startActivityWithExtras(context, VerificationApplyActi.class, bundle);
    }


    /**
     * Must run after initView, since it writes into infoEdit. With no extras, the three fields
     * stay null, and sendApply later does nothing.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            remoteCode = bundle.getString("remoteCode");
            headUrl = bundle.getString("headUrl");
            personName = bundle.getString("personName");
        }
        String userNick = SessionConfig.getUserName(this);
        String info = String.format(getString(R.string.my_name_is), userNick);
        infoEdit.setText(info);
        // Places the cursor after the prefilled greeting so the user can append to it.
        infoEdit.setSelection(infoEdit.getText().length());

    }


    /**
     * When remoteCode is null or empty, no request is sent and no dialog is shown. verifyInfo is
     * read from the field that onClick set just before this call.
     */
    private void sendApply() {
        if (!TextUtils.isEmpty(remoteCode)) {
            showProgressDialog(R.string.send_ing);
            InviteApi.applyFriend(remoteCode, new ApiCallback(this, true, false) {
                protected void handleApplySuccess(BaseEntity<Object> objectBaseEntity) {
                    super.onSuccess(objectBaseEntity);
                    VerificationApplyActi.this.dismissProgressDialog();
                    // Upserts the local record keyed by remoteCode with status 2. A new entry is
                    // created when none exists; otherwise the stored one is updated with the
                    // current name, avatar URL and message.
                    if (!ApplyFriendDao.exists(remoteCode)) {
                        ApplyFriend applyFriend = new ApplyFriend(remoteCode,
                                personName, verifyInfo, false, 2);
                        ApplyFriendDao.insert(applyFriend);
                    } else {
                        ApplyFriendDao.update(remoteCode, personName, headUrl, verifyInfo, 2);
                    }
                    // Closes both this screen and any open PersonageInfoActi, so the user lands on
                    // whatever was below the profile page.
                    VerificationApplyActi.this.finish();
                    ActivityStack.getInstance().finishActivity(PersonageInfoActi.class);
                }

                @Override
                public void onSuccess(Object result) {
                    handleApplySuccess((BaseEntity) result);
                }

                @Override
                public void onFail() {
                    super.onFail();
                    VerificationApplyActi.this.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rightLayout) {
            // Kept in a field because the asynchronous success callback in sendApply reads it.
            // Whitespace-only input trims to empty and is rejected with a toast.
            verifyInfo = infoEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyInfo)) {
                toast(R.string.toast_verification_info_empty);
                return;
            }
            sendApply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
}
