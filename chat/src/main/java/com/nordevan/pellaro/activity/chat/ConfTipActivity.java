/*
 * Presents an incoming conference invitation as a non-cancelable dialog: joining goes through
 * ConferenceManager, refusing hangs up through the Linphone core, and a single tap opens the group
 * chat. start chooses the lock-screen subclass when the keyguard restricts input. readExtras fills
 * its fields with fallbacks from the session config and the recent-message cache. onCreate calls
 * the configureWindow hook before setting the layout, and a CallStateEvent with state 1 closes the
 * screen.
 */
package com.nordevan.pellaro.activity.chat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.model.LevelCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.event.CallStateEvent;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TapGestureDetector;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 会议邀请提示
 */
public class ConfTipActivity extends Activity {
    //会议号
    private String conference;
    /**
     * 对方的code
     */
    private String remoteCode;
    /**
     * 显示的 聊天对象的名称
     */
    private String displayName;

    CommonDialog tipDialog;

    /**
     * The extras keys written here are the ones readExtras reads back. FLAG_ACTIVITY_NEW_TASK is
     * set because Android needs it when the given context is not an Activity.
     */
    public static void start(Context context ,String remoteCode,String displayName,String conference) {
        LogUtils.log("ConfTipActivity","gotoConfTipActivity： groupId="+remoteCode+" displayName="+displayName+" conference="+conference );
        Class<?> cls;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked device gets the subclass whose configureWindow adds the flags for showing over
        // the lock screen.
        if (km.inKeyguardRestrictedInputMode()) {
            cls = ConfTipOverLockScreenActi.class;
        } else {
            cls = ConfTipActivity.class;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, cls);
        Bundle bundle = new Bundle();
        bundle.putBoolean("notify_is_conference", true);
        bundle.putString("remote_code", remoteCode);
        bundle.putString("chat_display_name", displayName);
        bundle.putString("conference", conference);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            remoteCode = extras.getString("remote_code");
            displayName = extras.getString("chat_display_name");
            // A missing display name is resolved from SessionConfig using remoteCode.
            if (TextUtils.isEmpty(displayName)) {
                displayName = SessionConfig.getChatDisplayName(this, remoteCode);
            }
            conference = extras.getString("conference");
            // A missing conference number is taken from the recent message for remoteCode. Any
            // exception there is printed and the number stays empty.
            if(TextUtils.isEmpty(conference)){
                try {
                    RecentMsg recentMsg = LevelCache.getRecentMsg(remoteCode);
                    if(null != recentMsg){
                        conference = recentMsg.getConference();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Empty in this class; subclasses add window flags here, and onCreate calls it before the
     * layout is set.
     */
    protected void configureWindow() {
    }

    private void showTipDialog(){
        // The dialog is built once with the caller's name as title and made non-cancelable, so the
        // user has to choose join or refuse.
        if(null == tipDialog) {
            tipDialog = new CommonDialog(this)
                    .builder()
                    .setTitle(displayName);
            tipDialog.setCancelable(false);
        }
        // The message and both buttons are set again on every call, and both buttons finish the
        // activity after acting.
        tipDialog.setMessage(getString(R.string.conference))
                .setPositiveButton(getString(R.string.join), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.log("ConfTipActivity", "showTipDialog:onClick->PositiveButton! + mConference="+conference);
                        ConferenceManager.getInstance().joinConference(ConfTipActivity.this, remoteCode, displayName, conference, true);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.refuse), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.log("ConfTipActivity", "showTipDialog:onClick->NegativeButton! + mConference="+conference);
                        hangUp();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Ends the call CallManager reports as current or, if there is none, every call; nothing
     * happens when no core is available.
     */
    public void hangUp() {
        LogUtils.log("ConfTipActivity", "hangUp");
        LinphoneCore lc = CoreHolder.getLinphoneCore();
        LinphoneCall currentCall = CallManager.getInstance().getCurrentCall();
        if (lc != null) {
            if (currentCall != null) {
                lc.terminateCall(currentCall);
            } else {
                lc.terminateAllCalls();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("ConfTipActivity", "onCreate！");
        // The check keeps a second register call from being made for the same instance.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        configureWindow();
        readExtras();
        setContentView(R.layout.page_conf_tip_over_lock_screen);
        showTipDialog();
        TapGestureDetector.TapListener tapListener = new TapGestureDetector.TapListener() {
            @Override
            public void onSingleTap() {
                LogUtils.log("ConfTipActivity", "单击");
                // Single tap opens the group chat carrying the conference number and stops tap
                // detection before the activity finishes.
                GroupChatActivity.startWithMsg(ConfTipActivity.this, 2, remoteCode, displayName, conference, true, null);
                TapGestureDetector.getInstance().unregister(VanishApplication.getAppContext());
                finish();
            }

            @Override
            public void onDoubleTap() {
                LogUtils.log("ConfTipActivity", "双击");
            }

            @Override
            public void onTripleTap() {
                LogUtils.log("ConfTipActivity", "三连击");
            }
        };
        TapGestureDetector.getInstance().setTapListener(tapListener);
        // Registered with the application context and unregistered both on single tap and in
        // onDestroy.
        TapGestureDetector.getInstance().register(VanishApplication.getAppContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TapGestureDetector.getInstance().unregister(VanishApplication.getAppContext());
    }

    public void onEventMainThread(CallStateEvent event) {
        LogUtils.log("ConfTipActivity", "onEventMainThread->");
        // Only state 1 closes the prompt; events with any other state are ignored.
        if (1 == event.getState()) {
            this.finish();
        }
    }

}
