/*
 * Holds the server settings for one mailbox, with defaults set at construction: empty hosts,
 * incoming port "993", outgoing port "465", both SSL modes set to MailConfig.SslMode.DEFAULT_SSL,
 * short-name login off and P2PEncrypt on. Ports are kept as strings, and no setter validates or
 * parses its input, so an empty, null or non-numeric value is stored as given.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.nordevan.email.MailConfig;

/**
 * 邮箱设置数据
 */
public class MailBoxSettings {

    /**
     * Empty string rather than null, so a host that was never set reads as "".
     */
    private String fetcherServerHost = "";

    /**
     * Stored as text; code that opens a connection must parse it.
     */
    private String fetcherServerPort = "993";

    //目前默认为SSL
    private int fetcherServerSSL = MailConfig.SslMode.DEFAULT_SSL;

    private String senderServerHost = "";

    private String senderServerPort = "465";

    //目前默认SSL加密方式
    private int senderServerSSL = MailConfig.SslMode.DEFAULT_SSL;

    //是否使用短名称作为用户名 默认false
    private boolean authWithShortName = false;

    //是否为端对端加密
    private boolean P2PEncrypt = true;

    public String getFetcherServerHost() {
        return fetcherServerHost;
    }

    public String getFetcherServerPort() {
        return fetcherServerPort;
    }

    public int getFetcherServerSSL() {
        return fetcherServerSSL;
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

    public boolean isAuthWithShortName() {
        return authWithShortName;
    }

    public boolean isP2PEncrypt() {
        return P2PEncrypt;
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

    /**
     * The parameter name differs from the field only in the case of its first letter.
     */
    public void setP2PEncrypt(boolean p2PEncrypt) {
        this.P2PEncrypt = p2PEncrypt;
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
}
