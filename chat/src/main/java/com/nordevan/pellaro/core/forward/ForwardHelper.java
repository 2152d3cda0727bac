package com.nordevan.pellaro.core.forward;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.core.entity.BaseChatMsg;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.db.tableEnity.ChatMsg_;
import com.nordevan.pellaro.event.CancelSelectModeEvent;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Forwards a message, or shares text / a file from another app, to the receivers picked on the forward screen: each
 * gets a chat message from this account (kept in its chat history and sent over SIP, like a typed one).
 */
public class ForwardHelper {

    private static final String TAG = "ForwardHelper";

    /** Content types. */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_FILE = 6;

    private static final List<Object> sReceivers = new ArrayList<Object>();
    /** The further messages of a multi-select forward: each receiver gets them after the forward message. */
    private static final List<ChatMsg_> sMoreMsgs = new ArrayList<ChatMsg_>();

    private ForwardHelper() {
    }

    /** The receivers picked on the forward screen. */
    public static synchronized void updateReceivers(Activity activity, List<Object> receivers) {
        sReceivers.clear();
        if (receivers != null) {
            sReceivers.addAll(receivers);
        }
    }

    private static synchronized List<Object> receivers() {
        return new ArrayList<Object>(sReceivers);
    }

    /** The further messages of a multi-select forward (null: none). */
    public static synchronized void setMoreMsgs(List<? extends ChatMsg_> msgs) {
        sMoreMsgs.clear();
        if (msgs != null) {
            sMoreMsgs.addAll(msgs);
        }
    }

    private static synchronized List<ChatMsg_> moreMsgs() {
        return new ArrayList<ChatMsg_>(sMoreMsgs);
    }

    /**
     * The message waiting to be forwarded (set by the chat's "forward"), as content: its text, or its file / image /
     * video, or null.
     */
    public static ForwardContent getPendingContent() {
        return contentOf(UserManager.getInstance().getForwardChatMsg());
    }

    /**
     * A message to forward as content: its text, or its file / image / video / voice (the own copy, else the served
     * one with its address and key), or null.
     */
    private static ForwardContent contentOf(ChatMsg_ msg) {
        if (msg == null) {
            return null;
        }
        if (msg instanceof BaseChatMsg && ((BaseChatMsg) msg).getBody() != null) {
            BaseChatMsg.Body body = ((BaseChatMsg) msg).getBody();
            String type = body.getType();
            if ("mix".equals(type)) {
                return null;
            }
            boolean here = !TextUtils.isEmpty(body.getFilePath()) && new File(body.getFilePath()).exists();
            if (here || msg.getFileModel() != null) {
                ForwardContent content = new ForwardContent(here ? body.getFilePath() : body.getContent());
                content.setMsgType(ChatMsg.TYPE_IMG.equals(type) ? TYPE_IMAGE
                        : ChatMsg.TYPE_MOV.equals(type) ? TYPE_VIDEO
                        : ChatMsg.TYPE_AUDIO.equals(type) ? TYPE_VOICE : TYPE_FILE);
                content.setDuration(body.getDuration());
                content.setServed(here ? null : msg.getFileModel());
                return content;
            }
            if (!TextUtils.isEmpty(body.getContent())) {
                return new ForwardContent(body.getContent());
            }
        }
        String text = msg.getMsgContent();
        return TextUtils.isEmpty(text) ? null : new ForwardContent(text);
    }

