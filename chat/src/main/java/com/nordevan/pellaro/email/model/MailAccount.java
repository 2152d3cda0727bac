/*
 * Holds the settings and counters of one mail account: login name and password, the incoming and
 * outgoing server values, the signature choice, fetch time, unread count and encryption choices.
 * copyData overwrites every field from another instance. getSignature builds a default text from
 * resources while the default flag is on. isEmailValidate checks only that a name and a password
 * are present. toString masks the password so its value never appears in the output.
 */
package com.nordevan.pellaro.email.model;

import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.presenter.ResourceStrings;

import java.io.Serializable;

/**
 * Account settings for one mailbox. The incoming (fetcher) and outgoing (sender) servers are
 * configured separately. Ports are kept as strings, and SSL is kept as an int.
 */
public class MailAccount implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored accounts readable after compatible field changes.
     */
    private static final long serialVersionUID = 4696112269844366137L;
    private long id = 0;
    private String userName = "";
    private String password = "";
    private String fetcherServerHost = "";
    private String fetcherServerPort = "";
    /**
     * SSL is stored as an int; the meaning of its values is left to the code that reads it.
     */
    private int fetcherServerSSL;
    private String senderServerHost = "";
    private String senderServerPort = "";
    private int senderServerSSL;
    /**
     * Starts as null and is only returned by getSignature once isSignatureDefault is false.
     */
    private String signature;
    private long lastFetchTime = 0;
    /**
     * This is true by default, so a new account shows the generated signature until it is turned
     * off.
     */
    private boolean isSignatureDefault = true;
    //是否使用短用户名认证
    private boolean authWithShortName = false;
    //是否点对点加密
    private boolean P2PEncrypt = true;

    private int mailNewFetchCount;
    //发送过邮件无？
    private boolean isFirstSentEmail = true;
    //该邮箱的未读邮件数目
    private int unReadEmailCount = 0;
    //发送邮件如何加密
    private int encryptType = 0;
    //邮箱是否已经验证通过
    private boolean isValidatePassed;

    /**
     * Sentinel value returned by getEmailType.
     */
    public static final int INVALID_TYPE = -1;

    /**
     * 从其他MailAccount中复制邮箱账户信息到自身
     */
    public void copyData(MailAccount mailAccount) {
        // The argument must be non-null, since its getters are called directly.
        id = mailAccount.getId();
        // Values are copied as they are, with no null check. A null userName or password from the
        // source makes isEmailValidate return false for this copy.
        userName = mailAccount.getUserName();
        password = mailAccount.getPassword();
        fetcherServerHost = mailAccount.getFetcherServerHost();
        fetcherServerPort = mailAccount.getFetcherServerPort();
        fetcherServerSSL = mailAccount.getFetcherServerSSL();
        senderServerHost = mailAccount.getSenderServerHost();
        senderServerPort = mailAccount.getSenderServerPort();
        senderServerSSL = mailAccount.getSenderServerSSL();
        // getSignature is used here rather than the source's field. When the source has the
        // default signature on, the formatted default text is what lands in signature.
        signature = mailAccount.getSignature();
        lastFetchTime = mailAccount.getLastFetchTime();
        // Copying the flag keeps the copy on the same signature mode as the source. With the flag
        // true, the copied text stays hidden until the flag is turned off.
        isSignatureDefault = mailAccount.isSignatureDefault();
        isFirstSentEmail = mailAccount.isFirstSentEmail();
        authWithShortName = mailAccount.isAuthWithShortName();
        mailNewFetchCount = mailAccount.getMailNewFetchCount();
        isFirstSentEmail = mailAccount.isFirstSentEmail;
        isValidatePassed = mailAccount.isValidatePassed();
        // The counters are copied along with the settings, so the copy starts from the source's
        // unread count and fetch count.
        unReadEmailCount = mailAccount.getUnReadEmailCount();
        P2PEncrypt = mailAccount.isP2PEncrypt();
        // No getter for encryptType exists in this class, so the field is read directly.
        encryptType = mailAccount.encryptType;
    }

    /**
     * 获取邮箱类型
     */
    public int getEmailType() {
        // TextUtils.isEmpty is true for both null and "", so either gives INVALID_TYPE.
        if (TextUtils.isEmpty(userName)) {
            return INVALID_TYPE;
        }
        // split drops trailing empty parts. "name@host" gives 2 parts. "name", "name@" and "a@b@c"
        // give 1, 1 and 3 parts, and each returns INVALID_TYPE.
        String[] userNames = userName.split("@");
        if (userNames.length != 2) {
            return INVALID_TYPE;
        }
        String mailName = userNames[1];
        return INVALID_TYPE;
    }

    public String getFetcherServerHost() {
        return fetcherServerHost;
    }

    public String getFetcherServerPort() {
        return fetcherServerPort;
    }

    public int getFetcherServerSSL() {
        return fetcherServerSSL;
    }

    public long getId() {
        return id;
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    public int getMailNewFetchCount() {
        return mailNewFetchCount;
    }

    public String getPassword() {
        return password;
    }

    public String getSenderServerHost() {
        return senderServerHost;
    }

    public String getSenderServerPort() {
        return senderServerPort;
    }

    public int getSenderServerSSL() {
        return senderServerSSL;
    }

    public String getSignature() {
        // While the default signature is on, the stored signature is ignored. The text is then
        // built from a format resource, with the app name as the first argument and userName as
        // the second, so it follows later changes to userName.
        if (isSignatureDefault) {
            return String.format(ResourceStrings.getString(R.string.signature_default), SessionConfig.getAppName(VanishApplication.getAppContext()), userName);
        }
        return signature;
    }

    public int getUnReadEmailCount() {
        return unReadEmailCount;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAuthWithShortName() {
        return authWithShortName;
    }

    /**
     * Only checks that userName and password are non-empty. It does not check the address format
     * or reach the server; that result is kept separately in isValidatePassed.
     */
    public boolean isEmailValidate() {
        if (TextUtils.isEmpty(userName)) {
            return false;
        } else if (TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }

    public boolean isFirstSentEmail() {
        return isFirstSentEmail;
    }

    public boolean isP2PEncrypt() {
        return P2PEncrypt;
    }

    public boolean isSignatureDefault() {
        return isSignatureDefault;
    }

    public boolean isValidatePassed() {
        return isValidatePassed;
    }

    public void setAuthWithShortName(boolean authWithShortName) {
        this.authWithShortName = authWithShortName;
    }

    public void setFetcherServerHost(String fetcherServerHost) {
        this.fetcherServerHost = fetcherServerHost;
    }

    public void setFetcherServerPort(String fetcherServerPort) {
        this.fetcherServerPort = fetcherServerPort;
    }

    public void setFetcherServerSSL(int fetcherServerSSL) {
        this.fetcherServerSSL = fetcherServerSSL;
    }

    public void setFirstSentEmail(boolean firstSentEmail) {
        isFirstSentEmail = firstSentEmail;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastFetchTime(long lastFetchTime) {
        this.lastFetchTime = lastFetchTime;
    }

    public void setMailNewFetchCount(int mailNewFetchCount) {
        this.mailNewFetchCount = mailNewFetchCount;
    }

    public void setP2PEncrypt(boolean encrypt) {
        P2PEncrypt = encrypt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSenderServerHost(String senderServerHost) {
        this.senderServerHost = senderServerHost;
    }

    public void setSenderServerPort(String senderServerPort) {
        this.senderServerPort = senderServerPort;
    }

    public void setSenderServerSSL(int senderServerSSL) {
        this.senderServerSSL = senderServerSSL;
    }

    /**
     * While isSignatureDefault is true, a value set here is stored but not returned by
     * getSignature.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Setting false makes getSignature return the stored signature, which is null if setSignature
     * was never called.
     */
    public void setSignatureDefault(boolean signatureDefault) {
        isSignatureDefault = signatureDefault;
    }

    public void setUnReadEmailCount(int unReadEmailCount) {
        this.unReadEmailCount = unReadEmailCount;
    }

    /**
     * The default signature reads userName each time it is built, so a new name shows up in the
     * next getSignature call. The new name is also used for the emptiness check in
     * isEmailValidate.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * This flag is separate from isEmailValidate and is only changed through this setter or
     * copyData.
     */
    public void setValidatePassed(boolean validatePassed) {
        isValidatePassed = validatePassed;
    }

    @Override
    public String toString() {
        // A null or empty password prints as '' and any other value as '****'. The signature field
        // is printed directly, not through getSignature, so it can show null while the default
        // signature is on.
        return "MailAccount{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", password='" + (TextUtils.isEmpty(password) ? "" : "****") + '\'' +
                ", fetcherServerHost='" + fetcherServerHost + '\'' +
                ", fetcherServerPort='" + fetcherServerPort + '\'' +
                ", fetcherServerSSL=" + fetcherServerSSL +
                ", senderServerHost='" + senderServerHost + '\'' +
                ", senderServerPort='" + senderServerPort + '\'' +
                ", senderServerSSL=" + senderServerSSL +
                ", signature='" + signature + '\'' +
                ", lastFetchTime=" + lastFetchTime +
                ", isSignatureDefault=" + isSignatureDefault +
                ", authWithShortName=" + authWithShortName +
                ", P2PEncrypt=" + P2PEncrypt +
                ", mailNewFetchCount=" + mailNewFetchCount +
                ", isFirstSentEmail=" + isFirstSentEmail +
                ", unReadEmailCount=" + unReadEmailCount +
                ", encryptType=" + encryptType +
                ", isValidatePassed=" + isValidatePassed +
                '}';
    }
}
