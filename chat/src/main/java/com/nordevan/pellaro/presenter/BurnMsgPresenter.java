package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.chat.callback.ChatRoomStatusCallback;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.MarkReadManager;
import com.nordevan.pellaro.core.entity.BaseChatMsg;
import com.nordevan.pellaro.core.forward.ForwardHelper;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.db.tableEnity.ChatMsg_;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.fileupload.ChatMessage;
import com.nordevan.pellaro.fileupload.breakpointupload.BreakUploadTaskManager;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.EncryptFileListInterface;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.OnFileUploadListener;
import com.nordevan.pellaro.manager.EncryptManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.callback.GroupCallback;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.utils.ClipboardUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TimeUtil;
import com.nordevan.pellaro.utils.ToastUtils;
import com.ypy.eventbus.EventBus;

import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends chat messages: builds the ChatMsg, stores it in the local database (so the chat shows it
 * at once; a file, image or voice message only once its block upload has finished), and sends it
 * as a SIP MESSAGE (the ChatMsg as JSON) to the peer or the group; the
 * delivery state updates the stored message. Also the message actions of the chat screen
 * (copy, delete, withdraw, forward, share, archive) and control messages (read receipts, typing,
 * meeting mute state).
 */
public class BurnMsgPresenter {

    private static final String TAG = "BurnMsgPresenter";

    /** Send states of a stored message: ChatMsg's, which the chat's rows read. */
    public static final int SEND_STATE_SENDING = ChatMsg.SEND_STATE_ING;
    public static final int SEND_STATE_SUCCESS = ChatMsg.SEND_STATE_SUCC;
    public static final int SEND_STATE_FAILED = ChatMsg.SEND_STATE_FAIL;

    /** What the chat screen hears back. */
    public interface ChatMsgPresenterCallback {
        /** resTxt -1: no toast. */
        void showToastRes(int resTxt);

        void onArchiveSuccess();

        void onArchiveFail();
    }

