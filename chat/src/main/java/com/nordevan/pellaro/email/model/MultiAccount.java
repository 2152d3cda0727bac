/*
 * Keeps the signed-in mail accounts keyed by each account's user name in insertion order, plus the
 * key of the selected one. Accounts are added, removed or cleared by key. getSelectedAccount looks
 * up the selected key; if that finds nothing, it falls back to the first account, makes it
 * selected and writes the whole object through saveToCache. The map is recreated whenever it is
 * found null.
 */
package com.nordevan.pellaro.email.model;

import android.text.TextUtils;

import bolts.Task;

import com.nordevan.pellaro.cache.storage.CacheUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiAccount implements Serializable {
    private static final String TAG = "MultiAccount";

    //当前登录的账户地址
    private String mSelectedEmailAddress;

    //多账户信息
    private Map<String,MailAccount> mMailAccountMap = new LinkedHashMap<>();

    private static final long serialVersionUID = -436183114403723550L;

    /**
     * Re-adding an account with an existing user name replaces the value but keeps its original
     * position, because a LinkedHashMap keeps insertion order on re-put.
     */
    public void addMailAccountToMap(MailAccount mailAccount) {
        LogUtils.e(TAG, "addMailAccountToMap");
        if (mailAccount == null) {
            LogUtils.e(TAG, "addMailAccountToMap mailAccount is null>error!");
            return;
        }
        String emailAddress = mailAccount.getUserName();
        if(TextUtils.isEmpty(emailAddress)){
            LogUtils.e(TAG,"addMailAccountToMap emailAddress is null>error!");
            return;
        }
        getMailAccountMap().put(emailAddress, mailAccount);
    }

    public void cleanMailAccountMap(){
        LogUtils.e(TAG,"cleanMailAccountMap");
        getMailAccountMap().clear();
    }

    /**
     * Returns the raw Map type, so callers must cast values to MailAccount themselves.
     */
    public Map getMailAccountMap() {
        if (mMailAccountMap == null) {
            mMailAccountMap = new LinkedHashMap<>();
        }
        return mMailAccountMap;
    }

    /**
     * Returns null when no accounts exist. A missing or stale selection falls back to the first
     * entry in insertion order, e.g. accounts a then b with selection c return a, and a becomes
     * the selection.
     */
    public MailAccount getSelectedAccount() {
        LogUtils.e(TAG,"getSelectedAccount");
        Map mailAccountMap = getMailAccountMap();
        boolean colIsNotEmpty = ListUtils.isNotEmpty(mailAccountMap);
        if (!colIsNotEmpty) {
            LogUtils.e(TAG, "getSelectedAccount mailAccountMap is null>error!");
            return null;
        }
        MailAccount mailAccount = (MailAccount) mailAccountMap.get(mSelectedEmailAddress);
        if (mailAccount == null) {
            LogUtils.e(TAG, "getSelectedAccount mailAccount is null>error!");
            //找不到对应的用户，取其中一个邮件地址
            Iterator iterator = mailAccountMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                mailAccount = (MailAccount) entry.getValue();
                break;
            }
            setCurrentLoginAccountAddress(mailAccount.getUserName());
            // Saved right away so the cached copy holds the new selection.
            saveToCache();
        }
        return mailAccount;
    }

    public String getSelectedAccountKey(){
        LogUtils.e(TAG,"getSelectedAccountKey");
        return mSelectedEmailAddress;
    }

    /**
     * Does not touch the selection; if the selected account is removed, the next
     * getSelectedAccount falls back to the first remaining one.
     */
    public void removeMailAccountFromMap(String emailAddress){
        LogUtils.e(TAG,"removeMailAccountFromMap");
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.e(TAG, "removeMailAccountFromMap emailAddress is null>error!");
            return;
        }
        getMailAccountMap().remove(emailAddress);
    }


    public void saveToCache() {
        // Returns at once and saves on the bolts background executor, so the save sees this object
        // as it is when the task runs.
        Task.call(() -> {
            CacheUtils.save(MultiAccount.this);
            return null;
        }, Task.BACKGROUND_EXECUTOR);
    }



    /**
     * 设置当前登录的邮箱地址
     * @param emailAddress 邮箱地址
     */
    public void setCurrentLoginAccountAddress(String emailAddress){
        LogUtils.e(TAG,"setSelectedAccountAddress emailAddress=" + emailAddress);
        // Only sets the key; it does not save to cache or check that the address is in the map.
        this.mSelectedEmailAddress = emailAddress;
    }
}
