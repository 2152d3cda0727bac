/*
 * Collects messages that still owe a read receipt in a map keyed by message id, saves that map as
 * JSON through SessionConfig after every change, and sends it as one batch after a delay. Each
 * enqueue adds an entry and arms a two-second send, and construction restores any saved map and
 * arms the same send. The delayed task, or a direct call to sendMarkReadMsgImmediately, hands a
 * snapshot of the map to BurnMsgPresenter and then drops the handler, so the next addition arms a
 * fresh send. Entries leave the map only when the batch is reported Delivered.
 */
package com.nordevan.pellaro.core;

import android.os.Handler;
import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

/**
 * 负责收集并且延迟批量发送已读回执
 */
public class MarkReadManager {
    private static MarkReadManager instance;

    /**
     * Lazy singleton guarded by the class lock; the first call runs the constructor, which reads
     * the saved collection and may arm a send.
     */
    public static final synchronized MarkReadManager getInstance() {
        if (instance == null) {
            instance = new MarkReadManager();
        }
        return instance;
    }

    /**
     * Pending receipts shared by additions, the send and the delivery callback, which removes
     * entries from this same map.
     */
    private MarkReadMsgCollection markReadMsgCollection;
    /**
     * Non-null while a send is armed and null when none is pending; it is created with the calling
     * thread's Looper, so the first scheduling call needs a thread that has one.
     */
    private Handler handler;

    private MarkReadManager() {
        initMarkReadMsgCollection();
    }