    /** The content of a broadcast message (type and text / file). */
    public static class MessageBody {
        private String type;
        private String content;
        private String filePath;
        private int duration;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int seconds) {
            this.duration = seconds;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    /** Collects the results of a send to several receivers; onSent once all answered. */
    public static class SendCallback {
        private final int total;
        private final List<String> success = new ArrayList<>();
        private final List<String> failed = new ArrayList<>();

        public SendCallback(int total) {
            this.total = total;
        }

        synchronized void result(String code, boolean ok) {
            if (ok) {
                success.add(code);
            } else {
                failed.add(code);
            }
            if (success.size() + failed.size() >= total) {
                onSent(new ArrayList<>(success), new ArrayList<>(failed));
                onAllFinished(new ArrayList<>(success), new ArrayList<>(failed));
            }
        }

        public void onSent(List<String> successSendUserCodeList, List<String> failedSendUserCodeList) {
        }

        public void onAllFinished(List<String> successList, List<String> failList) {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Object callback;
    private final Map<String, ChatMsg> sending = new HashMap<>();

    public BurnMsgPresenter(Object callback) {
        this.callback = callback;
    }

    public BurnMsgPresenter(GroupCallback callback) {
        this.callback = callback;
    }

    private Context ctx() {
        return VanishApplication.getAppContext();
    }

    private ChatMsgPresenterCallback chatCallback() {
        return callback instanceof ChatMsgPresenterCallback ? (ChatMsgPresenterCallback) callback : null;
    }

    private void toast(final int resId) {
        final ChatMsgPresenterCallback cb = chatCallback();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.showToastRes(resId);
                } else if (resId > 0) {
                    ToastUtils.show(resId);
                }
            }
        });
    }

    // ------------------------------------------------------------ checks

    /** A usable chat id (user code or group code). */
    public static boolean isValidCode(boolean isGroup, String code) {
        return !TextUtils.isEmpty(code) && !"null".equals(code);
    }

    /** Sending is possible: a valid target and a logged-in user. */
    public static boolean canSend(boolean isGroup, String code) {
        return isValidCode(isGroup, code) && SessionConfig.isLoggedIn(VanishApplication.getAppContext());
    }

    /** A new image file path in the given folder (thumb: for a preview picture). */
    public static String createImagePath(String dir, boolean thumb) {
        File d = new File(dir == null ? FileUtils.getCacheDir(null).getAbsolutePath() : dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return new File(d, (thumb ? "thumb_" : "img_") + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    // ------------------------------------------------------------ building

    private ChatMsg build(String remoteCode, String remoteName, String groupCode, String type, int burn, int level) {
        ChatMsg msg = new ChatMsg();
        msg.setId(UUID.randomUUID().toString().replace("-", ""));
        long now = System.currentTimeMillis();
        msg.setTime(now);
        msg.setTimeval(String.valueOf(now));
        msg.setType(type);
        Context c = ctx();
        msg.setScode(SessionConfig.getUserCode(c));
        msg.setSname(SessionConfig.getUserName(c));
        msg.setUa(ChatMsg.USERAGENT_ANDROID);
        if (!TextUtils.isEmpty(groupCode)) {
            msg.setGcode(groupCode);
            msg.setGname(remoteName);
        } else {
            msg.setRcode(remoteCode);
            msg.setRname(remoteName);
        }
        ChatMsg.Body body = new ChatMsg.Body();
        body.setType(type);
        body.setBurn(burn);
        body.setLevel(level);
        if (burn == ChatMsg.BURN_YES && !TextUtils.isEmpty(groupCode)) {
            // who of the group has read it (the sender's read list; read receipts mark them)
            List<ChatMsg.Body.BurnRead> reads = new ArrayList<>();
            for (GroupUserRelate member : DatabaseManager.getDao(GroupUserRelateDao.class).queryByRemoteCode(groupCode)) {
                if (!TextUtils.isEmpty(member.getCode()) && !member.getCode().equals(msg.getScode())) {
                    ChatMsg.Body.BurnRead read = new ChatMsg.Body.BurnRead();
                    read.setCode(member.getCode());
                    member.setEnsureMemoName();
                    read.setName(member.getMemoName());
                    reads.add(read);
                }
            }
            body.setBurnReadList(reads);
        }
        msg.setBody(body);
        return msg;
    }

    private static String sipAddress(String code) {
        String server = ApiUrls.getSipServer();
        String host = server == null ? "" : server.replaceFirst("^sips?:", "").replaceFirst("^[a-z]+://", "");
        String domain = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        return "sip:" + code + "@" + domain;
    }

    private void store(ChatMsg msg, int sendState, boolean update) {
        ChatMsgBiz biz = DatabaseManager.getBiz(ChatMsgBiz.class);
        if (biz == null) {
            return;
        }
        boolean troop = ChatMsg.isTroopMsg(msg);
        String remote = troop ? msg.getGcode() : msg.getRcode();
        msg.setSendState(sendState);
        if (update) {
            biz.updateChatMsg(troop, remote, msg, false, sendState);
        } else {
            biz.saveMsg(troop, remote, msg, true, false);
        }
    }

    /** Sends an already built message over SIP; stored first unless it is a control message. */
    private void dispatch(final ChatMsg msg, final boolean persist, final SendCallback sendCallback) {
        dispatch(msg, persist, sendCallback, null);
    }

    /** As dispatch; extra (may be null) also hears the sent message's state changes. */
    private void dispatch(final ChatMsg msg, final boolean persist, final SendCallback sendCallback,
                          final LinphoneChatMessage.LinphoneChatMessageListener extra) {
        final String target = ChatMsg.isTroopMsg(msg) ? msg.getGcode() : msg.getRcode();
        if (persist) {
            store(msg, SEND_STATE_SENDING, false);
            EventBus.getDefault().post(new ChatMsgUpdateEvent(target, 1, msg));
        }
        LinphoneCore core = CoreHolder.getCore();
        if (core == null || !isValidCode(false, target)) {
            LogUtils.w(TAG, "dispatch: no SIP core or target");
            if (extra != null) {
                extra.onLinphoneChatMessageStateChanged(null, LinphoneChatMessage.State.NotDelivered);
            }
            finish(msg, persist, false, sendCallback, target);
            return;
        }
        LinphoneChatRoom room = core.getOrCreateChatRoom(sipAddress(target));
        // the sender's own copy of a file stays off the wire (the receiver downloads the served one)
        String localPath = msg.getBody() == null ? null : msg.getBody().getFilePath();
        if (localPath != null) {
            msg.getBody().setFilePath(null);
        }
        String wire = GsonHelper.getInstance().toJson(msg);
        if (localPath != null) {
            msg.getBody().setFilePath(localPath);
        }
        LinphoneChatMessage message = room.createLinphoneChatMessage(wire);
        message.addCustomHeader("msg_type", msg.getType());
        message.setListener(new LinphoneChatMessage.LinphoneChatMessageListener() {
            @Override
            public void onLinphoneChatMessageStateChanged(LinphoneChatMessage m, LinphoneChatMessage.State state) {
                if (extra != null) {
                    extra.onLinphoneChatMessageStateChanged(m, state);
                }
                if (state == LinphoneChatMessage.State.Delivered) {
                    finish(msg, persist, true, sendCallback, target);
                } else if (state == LinphoneChatMessage.State.NotDelivered) {
                    finish(msg, persist, false, sendCallback, target);
                }
            }

            @Override
            public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage m, org.linphone.core.LinphoneContent c, org.linphone.core.LinphoneBuffer b) {
            }

            @Override
            public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage m, org.linphone.core.LinphoneContent c, int offset, int size, org.linphone.core.LinphoneBuffer b) {
            }

            @Override
            public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage m, org.linphone.core.LinphoneContent c, int offset, int total) {
            }
        });
        synchronized (sending) {
            sending.put(msg.getId(), msg);
        }
        room.sendChatMessage(message);
    }

    private void finish(ChatMsg msg, boolean persist, boolean ok, SendCallback sendCallback, String target) {
        synchronized (sending) {
            sending.remove(msg.getId());
        }
        if (persist) {
            store(msg, ok ? SEND_STATE_SUCCESS : SEND_STATE_FAILED, true);
            EventBus.getDefault().post(new ChatMsgUpdateEvent(target, 2, msg));
        }
        if (sendCallback != null) {
            sendCallback.result(target, ok);
        }
    }

    private ChatMsg text(String remoteCode, String remoteName, String groupCode, String type, int burn, int level, String content) {
        ChatMsg msg = build(remoteCode, remoteName, groupCode, type, burn, level);
        msg.setContent(content);
        msg.getBody().setContent(content);
        return msg;
    }

    private ChatMsg file(String remoteCode, String remoteName, String groupCode, String type, int burn, int level, String path) {
        ChatMsg msg = build(remoteCode, remoteName, groupCode, type, burn, level);
        msg.setContent(path);
        msg.setFname(path == null ? null : new File(path).getName());
        // the body carries the name and size that the rows of both sides show
        msg.getBody().setFname(msg.getFname());
        msg.getBody().setOriginfilesize(path == null ? 0 : new File(path).length());
        // the body carries the sender's own copy (the message menu adds it to the stickers)
        msg.getBody().setFilePath(path);
        return msg;
    }

    /**
     * Sends the message once its file is on the file server: encrypted with a new message key, up block by block
     * (BreakUploadTaskManager); the message then carries the served url as content, the key and ktype "content" 1,
     * as the receiver downloads and decrypts it.
     */
    private void uploadAndDispatch(final ChatMsg msg, final String path) {
        uploadAndDispatch(Collections.singletonList(msg), path, null);
    }

    /** As above, one upload for the same file sent to several chats (a mass send); sendCallback (may be null) hears each. */
    private void uploadAndDispatch(final List<ChatMsg> msgs, final String path, final SendCallback sendCallback) {
        final ChatMsg msg = msgs.get(0);
        // the blocks kept for a message whose upload got its ids are resumed as first encrypted (BreakUploadTaskManager):
        // its resend keeps their key, held in key_list (key stays empty until served, so resendMsg uploads it again)
        if (TextUtils.isEmpty(msg.getKey_list())) {
            msg.setKey_list(UUID.randomUUID().toString().replace("-", ""));
        }
        final String key = msg.getKey_list();
        BreakUploadTaskManager.getInstance().commitTask(msg, new EncryptFileListInterface() {
            @Override
            public List<EncryptManager.EncryptedFile> encryptFileList(ChatMessage chatMessage) {
                EncryptManager.EncryptedFile f = EncryptManager.encryptFile(path,
                        new File(FileUtils.getCacheDir(null), msg.getId() + ".enc").getAbsolutePath(), key, true);
                return f == null ? null : Collections.singletonList(f);
            }
        }, new OnFileUploadListener() {
            @Override
            public void onUploadResult(final boolean isSuccess, final List<String> keyList) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ChatMsg m : msgs) {
                            if (isSuccess && keyList != null && !keyList.isEmpty()) {
                                dispatchServed(m, keyList.get(0), key, sendCallback);
                            } else {
                                // a resend's row is listed as sending (resendMsg): redrawn as failed, not added
                                int type = m.getSendState() == SEND_STATE_SENDING ? 2 : 1;
                                store(m, SEND_STATE_FAILED, false);
                                EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(m), type, m));
                                if (sendCallback != null) {
                                    sendCallback.result(ChatMsg.getRemoteCode(m), false);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onStartUploadFile() {
            }
        });
    }

    /** Sends the message with its file's address on the file server and the key it is encrypted with (ktype 1). */
    private void dispatchServed(ChatMsg msg, String url, String key, SendCallback sendCallback) {
        Map<String, String> ktype = new HashMap<>();
        ktype.put("content", "1");
        msg.getBody().setKtype(ktype);
        msg.setKey(key);
        msg.setContent(url);
        msg.getBody().setContent(url);
        dispatch(msg, true, sendCallback);
    }

    // ------------------------------------------------------------ sending

    public void sendTxtMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String txt,
                           boolean encrypt, boolean atAll) {
        ChatMsg msg = text(remoteCode, remoteName, groupCode, ChatMsg.TYPE_TXT, burn, level, txt);
        if (!TextUtils.isEmpty(groupCode)) {
            // the members picked with "@" whom the text names: the receivers' apps mark the mention
            msg.setRemindcodes(com.nordevan.pellaro.cache.GroupMemberManager.takeAtMembers(txt));
        }
        dispatch(msg, true, null);
    }

    public void sendLongTxtMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String txt,
                               boolean encrypt) {
        ChatMsg msg = text(remoteCode, remoteName, groupCode, ChatMsg.TYPE_TXT, burn, level, txt);
        msg.setSubtype(ChatMsg.SUBTYPE_LONG_TXT);
        dispatch(msg, true, null);
    }

    public void sendImgMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String imagePath,
                           int sendMode, boolean original, boolean encrypt) {
        uploadAndDispatch(file(remoteCode, remoteName, groupCode, ChatMsg.TYPE_IMG, burn, level, imagePath), imagePath);
    }

    public void sendAudioMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String filePath,
                             int seconds, boolean encrypt) {
        ChatMsg msg = file(remoteCode, remoteName, groupCode, ChatMsg.TYPE_AUDIO, burn, level, filePath);
        if (msg.getBody() != null) {
            msg.getBody().setDuration(seconds);
        }
        uploadAndDispatch(msg, filePath);
    }

    public void sendFileMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String filePath,
                            boolean encrypt) {
        uploadAndDispatch(file(remoteCode, remoteName, groupCode, ChatMsg.TYPE_FILE, burn, level, filePath), filePath);
    }

    public void sendSmallVideoMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String videoPath,
                                  String imagePath, int duration, boolean encrypt, boolean deleteFile) {
        ChatMsg msg = file(remoteCode, remoteName, groupCode, ChatMsg.TYPE_MOV, burn, level, videoPath);
        if (msg.getBody() != null) {
            // the caller's length is in ms; the rows of both sides read the body's seconds
            msg.getBody().setDuration((int) TimeUtil.toSeconds(duration));
        }
        if (msg.getBody() != null) {
            msg.getBody().setPreviewimageurl(imagePath);
        }
        uploadAndDispatch(msg, videoPath);
    }

    /** Forwards a picture, video, file or voice already on the file server: its address and key go on as they came; sendCallback (may be null) hears whether it was delivered. */
    public void sendServedMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String type,
                              ChatMsg_.FileModel served, int seconds, SendCallback sendCallback) {
        ChatMsg msg = build(remoteCode, remoteName, groupCode, type, burn, level);
        msg.setFname(served.getFileName());
        msg.getBody().setFname(served.getFileName());
        msg.getBody().setOriginfilesize(served.getTotalSpace());
        msg.getBody().setDuration(seconds);
        dispatchServed(msg, served.getFileUrl(), served.getKey(), sendCallback);
    }

    /** Opens the picker of the person whose contact card goes into the chat (CommitPresenter sends it). */
    public void sendContactMsg(Context context, String remoteCode, String remoteName, String groupCode, int burn, int level) {
        android.os.Bundle room = new android.os.Bundle();
        room.putString("remote_code", remoteCode);
        room.putString("remote_name", remoteName);
        room.putString("group_code", groupCode);
        room.putInt("burn", burn);
        room.putInt("level", level);
        com.nordevan.pellaro.activity.SelectUserActivity.launch(context, room, CommitPresenter.FROM_CONTACT_CARD);
    }

    /** Shares the contact card of that person into the chat. */
    public void sendCardMsg(String remoteCode, String remoteName, String groupCode, int burn, int level, String code,
                            String userName) {
        Map<String, String> card = new HashMap<>();
        card.put("code", code);
        card.put("user_name", userName);
        ChatMsg msg = text(remoteCode, remoteName, groupCode, ChatMsg.TYPE_CONTACT, burn, level,
                GsonHelper.getInstance().toJson(card));
        msg.getBody().setAppData(card);
        dispatch(msg, true, null);
    }

    /** Tells the chat that a screenshot was taken (a tip to the receivers). */
    public void sendScreenShotMsg(String remoteCode, String remoteName, String groupCode, boolean notify, List<String> receivers) {
        ChatMsg msg = text(remoteCode, remoteName, groupCode, ChatMsg.TYPE_TIP, 0, 0, "screenshot");
        msg.setSubtype("screenshot");
        dispatch(msg, true, null);
    }

    /** A read-once message back to its sender after it burnt: its id, and its group (if any) as subtype. */
    public void sendBurnMsg(String remoteCode, String remoteName, String groupCode, String msgId, boolean notify) {
        ChatMsg msg = text(remoteCode, remoteName, null, ChatMsg.TYPE_BURNT, 0, 0, msgId);
        msg.setSubtype(groupCode);
        dispatch(msg, false, null);
    }

    public void resendMsg(String remoteCode, String remoteName, String groupCode, ChatMsg chatMsg, boolean encrypt) {
        if (chatMsg == null) {
            return;
        }
        chatMsg.setTime(System.currentTimeMillis());
        String path = chatMsg.getBody() == null ? null : chatMsg.getBody().getFilePath();
        if (path != null && TextUtils.isEmpty(chatMsg.getKey())) {
            // its file never reached the file server (the upload failed): up first, as the first send, the row
            // showing as sending meanwhile (no "!" to tap twice)
            store(chatMsg, SEND_STATE_SENDING, true);
            EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 2, chatMsg));
            uploadAndDispatch(chatMsg, path);
            return;
        }
        dispatch(chatMsg, true, null);
    }

    public void cancelSend(String msgId) {
        ChatMsg msg;
        synchronized (sending) {
            msg = sending.remove(msgId);
        }
        if (msg != null) {
            store(msg, SEND_STATE_FAILED, true);
        }
    }

    /** One message to several users (broadcast). */
    public void sendMessage(List<com.nordevan.pellaro.database.dao.domain.User> users, MessageBody body, int burn, int level,
                            SendCallback sendCallback, boolean encrypt) {
        if (users == null || body == null) {
            return;
        }
        List<ChatMsg> files = new ArrayList<>();
        for (com.nordevan.pellaro.database.dao.domain.User user : users) {
            String code = user.getCode();
            if (body.getFilePath() != null) {
                // a picture, file or voice: up to the file server once, then its served copy to each chat
                ChatMsg msg = file(code, user.getUsername(), user.isGroup() ? code : null, body.getType(), burn, level, body.getFilePath());
                msg.getBody().setDuration(body.getDuration());
                files.add(msg);
                continue;
            }
            ChatMsg msg = text(code, user.getUsername(), user.isGroup() ? code : null, "longtxt".equals(body.getType()) ? ChatMsg.TYPE_TXT : body.getType(),
                    burn, level, body.getContent());
            if ("longtxt".equals(body.getType())) {
                msg.setSubtype(ChatMsg.SUBTYPE_LONG_TXT);
            }
            dispatch(msg, true, sendCallback);
        }
        if (!files.isEmpty()) {
            uploadAndDispatch(files, body.getFilePath(), sendCallback);
        }
    }

    /**
     * Forwards a message given as its JSON form (a ChatMsg, e.g. the forward info a cloud upload
     * carries) to each target code; plain text is sent as a text message.
     */
    public void transmitMessages(String remoteCode, String remoteName, String forwardInfo, boolean encrypt,
                                 List<String> targets) {
        if (TextUtils.isEmpty(forwardInfo) || targets == null) {
            return;
        }
        ChatMsg source = null;
        try {
            source = GsonHelper.getInstance().fromJson(forwardInfo, ChatMsg.class);
        } catch (com.google.gson.JsonParseException e) {
            LogUtils.w(TAG, "transmitMessages: not a message: " + e);
        }
        for (String target : targets) {
            if (TextUtils.isEmpty(target)) {
                continue;
            }
            ChatMsg copy;
            if (source != null && source.getType() != null) {
                copy = build(target, remoteName, null, source.getType(), 0, 0);
                copy.setContent(source.getContent());
                copy.setFname(source.getFname());
                copy.setSubtype(source.getSubtype());
            } else {
                copy = text(target, remoteName, null, ChatMsg.TYPE_TXT, 0, 0, forwardInfo);
            }
            dispatch(copy, true, null);
        }
    }

    /** Sends copies of a message to each user (forward from the favourites). */
    public void forwardToUsers(List<com.nordevan.pellaro.database.dao.domain.User> users, ChatMsg source, boolean encrypt,
                               SendCallback sendCallback) {
        List<ChatMsg> list = new ArrayList<>();
        if (source != null) {
            list.add(source);
        }
        forwardToUsers(users, list, encrypt, sendCallback);
    }

    public void forwardToUsers(List<com.nordevan.pellaro.database.dao.domain.User> users, List<ChatMsg> sources,
                               boolean encrypt, SendCallback sendCallback) {
        if (users == null || sources == null) {
            return;
        }
        for (com.nordevan.pellaro.database.dao.domain.User user : users) {
            String groupCode = user.isGroup() ? user.getCode() : null;
            for (ChatMsg source : sources) {
                // a picture, video, file or voice goes on as the chat's forward sends it: its served address and key
                BaseChatMsg forward = forwardOf(source);
                if (forward.getFileModel() != null) {
                    sendServedMsg(user.getCode(), user.getUsername(), groupCode, 0, 0, source.getType(), forward.getFileModel(),
                            forward.getBody().getDuration(), sources.size() == 1 ? sendCallback : null);
                    continue;
                }
                ChatMsg copy = build(user.getCode(), user.getUsername(), groupCode, source.getType(), 0, 0);
                copy.setContent(source.getContent());
                copy.setFname(source.getFname());
                copy.setSubtype(source.getSubtype());
                // anything else with its body (its text, card, parts) and the key the body names
                if (source.getBody() != null) {
                    copy.setBody(source.getBody());
                }
                copy.setKey(source.getKey());
                dispatch(copy, true, sources.size() == 1 ? sendCallback : null);
            }
        }
    }

    /** Sends a document of the scanner to the own chat room. */
    public void send(Context context, String pageId, String filePath, String fileType) {
        String name = filePath == null ? pageId : new File(filePath).getName();
        sendFile(context, name, filePath, fileType);
    }

    /** Sends a message built elsewhere (calendar event, web app). */
    public static void sendChatMsg(Context context, ChatMsg chatMsg) {
        new BurnMsgPresenter(null).dispatch(chatMsg, true, null);
    }

    public void sendMsg(Context context, ChatMsg chatMsg) {
        dispatch(chatMsg, true, null);
    }

    /** Sends a file (document scans) to the own chat room. */
    public void sendFile(Context context, String fileName, String filePath, String fileType) {
        String self = SessionConfig.getUserCode(ctx());
        ChatMsg msg = file(self, SessionConfig.getUserName(ctx()), null, ChatMsg.TYPE_FILE, 0, 0, filePath);
        msg.setFname(fileName);
        uploadAndDispatch(msg, filePath);
    }

    // ------------------------------------------------------------ control messages

    public void sendComposeState(String remoteCode, String remoteName, int state) {
        dispatch(text(remoteCode, remoteName, null, ChatMsg.TYPE_COMPOSE, 0, 0, String.valueOf(state)), false, null);
    }

    /**
     * Sends read receipts: one "markread" SIP MESSAGE per sender of the read messages (and per
     * group), at most max ids each, to the sender's code. The content is
     * {"gcode": group id or "", "ids": [message ids]}. The listener hears Delivered once every
     * receipt message was delivered, NotDelivered as soon as one failed.
     */
    public void sendMarkReadMsg(Map<String, MarkReadManager.MarkReadMsgCollection.MarkReadMsg> marks, int max,
                                final LinphoneChatMessage.LinphoneChatMessageListener listener) {
        if (marks == null || marks.isEmpty()) {
            return;
        }
        Map<String, List<String>> bySender = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, MarkReadManager.MarkReadMsgCollection.MarkReadMsg> e : marks.entrySet()) {
            MarkReadManager.MarkReadMsgCollection.MarkReadMsg m = e.getValue();
            if (m == null || TextUtils.isEmpty(m.getScode())) {
                continue;
            }
            String id = !TextUtils.isEmpty(m.getMessageId()) ? m.getMessageId() : e.getKey();
            String key = m.getScode() + "\n" + (m.getGcode() == null ? "" : m.getGcode());
            List<String> ids = bySender.get(key);
            if (ids == null) {
                ids = new ArrayList<>();
                bySender.put(key, ids);
            }
            ids.add(id);
        }
        int chunk = max > 0 ? max : 100;
        final List<ChatMsg> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : bySender.entrySet()) {
            String[] parts = e.getKey().split("\n", -1);
            List<String> ids = e.getValue();
            for (int i = 0; i < ids.size(); i += chunk) {
                com.google.gson.JsonObject content = new com.google.gson.JsonObject();
                content.addProperty("gcode", parts.length > 1 ? parts[1] : "");
                com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
                for (String id : ids.subList(i, Math.min(ids.size(), i + chunk))) {
                    arr.add(id);
                }
                content.add("ids", arr);
                out.add(text(parts[0], null, null, ChatMsg.TYPE_MARK_READ, 0, 0, content.toString()));
            }
        }
        if (out.isEmpty()) {
            return;
        }
        final int[] pending = {out.size()};
        final boolean[] reported = {false};
        LinphoneChatMessage.LinphoneChatMessageListener aggregate = new LinphoneChatMessage.LinphoneChatMessageListener() {
            @Override
            public void onLinphoneChatMessageStateChanged(LinphoneChatMessage m, LinphoneChatMessage.State state) {
                if (listener == null) {
                    return;
                }
                synchronized (pending) {
                    if (reported[0]) {
                        return;
                    }
                    if (state == LinphoneChatMessage.State.NotDelivered) {
                        reported[0] = true;
                    } else if (state == LinphoneChatMessage.State.Delivered) {
                        if (--pending[0] > 0) {
                            return;
                        }
                        reported[0] = true;
                    } else {
                        return;
                    }
                }
                listener.onLinphoneChatMessageStateChanged(m, state);
            }

            @Override
            public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage m, org.linphone.core.LinphoneContent c, org.linphone.core.LinphoneBuffer b) {
            }

            @Override
            public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage m, org.linphone.core.LinphoneContent c, int offset, int size, org.linphone.core.LinphoneBuffer b) {
            }

            @Override
            public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage m, org.linphone.core.LinphoneContent c, int offset, int total) {
            }
        };
        for (ChatMsg msg : out) {
            dispatch(msg, false, null, aggregate);
        }
    }

    public void sendConfMuteState(String groupCode, String userCode, String muteState, boolean notify) {
        ChatMsg msg = text(null, null, groupCode, ChatMsg.TYPE_CONF_MUTE_STATE, 0, 0, muteState);
        msg.setSubtype(userCode);
        dispatch(msg, false, null);
    }

    public static void setMute(String confId, String userCode, String muteState, boolean notify) {
        new BurnMsgPresenter(null).sendConfMuteState(confId, userCode, muteState, notify);
    }

    /** Adds / reads nothing on the server: the statistics of an added friend go to the log. */
    public void reportAddFriend(String ip, String deviceId, String peerCode, String peerName, Object extra) {
        LogUtils.info(TAG, "reportAddFriend " + peerCode);
    }

    /** The chat's message mode, draft and unread count from the local database. */
    public void requestChatRoomStatus(final String chatId, final ChatRoomStatusCallback statusCallback) {
        if (statusCallback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.nordevan.pellaro.database.dao.domain.RecentMsg recent =
                        DatabaseManager.getBiz(com.nordevan.pellaro.database.biz.impl.GroupNameBiz.class).getRecentMsg(chatId);
                final String draft = recent == null ? null : recent.getDraft();
                final int unread = recent == null ? 0 : recent.getUnReadMsgCount();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        statusCallback.onRoomStatusResult(1);
                        statusCallback.onDraftResult(draft);
                        statusCallback.onUnreadNumResult(unread);
                    }
                });
            }
        }, "room-status").start();
    }

    // ------------------------------------------------------------ actions

    public void copyMsg(ChatMsg msg) {
        if (msg != null) {
            ClipboardUtils.copy(ctx(), msg.getContent());
            toast(R.string.copy_already);
        }
    }

    public void copyToClipboard(ChatMsg msg) {
        copyMsg(msg);
    }

    public void deleteMsg(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        ChatMsgBiz biz = DatabaseManager.getBiz(ChatMsgBiz.class);
        if (biz != null) {
            boolean troop = ChatMsg.isTroopMsg(msg);
            biz.deleteChatMsg(troop, ChatMsg.getRemoteCode(msg), msg.getId());
        }
        EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(msg), 3, msg));
    }

    public void deleteChatMsg(ChatMsg msg) {
        deleteMsg(msg);
    }

    public void deleteMsgs(Context context, List<ChatMsg> msgs) {
        if (msgs != null) {
            for (ChatMsg m : new ArrayList<>(msgs)) {
                deleteMsg(m);
            }
        }
        // the chat the messages were picked in (select mode) leaves select mode
        EventBus.getDefault().post(new com.nordevan.pellaro.event.CancelSelectModeEvent());
    }

    /** Withdraws an own message: the peer is told, and the local copy becomes a tip. */
    public void withdrawMsg(Context context, boolean isGroup, ChatMsg msg) {
        if (msg == null) {
            return;
        }
        String target = isGroup ? msg.getGcode() : msg.getRcode();
        ChatMsg notice = text(isGroup ? null : target, msg.getRname(), isGroup ? target : null, ChatMsg.TYPE_WITHDRAW, 0, 0, msg.getId());
        dispatch(notice, false, null);
        markWithdrawn(msg);
        store(msg, SEND_STATE_SUCCESS, true);
        EventBus.getDefault().post(new ChatMsgUpdateEvent(target, 4, msg));
    }

    /** A withdrawn message, own or received, keeps only the withdrawn note, in its content and its body (the row's). */
    public static void markWithdrawn(ChatMsg msg) {
        msg.setType(ChatMsg.TYPE_WITHDRAW);
        msg.setContent(VanishApplication.getAppContext().getString(R.string.message_has_withdrawed_group_tip));
        msg.getBody().setType(ChatMsg.TYPE_WITHDRAW);
        msg.getBody().setContent(msg.getContent());
    }

    /** Opens the forward picker with the message. */
    public void forwardMsg(Context context, ChatMsg msg) {
        if (context == null || msg == null) {
            return;
        }
        Intent intent = new Intent(context, com.nordevan.pellaro.activity.TranspontActivity.class);
        // a chat's forward (not a share): the picker counts the picked receivers against its limit
        intent.putExtra("group_type", com.nordevan.pellaro.db.tableEnity.RecentMsg.GROUP_TYPE_CHAT);
        UserManager.getInstance().setForwardChatMsg(forwardOf(msg));
        ForwardHelper.setMoreMsgs(null);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void forward(Context context, ChatMsg msg) {
        forwardMsg(context, msg);
    }

    /**
     * The message as the forward picker reads it: its type, its text, the own copy of its file, its length, and for a
     * picture, video, file or voice its served address, key, name and size (as the receiver fetches it).
     */
    private static BaseChatMsg forwardOf(ChatMsg msg) {
        BaseChatMsg forward = new BaseChatMsg();
        forward.setBody(new BaseChatMsg.Body());
        forward.getBody().setType(msg.getType());
        forward.getBody().setContent(msg.getBody() == null ? msg.getContent() : msg.getBody().getContent());
        forward.getBody().setFilePath(msg.getBody() == null ? null : msg.getBody().getFilePath());
        forward.getBody().setDuration(msg.getBody() == null ? 0 : msg.getBody().getDuration());
        if (msg.getBody() != null && !TextUtils.isEmpty(msg.getKey())
                && Arrays.asList(ChatMsg.TYPE_IMG, ChatMsg.TYPE_MOV, ChatMsg.TYPE_FILE, ChatMsg.TYPE_AUDIO).contains(msg.getType())) {
            ChatMsg_.FileModel served = new ChatMsg_.FileModel();
            served.setFileUrl(msg.getBody().getContent());
            served.setKey(msg.getKey());
            served.setFileName(msg.getBody().getFname());
            served.setTotalSpace(msg.getBody().getOriginfilesize());
            forward.setFileModel(served);
        }
        return forward;
    }

    /** Opens the forward picker with the first message; the others follow it to the same receivers. */
    public void forwardMsgs(Context context, List<ChatMsg> msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            forwardMsg(context, msgs.get(0));
            List<BaseChatMsg> more = new ArrayList<>();
            for (ChatMsg m : msgs.subList(1, msgs.size())) {
                more.add(forwardOf(m));
            }
            ForwardHelper.setMoreMsgs(more);
        }
    }

    /**
     * Offers the message to other apps: a picture, video or file whose file is on the phone as that file; else its
     * content as text (a file not here yet as its served url).
     */
    public void shareMsg(Context context, ChatMsg msg) {
        if (context == null || msg == null) {
            return;
        }
        String path = ChatMsg.getMsgLocalFilePath(msg);
        if (Arrays.asList(ChatMsg.TYPE_IMG, ChatMsg.TYPE_MOV, ChatMsg.TYPE_FILE).contains(msg.getType())
                && !TextUtils.isEmpty(path) && new File(path).isFile()) {
            shareFile(context, ChatMsg.getMsgFileName(msg), path, msg.getType());
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, msg.getContent());
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public void share(Context context, ChatMsg msg) {
        shareMsg(context, msg);
    }

    public void shareFile(Context context, String fileName, String filePath, String fileType) {
        if (context == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("*/*");
        send.putExtra(Intent.EXTRA_STREAM, com.nordevan.pellaro.utils.FileProviderUtil.getUriForFile(context, new File(filePath)));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Keeps the message in the favourites (archive) table. */
    public void archiveMsg(Context context, ChatMsg msg, ChatMsgPresenterCallback archiveCallback) {
        final ChatMsgPresenterCallback cb = archiveCallback != null ? archiveCallback : chatCallback();
        boolean ok = false;
        if (msg != null) {
            // A row of tb_archive (the favourites list reads it through ArchiveBiz).
            com.google.gson.JsonObject row = new com.google.gson.JsonObject();
            row.addProperty("type", msg.getType());
            row.addProperty("subtype", msg.getSubtype());
            long t = msg.getTime();
            row.addProperty("time", (int) (t > 100000000000L ? t / 1000 : t));
            row.addProperty("msg_id", msg.getId());
            row.addProperty("send_code", msg.getScode());
            row.addProperty("sname", msg.getSname());
            row.addProperty("content", msg.getContent());
            row.addProperty("file_name", msg.getFname());
            row.addProperty("gcode", msg.getGcode());
            row.addProperty("gname", msg.getGname());
            row.addProperty("json_content", GsonHelper.getInstance().toJson(msg));
            com.nordevan.pellaro.database.dao.domain.ArchiveChatMsg archive = GsonHelper.getInstance().getGson()
                    .fromJson(row, com.nordevan.pellaro.database.dao.domain.ArchiveChatMsg.class);
            com.nordevan.pellaro.database.biz.impl.ArchiveBiz biz =
                    DatabaseManager.getBiz(com.nordevan.pellaro.database.biz.impl.ArchiveBiz.class);
            if (biz != null) {
                biz.save(archive);
            } else {
                DatabaseManager.putValue("archive_" + msg.getId(), GsonHelper.getInstance().toJson(msg));
            }
            EventBus.getDefault().post(new com.nordevan.pellaro.event.EBArchiveReceive(msg, 1));
            ok = true;
        }
        final boolean success = ok;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (success) {
                    cb.onArchiveSuccess();
                } else {
                    cb.onArchiveFail();
                }
            }
        });
    }

    /** Shows the message's text translated (no translation service: the text itself). */
    public void translateMsg(Context context, ChatMsg msg) {
        if (msg != null && msg.getBody() != null) {
            msg.getBody().setTransResult(msg.getContent());
            msg.getBody().setShowTrans(true);
            EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(msg), 2, msg));
        }
    }

    public void release() {
        callback = null;
        synchronized (sending) {
            sending.clear();
        }
    }
}
