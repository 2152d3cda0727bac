/*
 * Keeps ConferenceManager in step with conference and call events posted on the default EventBus.
 * onCreate subscribes and initialises the manager with this service, and each start marks a
 * conference as existing when SessionConfig says the session is in one. Handlers pass group-list
 * refreshes and unread flags to the manager, clear the conference id on call state 1, and end the
 * conference when another call arrives during it. hangUp is shared by that path and by hang-up
 * events to end calls on the Linphone core.
 */
package com.nordevan.pellaro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.event.ConferenceGroupListRefreshEvent;
import com.nordevan.pellaro.event.CallStateEvent;
import com.nordevan.pellaro.event.call.EventOtherCallReceive;
import com.nordevan.pellaro.event.call.ConferenceEndEvent;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.event.ConferenceGroupAddUnreadMsgCountEvent;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.ypy.eventbus.EventBus;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 会议服务
 */

public class ConferenceService extends Service {

   private static final String LOG_TAG = "ConferenceService";

   @Override
   public void onCreate() {
       LogUtils.debug(LOG_TAG,"onCreate");
       super.onCreate();
       // 注册事件总线
       if(!EventBus.getDefault().isRegistered(this)){
           EventBus.getDefault().register(this);
       }
       // The manager gets this service as its context and runs again on every creation, so a
       // recreated service sets the manager up afresh.
       ConferenceManager.getInstance().init(this);
   }


   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
       // This only ever sets the flag to true; when SessionConfig reports no conference, the
       // manager's flag is left as it was.
       if (SessionConfig.isInConference(this)) {
           // 设置会议存在
           ConferenceManager.getInstance().setConferenceExist(true);
       }
       return super.onStartCommand(intent, flags, startId);
   }


   @Override
   public void onDestroy() {
       LogUtils.debug(LOG_TAG,"onDestroy");
       super.onDestroy();
       // 注销事件总线
       if(EventBus.getDefault().isRegistered(this)){
           EventBus.getDefault().unregister(this);
       }
   }

   @Override
   public IBinder onBind(Intent intent) {
       return null;
   }

    public void onEventMainThread(ConferenceGroupListRefreshEvent event) {
        LogUtils.debug(LOG_TAG,"EBConferenceGroupListRefresh");
        ConferenceManager.getInstance().updateGroupList(event.getGroups());
    }


    public void onEventMainThread(ConferenceGroupAddUnreadMsgCountEvent event) {
        LogUtils.debug(LOG_TAG,"EBConferenceGroupAddUnReadMsgCount");
        ConferenceManager.getInstance().setHasUnreadMsg(true);
    }

    public void onEventMainThread(EventOtherCallReceive event) {
        LogUtils.debug(LOG_TAG,"EBOtherCallReceive");
        // Order matters: the conference is left and calls are ended before the id is cleared to
        // null, and ConferenceEndEvent is posted last so its handlers see the cleared id.
        if(event.isReceived() && ConferenceManager.getInstance().isConferenceExist()){// 接收到新电话并且存在会议，那么结束电话
           ConferenceManager.getInstance().exitConference();

            hangUp();

            ConferenceManager.getInstance().setConferenceId(null);
            EventBus.getDefault().post(new ConferenceEndEvent()); // 通知会议已结束
        }
    }

    public void onEventMainThread(CallHangupEvent event) {
        LogUtils.debug(LOG_TAG,"EBCallServiceHandup");
        hangUp();
    }

    public void onEventMainThread(CallStateEvent event) {
        LogUtils.debug(LOG_TAG,"onEventMainThread->EBSelfConfCallState");
        // State 0 is ignored and state 1 sets the id to an empty string rather than the null used
        // on the other-call path; any other state changes nothing.
        int inviteState = event.getState();
        if(0 == inviteState){
            // 状态 0 不处理
        } else if(1 == inviteState){
            ConferenceManager.getInstance().setConferenceId("");
            return;
        }
    }


    /**
     * 主动启动服务
     * @param context
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, ConferenceService.class);
            context.startService(intent);
        } catch (Exception e) {
            // Any exception from building or starting the intent is logged at debug level and
            // swallowed, so callers never see a failure.
            LogUtils.debug(LOG_TAG, ExceptionUtils.getStackTraceString(e));
        }
    }


    /**
     * 挂断电话
     */
    private void hangUp() {
        LogUtils.debug(LOG_TAG, "handup");
        LinphoneCore lcore = CoreHolder.getLinphoneCore();
        // With no Linphone core nothing happens; otherwise only the current call is ended, falling
        // back to ending every call when none is current.
        if(null != lcore){
            LinphoneCall call = CallManager.getInstance().getCurrentCall();
            if (null != call) {
                lcore.terminateCall(call);
            } else {
                lcore.terminateAllCalls();
            }
        }
    }
}
