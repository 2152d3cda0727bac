/*
 * Holds the IM connection settings as one lazily created shared instance: app id and secret, host,
 * port, SSL flag, upload URL, app extension, device type, media server and a self-sign flag.
 * Callers obtain it through get() and fill it with the setters, or copy most fields at once from
 * another instance with setData.
 */
package com.evtanix.imsdk.config;

import java.io.Serializable;

public class HXIMConfigure implements Serializable {
    
    /**
     * Must stay volatile for the double-checked locking in get(), so a thread reading a non-null
     * reference also sees the finished construction.
     */
    private static volatile HXIMConfigure instance = null;
    
    private String appId      = "";
    private String appSecret  = "";
    private String host       = "";
    private String port       = "";
    private boolean ssl          = false;
    private String uploadUrl  = "";
    private String appExt     = "";
    /**
     * Device type starts as "2", while the other string settings start empty rather than null.
     */
    private String deviceType = "2";
    
    private String mediaServer = "";
    
    private boolean useSelfSign = true;
    
    /**
     * Private, so get() is the normal way to reach an instance.
     */
    private HXIMConfigure(){}

    public static HXIMConfigure get(){
        // The unlocked check skips locking once the instance exists. The check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if( null == instance ) {
            synchronized( HXIMConfigure.class ) {
                if( null == instance ) {
                    instance = new HXIMConfigure();
                }
            }
        }
        return instance;
    }
    
    public String getAppExt(){
        return appExt;
    }
    
    public String getAppId(){
        return appId;
    }
    
    public String getAppSecret(){
        return appSecret;
    }
    
    public String getDeviceType(){
        return deviceType;
    }
    
    public String getHost(){
        return host;
    }
    
    public String getMediaServer(){
        return mediaServer;
    }
    
    public String getPort(){
        return port;
    }
    
    public String getUploadUrl(){
        return uploadUrl;
    }
    
    public boolean isSsl(){
        return ssl;
    }
    
    public boolean  isUseSelfSign(){
        return useSelfSign;
    }
    
    public void setAppExt( String appExt ){
        this.appExt = appExt;
    }
    
    public void setAppId( String appId ){
        this.appId = appId;
    }
    
    public void setAppSecret( String appSecret ){
        this.appSecret = appSecret;
    }
    
    /**
     * Copies eight fields but leaves mediaServer and useSelfSign at their current values. A null
     * argument throws NullPointerException before any field changes.
     */
    public void setData( HXIMConfigure data ){
        this.appId = data.getAppId();
        this.appSecret = data.getAppSecret();
        this.host = data.getHost();
        this.port = data.getPort();
        this.ssl = data.isSsl();
        this.uploadUrl = data.getUploadUrl();
        this.appExt = data.getAppExt();
        this.deviceType = data.getDeviceType();
    }
    
    public void setDeviceType( String deviceType ){
        this.deviceType = deviceType;
    }
    
    public void setHost( String host ){
        this.host = host;
    }
    
    public void setMediaServer( String server ){
        this.mediaServer = server;
    }
    
    public void setPort( String port ){
        this.port = port;
    }
    
    public void setSsl( boolean ssl ){
        this.ssl = ssl;
    }
    
    public void setUploadUrl( String uploadUrl ){
        this.uploadUrl = uploadUrl;
    }
    
    public void setUseSelfSign( boolean useSelfSign ){
        this.useSelfSign = useSelfSign;
    }
    
    @Override
    public String toString(){
        // Lists every field except useSelfSign, including the app secret.
        return "HXIMConfigure{" +
                "appId='" + appId + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", ssl=" + ssl +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", appExt='" + appExt + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", mediaServer='" + mediaServer + '\'' +
                '}';
    }
}
