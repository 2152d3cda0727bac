/*
 * Opens a compose screen for a new email, a forward, a reply, a reply to all or a send-again,
 * chosen by an integer write type in the intent extras. The static start methods pack the original
 * email id, mailbox type, write type, an optional EmailContent, an attachment flag or a chatroom
 * User into a Bundle. onCreate unpacks them into public fields, sets a layout without the title
 * bar and places one BaseEmailWriteFragment subclass into R.id.layout_container. An unknown write
 * type closes the activity instead.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.fragment.email.BaseEmailWriteFragment;
import com.nordevan.pellaro.fragment.email.EmailForwardFragment;
import com.nordevan.pellaro.fragment.email.EmailReplyAllFragment;
import com.nordevan.pellaro.fragment.email.EmailReplyFragment;
import com.nordevan.pellaro.fragment.email.EmailSendAgainFragment;
import com.nordevan.pellaro.fragment.email.EmailWriteNewFragment;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;

/**
 * 写邮件的Activity
 * 处理写新邮件、回复、转发的Activity
 */
public class EmailWriteActivity extends BaseActivity {

    /**
     * 要处理的原始邮件ID
     */
    public String originalEmailId;

    /**
     * 写邮件的类型
     */
    public int writeType;

    /**
     * 邮箱类型
     */
    public String emailBoxType;

    public EmailContent emailContent;

    public boolean includeAttachment;

    private FragmentManager fragmentManager;

    public User chatroomUser;

    /**
     * 从Intents里面加载打开这个Activity传递的数据
     */
    private void loadIntentData() {
        // Missing keys fall back to the Bundle getters' defaults: null strings, writeType 0 and
        // includeAttachment false. A null Bundle leaves every field at its field default.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            originalEmailId = bundle.getString("original_email_id");
            writeType = bundle.getInt("write_type");
            emailBoxType = bundle.getString("email_box_type");
            // The instanceof check leaves emailContent null when the extra is absent or of another
            // type, rather than failing on the cast.
            Serializable obj = bundle.getSerializable("email_content");
            if (null != obj && obj instanceof EmailContent) {
                emailContent = (EmailContent) obj;
            }
            includeAttachment = bundle.getBoolean("include_attachment");

            Serializable userObj = bundle.getSerializable("chatroom_user");
            if (null != userObj && userObj instanceof User) {
                chatroomUser = (User) userObj;
            }
        }
    }

    /**
     * No original email is passed here, so originalEmailId and emailContent read back as null and
     * includeAttachment as false.
     */
    public static void startWithUser(Context context, String emailBoxType, int writeType, User user) {
        Bundle bundle = new Bundle();
        bundle.putInt("write_type", writeType);
        bundle.putString("email_box_type", emailBoxType);

        bundle.putSerializable("chatroom_user", user);
        ActivityUtils.startActivity(context, EmailWriteActivity.class, bundle);
    }

    /**
     * 打开这个activity，默认包含附件
     */
    public static void start(Context context, String originalEmailId, String emailBoxType, int
            writeType, EmailContent emailContent) {
        // For example, start(ctx, id, box, 3, content) opens the reply screen with
        // includeAttachment true.
        startWithAttachment(context, originalEmailId, emailBoxType, writeType, emailContent, true);
    }


    /**
     * 按指定的写邮件类型打开这个activity
     */
    public static void startWithAttachment(Context context, String originalEmailId, String
            emailBoxType, int writeType, EmailContent emailContent, boolean includeAttachment) {
        Bundle bundle = new Bundle();
        bundle.putString("original_email_id", originalEmailId);
        bundle.putInt("write_type", writeType);
        bundle.putString("email_box_type", emailBoxType);
        // A null emailContent is left out of the Bundle, and loadIntentData then keeps the field
        // null.
        if (null != emailContent) {
            bundle.putSerializable("email_content", emailContent);
        }
        bundle.putBoolean("include_attachment", includeAttachment);
        ActivityUtils.openActivity(context, EmailWriteActivity.class, bundle);
    }


    /**
     * 初始化View
     */
    private void initView() {
        setTitleBarVisiable(View.GONE);
        setContentView(R.layout.page_email_write);
    }


    /**
     * 初始化Fragment管理者
     */
    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }


    /**
     * 初始化Fragment，并加载Fragment
     * 根据不同的写邮件的类型来处理相应的fragment
     */
    private void initFragment() {
        BaseEmailWriteFragment fragment = null;
        // The mapping is 1 new, 2 forward, 3 reply, 4 reply all and 5 send again. A write type of
        // 0 from missing extras falls to the else branch.
        if (writeType == 1) {
            fragment = new EmailWriteNewFragment();
        } else if (writeType == 2) {
            fragment = new EmailForwardFragment();
        } else if (writeType == 3) {
            fragment = new EmailReplyFragment();
        } else if (writeType == 4) {
            fragment = new EmailReplyAllFragment();
        } else if (writeType == 5) {
            fragment = new EmailSendAgainFragment();
        } else {
            LogUtils.d(TAG, "initMailContent mWriteType=" + writeType + "" +
                    " is not support>!");
            finish();
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_container, fragment);
        // commitAllowingStateLoss does not throw if the activity state is already saved, at the
        // cost that this transaction may be missing from the saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadIntentData runs first so writeType is set when the fragment is chosen. initView sets
        // the layout before initFragment so the container view exists.
        loadIntentData();
        initView();
        initFragmentManager();
        initFragment();
    }

}
