/*
 * Turns a calendar reminder broadcast into an alert. The broadcast is dropped unless the user is
 * logged in and the extras carry a non-empty "calendar" JSON string that Gson parses. Only events
 * owned by the current user go further. dealShowTime first fills in the display times; then
 * tablets get a call-style alert through CallNotifier, while other devices get a CalendarTipEvent
 * on the EventBus. Repeating events are finally added to CalendarEventCache.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.calendar.CalendarTipEvent;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.manager.CalendarEventCache;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.manager.CallNotifier;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述：接收日程通知
 */

public class CalendarReceiver extends BroadcastReceiver {
    private static final String TAG = "CalendarReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {


        LogUtils.info(TAG, "onReceive");
        if (!SessionConfig.isLoggedIn(context)) {
            LogUtils.info(TAG, "onReceive isLogin -> false");
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtils.info(TAG, " onReceive bundle->error");
            return;
        }
        String calendarjson = bundle.getString("calendar");
        //日程信息不能为空
        if (StringUtils.isEmpty(calendarjson)) {
            LogUtils.info(TAG, " onReceive Calendarjson ->error");
            return;
        }
        // A JSON literal null parses to null, which the next check catches.
        CalendarEventPojo calendarEventPojo = GsonHelper.getInstance().getGson().fromJson(calendarjson, CalendarEventPojo.class);
        if (calendarEventPojo == null) {
            LogUtils.info(TAG, " onReceive calendarEventPojo->error");
            return;
        }
        String ownerCode = calendarEventPojo.getOwner();
        //是自己创建的日程
        if (UserManager.getInstance().getSelfCode().equals(ownerCode)) {
            // Must run before either alert path, because both read the show times it writes into
            // the same object.
            dealShowTime(calendarEventPojo);
            //平板提示逻辑
            if (DeviceUtils.isTablet(context)) {
                CallNotifier.showCall(context, calendarEventPojo);
            }
            //手机提示逻辑
            else {
                EventBus.getDefault().post(new CalendarTipEvent(calendarEventPojo));
            }

            //日程是周期性则把日程添加进缓存
            if (CalendarEventCache.isRepeat(calendarEventPojo.getRepeats())) {
                // Only repeating events go into the cache; one-off events are shown and then not
                // kept.
                CalendarEventCache.getInstance().add(calendarEventPojo);
            }


        } else {
            LogUtils.info(TAG, "ownerCode selfcode Unlike");
        }

    }

    /**
     * 中转计算显示的开始时间，结束时间，避免生成的日程界面显示错误,
     */
    private void dealShowTime(CalendarEventPojo calendarEventPojo) {
        long startTime, endTime;
        // A repeating event uses its next occurrence as the start and keeps its original duration;
        // for example start 1000, end 1600 and next start 8200 give show times of 8200 and 8800. A
        // stored end of 0, or a negative duration, gives an end of 0.
        if (CalendarEventCache.isRepeat(calendarEventPojo.getRepeats())) {
            //该日程是周期性的
            //开始时间则使用StartTimeNext
            startTime = calendarEventPojo.getStartTimeNext();
            long diffenert = 0;
            //设置了结束时间
            if (calendarEventPojo.getEndTimeSecond() != 0) {
                //时间差
                diffenert = calendarEventPojo.getEndTimeSecond() - calendarEventPojo.getStartTimeSecond();
                //防止出现时间差为负数
                if (diffenert < 0) {
                    LogUtils.info(TAG, "dealShowTime diffenert->error");
                    endTime = 0;
                } else {
                    endTime = startTime + diffenert;
                }
            } else {
                endTime = 0;
            }

            LogUtils.info(TAG, "dealShowTime diffenert = " + diffenert + " startTime " + startTime);
        } else {
            //该日程是非周期性的
            //直接取实际的开始时间,结束时间
            startTime = calendarEventPojo.getStartTimeSecond();
            // One-off events keep their stored times as they are, including an end of 0.
            endTime = calendarEventPojo.getEndTimeSecond();
        }
        LogUtils.info(TAG, " dealShowTime startTime = " + startTime + " endtime = " + endTime);
        calendarEventPojo.setShowStartTime(startTime);
        calendarEventPojo.setShowEndTime(endTime);
    }
}
