/*
 * Lets the user edit and save the signature of one mail account, which arrives as the serialized
 * "email_account" extra. onCreate reads that account, sets the title and the layout, then fills
 * the edit field with the stored signature or a formatted default. Tapping the title bar's right
 * item writes the text back onto the account and saves it through EmailManager. initView must run
 * before showOldSignature, because it binds signatureEditText.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 邮箱设置签名.
 */

public class EmailBoxSignatureActivity extends KeyBoardControlActi {
    private EditText signatureEditText;
    private MailAccount mailAccount;

    private void loadAccountFromIntent() {
        // The key must match the one start puts in the bundle, or mailAccount stays null and both
        // loading and saving return early.
        mailAccount = (MailAccount) getIntent().getSerializableExtra("email_account");
    }

    /**
     * Packs the account into a bundle so the new activity can read it back in
     * loadAccountFromIntent.
     */
    public static void start(Context context, MailAccount mailAccount) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("email_account", mailAccount);
        ActivityUtils.startActivity(context, EmailBoxSignatureActivity.class, bundle);
    }

    private void initView() {
        if (mailAccount != null) {
            setMidText(mailAccount.getUserName());
        }
        setRightTvText(R.string.save);
        setContentView(R.layout.page_email_box_signature);
        signatureEditText = (EditText) findViewById(R.id.et_signature);
    }

    private void loadSignature() {
        showOldSignature();
    }

    private void showOldSignature() {
        LogUtils.log(TAG, "showOldSignature");
        if (mailAccount == null) {
            LogUtils.log(TAG, "showOldSignature mailAccount is null");
            return;
        }
        String oldSignature = mailAccount.getSignature();
        // Only null falls back to the default; an empty stored signature is shown as an empty
        // field.
        if (oldSignature == null) {
            // The default fills the signature_default format with the name and info from
            // SessionConfig.
            oldSignature = String.format(getString(R.string.signature_default), SessionConfig.getDefaultSignatureName(this), SessionConfig.getDefaultSignatureInfo(this));
        }
        signatureEditText.setText(oldSignature);
    }

    private void saveSignature() {
        if (mailAccount == null) {
            LogUtils.log(TAG, "saveSignature mailAccount is null");
            return;
        }
        mailAccount.setSignature(signatureEditText.getText().toString());
        // An edited signature is flagged as non-default.
        mailAccount.setSignatureDefault(false);
        toast(R.string.save_success);
        // The second argument is passed as true; the toast is shown before the save call returns.
        EmailManager.saveMailAccount(mailAccount, true);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rightLayout) {
            LogUtils.log(TAG, "click rightLayout");
            saveSignature();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account is loaded before initView, since initView uses the user name for the title.
        loadAccountFromIntent();
        initView();
        loadSignature();
    }
}
