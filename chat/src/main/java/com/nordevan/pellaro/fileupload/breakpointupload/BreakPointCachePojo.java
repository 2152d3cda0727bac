/*
 * Serializable holder for the message-id to MessageInfo map that BreakPointCache stores; the fixed
 * serialVersionUID lets copies cached earlier still deserialize.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @类描述:断点上传缓存pojo类
 */
public class BreakPointCachePojo implements Serializable {
    private static final long serialVersionUID = 6598748118220919056L;


    Map<String, MessageInfo> mMessageTaskList;


    public Map<String, MessageInfo> getmMessageTaskList() {
        return mMessageTaskList;
    }

    public void setmMessageTaskList(Map<String, MessageInfo> mMessageTaskList) {
        this.mMessageTaskList = mMessageTaskList;
    }


    public void removeMessageInfo(String msgId) {
        if (mMessageTaskList == null) {
            return;
        }
        mMessageTaskList.remove(msgId);
    }

    /**
     * Creates the map on first save, so a pojo restored with a null map still accepts entries; an
     * existing id is overwritten.
     */
    public void saveMessageInfo(String messageId, MessageInfo messageInfo) {
        if (mMessageTaskList == null) {
            mMessageTaskList = new HashMap<>();
        }
        mMessageTaskList.put(messageId, messageInfo);
    }

}
