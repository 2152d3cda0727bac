package com.nordevan.pellaro.core;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.GsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Builds local chat messages: the calendar tip of the own chat room, shared calendar events,
 * and call records (a text message from the caller to the callee).
 */
public class CalendarChatMsgFactory {

    private static ChatMsg base(String type) {
        ChatMsg msg = new ChatMsg();
        msg.setId(UUID.randomUUID().toString().replace("-", ""));
        long now = System.currentTimeMillis();
        msg.setTime(now);
        msg.setTimeval(String.valueOf(now));
        msg.setType(type);
        return msg;
    }

    /** The tip shown once in the own chat room: calendar reminders arrive here. */
    public static ChatMsg create() {
        ChatMsg msg = base(ChatMsg.TYPE_TIP);
        String self = SessionConfig.getUserCode(VanishApplication.getAppContext());
        msg.setScode(self);
        msg.setSname(SessionConfig.getUserName(VanishApplication.getAppContext()));
        msg.setRcode(self);
        msg.setRname(msg.getSname());
        msg.setContent(VanishApplication.getAppContext().getString(com.nordevan.pellaro.R.string.calendar_self_chat_tip));
        setBody(msg, msg.getContent());
        return msg;
    }

    /** The room draws its rows from the body: it carries the message's type and the text the row shows. */
    private static void setBody(ChatMsg msg, String text) {
        ChatMsg.Body body = new ChatMsg.Body();
        body.setType(msg.getType());
        body.setContent(text);
        msg.setBody(body);
    }

    /** A message carrying a calendar event (its fields as JSON content). */
    public static ChatMsg createCalendarMsg(String chatId, String content, String to, int burnRead, int burnTime,
                                            int atFlag, long eventId, int allDay, int repeats, String title,
                                            long startTime, long endTime) {
        ChatMsg msg = base(ChatMsg.TYPE_CALENDAR);
        String self = SessionConfig.getUserCode(VanishApplication.getAppContext());
        msg.setScode(self);
        msg.setSname(SessionConfig.getUserName(VanishApplication.getAppContext()));
        msg.setRcode(TextUtils.isEmpty(to) ? chatId : to);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event_id", eventId);
        event.put("title", title);
        event.put("all_day", allDay);
        event.put("repeats", repeats);
        event.put("start_time", startTime);
        event.put("end_time", endTime);
        event.put("burn_read", burnRead);
        event.put("burn_time", burnTime);
        event.put("at", atFlag);
        if (content != null) {
            event.put("notes", content);
        }
        msg.setContent(GsonHelper.getInstance().toJson(event));
        // the row shows the event's title and start
        setBody(msg, title + "\n" + new SimpleDateFormat(allDay == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm",
                Locale.getDefault()).format(new Date(startTime * 1000L)));
        return msg;
    }

    /** A text message from one user to another (call records). */
    public static ChatMsg createChatMsg(String fromCode, String fromName, String toCode, String toName,
                                        String groupCode, String text) {
        ChatMsg msg = base(ChatMsg.TYPE_TXT);
        msg.setScode(fromCode);
        msg.setSname(fromName);
        msg.setRcode(toCode);
        msg.setRname(toName);
        if (!TextUtils.isEmpty(groupCode)) {
            msg.setGcode(groupCode);
        }
        msg.setContent(text);
        setBody(msg, text);
        return msg;
    }

    /** Same, marking the record of a call that went through a common (shared) address. */
    public static ChatMsg createChatMsg(String fromCode, String fromName, String toCode, String toName,
                                        String groupCode, String text, Boolean commonAddress) {
        ChatMsg msg = createChatMsg(fromCode, fromName, toCode, toName, groupCode, text);
        if (commonAddress != null && commonAddress) {
            msg.setSubtype("common_address");
        }
        return msg;
    }
}