    /**
     * 延时发送已读回执
     */
    private void scheduleSendMarkRead(long delay) {
        // A send is armed only when none is pending, so later additions do not push the deadline
        // back: messages added at 0 s and 1.5 s both go out at 2 s.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        sendMarkReadMsgImmediately();
                    }
                }
            }, delay);
        }
    }

    /**
     * 添加已读消息
     */
    private void addMarkReadMsg(ChatMsg chatMsg) {
        // The id is the map key, so a message without one cannot be queued.
        if (chatMsg == null || TextUtils.isEmpty(chatMsg.getId())) {
            LogUtils.info("MarkReadManager", "addMarkReadMsg chatMsg is null or msgId is null");
            return;
        }
        LogUtils.info("MarkReadManager", "addMarkReadMsg chatMsgId->" + chatMsg.getId());
        // Messages with an empty scode are dropped, not queued.
        if (TextUtils.isEmpty(chatMsg.getScode())) {
            LogUtils.info("MarkReadManager", "addMarkReadMsg scode is null");
            return;
        }
        // Keying by id means enqueuing the same message twice replaces its entry instead of
        // sending two receipts.
        markReadMsgCollection.getMarkReadMsgMap().put(chatMsg.getId(), new MarkReadMsgCollection.MarkReadMsg(chatMsg.getScode(), chatMsg.getSname(), chatMsg.getGcode(), chatMsg.getId()));
        // The entry is saved before the send is armed, so it can be restored by
        // initMarkReadMsgCollection if the batch never goes out.
        saveMarkReadMsgToSp();
        scheduleSendMarkRead(2000L);
    }

    /**
     * 初始化待发送已读消息集合
     */
    private void initMarkReadMsgCollection() {
        LogUtils.info("MarkReadManager", "initMarkReadMsgCollection");
        String markReadMsgCollectionStr = SessionConfig.getMarkReadMsgCollection();
        LogUtils.info("MarkReadManager", "initMarkReadMsgCollection markReadMsgCollectionStr->" + markReadMsgCollectionStr);
        if (!TextUtils.isEmpty(markReadMsgCollectionStr)) {
            // Saved JSON may lack the map field; getMarkReadMsgMap then creates an empty map, and
            // the armed send returns early if nothing is pending.
            markReadMsgCollection = GsonHelper.getInstance().getGson().fromJson(markReadMsgCollectionStr, MarkReadMsgCollection.class);
            scheduleSendMarkRead(2000L);
        } else {
            LogUtils.info("MarkReadManager", "initMarkReadMsgCollection 本地固化已读消息为空");
            markReadMsgCollection = new MarkReadMsgCollection();
        }
    }

    /**
     * 保存已读消息集合到sp
     */
    private void saveMarkReadMsgToSp() {
        // The whole collection is written each time, including an empty map after every entry is
        // delivered, so the stored copy matches memory.
        String markReadMsgCollectionStr = GsonHelper.getInstance().getGson().toJson(markReadMsgCollection);
        LogUtils.info("MarkReadManager", "saveMarkReadMsgToSp str->" + markReadMsgCollectionStr);
        if (!TextUtils.isEmpty(markReadMsgCollectionStr)) {
            SessionConfig.saveMarkReadMsgCollection(markReadMsgCollectionStr);
        }
    }

    /**
     * 批量发送已读回执
     */
    private void sendMarkReadChatMsg() {
        Map<String, MarkReadMsgCollection.MarkReadMsg> markReadMsgMap = markReadMsgCollection.getMarkReadMsgMap();
        // With nothing pending no message is sent, and the caller still clears the handler.
        if (markReadMsgMap == null || markReadMsgMap.size() == 0) {
            LogUtils.info("MarkReadManager", "sendMarkReadChatMsg 已读消息为空，不用发送回执");
            return;
        }
        BurnMsgPresenter presenter = new BurnMsgPresenter(null);
        // The snapshot fixes which ids this batch covers: if A and B are sent and C is added
        // before delivery, Delivered removes A and B and leaves C pending.
        final Map<String, MarkReadMsgCollection.MarkReadMsg> tempCopyMap = new HashMap<>();
        tempCopyMap.putAll(markReadMsgMap);
        presenter.sendMarkReadMsg(tempCopyMap, 100, new LinphoneChatMessage.LinphoneChatMessageListener() {
            @Override
            public void onLinphoneChatMessageStateChanged(LinphoneChatMessage message, LinphoneChatMessage.State state) {
                if (message != null && message.getPeerAddress() != null) {
                    LogUtils.info("MarkReadManager", ("ChatMessageStateChanged state: " + state + "\nMessage received from " + message.getPeerAddress().asString()
                            + " : " + message.getText()));
                } else {
                    LogUtils.info("MarkReadManager", ("ChatMessageStateChanged state: " + state));
                }
                // 1 送达, 3 未送达, 2 其它
                int resultCode = 2;
                if (state == LinphoneChatMessage.State.Delivered) {
                    resultCode = 1;
                } else if (state == LinphoneChatMessage.State.NotDelivered) {
                    resultCode = 3;
                }
                if (resultCode == 1) {//发送成功需要将markReadMsgMap内的消息删除
                    for (Map.Entry<String, MarkReadMsgCollection.MarkReadMsg> entry : tempCopyMap.entrySet()) {
                        markReadMsgMap.remove(entry.getKey());
                    }
                    // The removals are saved right away so restored state will not resend
                    // delivered receipts.
                    saveMarkReadMsgToSp();
                }

            }

            @Override
            public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage message, LinphoneContent content,
                                                                  LinphoneBuffer buffer) {

            }

            @Override
            public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage message, LinphoneContent content,
                                                              int offset, int size, LinphoneBuffer bufferToFill) {
            }

            @Override
            public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage message, LinphoneContent content, int offset, int total) {

            }
        });
    }

    /**
     * 取消延迟发送
     */
    private void cancelScheduledSend() {
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler; nulling it
            // lets the next addition arm a new send.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 入队列需要发送回执的消息
     */
    public void enQueueMarkReadMsg(ChatMsg chatMsg) {
        LogUtils.info("MarkReadManager", "enQueueMarkReadMsg");
        addMarkReadMsg(chatMsg);
    }

    /**
     * 立即发送已收集回执消息
     */
    public void sendMarkReadMsgImmediately() {
        LogUtils.info("MarkReadManager", "sendMarkReadMsgImmediately");
        sendMarkReadChatMsg();
        // Clearing after the send also resets the handler when this runs from the delayed task, so
        // later additions schedule again.
        cancelScheduledSend();
    }

    /**
     * 存储待发送已读消息collect
     */
    public static class MarkReadMsgCollection implements Serializable {
        /**
         * Can be null after Gson restores a collection without this field, which is why the getter
         * creates it on demand.
         */
        private ConcurrentHashMap<String, MarkReadMsg> markReadMsgMap;

        public ConcurrentHashMap<String, MarkReadMsg> getMarkReadMsgMap() {
            if (markReadMsgMap == null) {
                markReadMsgMap = new ConcurrentHashMap<>();
            }
            return markReadMsgMap;
        }

        public void setMarkReadMsgMap(ConcurrentHashMap<String, MarkReadMsg> markReadMsgMap) {
            this.markReadMsgMap = markReadMsgMap;
        }


        public static class MarkReadMsg implements Serializable {
            String scode;
            String sname;
            String gcode;
            String messageId;


            /**
             * Copies the sender code, sender name, gcode and id from the read message so the batch
             * can be built without the original ChatMsg.
             */
            public MarkReadMsg(String scode, String sname, String gcode, String messageId) {
                this.scode = scode;
                this.sname = sname;
                this.gcode = gcode;
                this.messageId = messageId;
            }

            public String getGcode() {
                return gcode;
            }

            public String getMessageId() {
                return messageId;
            }

            public String getScode() {
                return scode;
            }

            public String getSname() {
                return sname;
            }

            public void setGcode(String gcode) {
                this.gcode = gcode;
            }

            public void setMessageId(String messageId) {
                this.messageId = messageId;
            }

            public void setScode(String scode) {
                this.scode = scode;
            }

            public void setSname(String sname) {
                this.sname = sname;
            }
        }
    }


}