    /** Forwards a whole message (a mixed one) to each receiver, its body as it is. */
    public static void sendChatMsg(Activity activity, boolean burn, BaseChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getBody() == null) {
            return;
        }
        String text = chatMsg.getBody().getContent();
        if (TextUtils.isEmpty(text)) {
            text = chatMsg.getMsgContent();
        }
        send(activity, TYPE_TEXT, burn, new ForwardContent(text));
    }

    /**
     * Sends the content, then the further messages of a multi-select forward, to each picked receiver (through the
     * chat's own sender, as if typed there), then closes the screen.
     *
     * @param msgType TYPE_TEXT, TYPE_IMAGE, TYPE_VIDEO, TYPE_VOICE or TYPE_FILE
     * @param burn    burn after reading
     */
    public static void send(final Activity activity, int msgType, final boolean burn, final ForwardContent content) {
        final List<Object> receivers = receivers();
        if (content == null || receivers.isEmpty()) {
            LogUtils.e(TAG, "send: nothing to send or nobody picked");
            return;
        }
        content.setMsgType(msgType);
        List<ForwardContent> contents = new ArrayList<ForwardContent>();
        contents.add(content);
        for (ChatMsg_ more : moreMsgs()) {
            ForwardContent next = contentOf(more);
            if (next != null) {
                contents.add(next);
            }
        }
        BurnMsgPresenter sender = new BurnMsgPresenter((Object) null);
        int burnFlag = burn ? 1 : 0;
        for (Object receiver : receivers) {
            String code = ContactSelectManager.codeOf(receiver);
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            String name = ContactSelectManager.nameOf(receiver);
            String groupCode = ContactSelectManager.isGroup(receiver) ? code : null;
            for (ForwardContent c : contents) {
                if (c.getMsgType() == TYPE_TEXT) {
                    sender.sendTxtMsg(code, name, groupCode, burnFlag, 0, c.getText(), true, false);
                } else if (c.getServed() != null) {
                    String type = c.getMsgType() == TYPE_IMAGE ? ChatMsg.TYPE_IMG
                            : c.getMsgType() == TYPE_VIDEO ? ChatMsg.TYPE_MOV
                            : c.getMsgType() == TYPE_VOICE ? ChatMsg.TYPE_AUDIO : ChatMsg.TYPE_FILE;
                    sender.sendServedMsg(code, name, groupCode, burnFlag, 0, type, c.getServed(), c.getDuration(), null);
                } else if (c.getMsgType() == TYPE_VIDEO) {
                    // the length in ms, as the chat's own video send gives it
                    sender.sendSmallVideoMsg(code, name, groupCode, burnFlag, 0, c.getFilePath(), null,
                            c.getDuration() * 1000, true, false);
                } else if (c.getMsgType() == TYPE_VOICE) {
                    sender.sendAudioMsg(code, name, groupCode, burnFlag, 0, c.getFilePath(), c.getDuration(), true);
                } else if (c.getMsgType() == TYPE_IMAGE) {
                    sender.sendImgMsg(code, name, groupCode, burnFlag, 0, c.getFilePath(), 0, true, true);
                } else {
                    sender.sendFileMsg(code, name, groupCode, burnFlag, 0, c.getFilePath(), true);
                }
            }
        }
        finished(activity);
    }

    private static void finished(Activity activity) {
        UserManager.getInstance().setForwardChatMsg(null);
        setMoreMsgs(null);
        ContactSelectManager.getInstance().clearSelection();
        // the chat the messages were picked in (select mode) leaves select mode
        EventBus.getDefault().post(new CancelSelectModeEvent());
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.sent, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /** What is forwarded: a text, or the path of a file / image / video, or a served one (its address and key). */
    public static class ForwardContent {

        private int msgType = TYPE_TEXT;
        private String text;
        private String filePath;
        /** A video's or voice's length in seconds. */
        private int duration;
        private ChatMsg_.FileModel served;

        /** A text, or the path of an existing file (then of type TYPE_FILE). */
        public ForwardContent(String textOrPath) {
            if (textOrPath != null && textOrPath.startsWith("/") && new File(textOrPath).exists()) {
                filePath = textOrPath;
                msgType = TYPE_FILE;
            } else {
                text = textOrPath;
            }
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public ChatMsg_.FileModel getServed() {
            return served;
        }

        public void setServed(ChatMsg_.FileModel served) {
            this.served = served;
        }
    }
}
