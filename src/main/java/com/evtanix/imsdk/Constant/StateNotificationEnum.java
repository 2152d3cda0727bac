/*
 * Picks which connection-state changes get reported: NOTICE_ALL (value 3) answers true to both
 * isNoticeConnect and isNoticeDisconnect, while NOTICE_CONNECT and NOTICE_DISCONNECT each answer
 * true only to their own check.
 */
package com.evtanix.imsdk.Constant;

public enum StateNotificationEnum {
    
    /**
     * 通知状态：【链接成功】
     */
    NOTICE_CONNECT( 1 ),
    
    /**
     * 通知状态：【链接失败】
     */
    NOTICE_DISCONNECT( 2 ),
    
    /**
     * 通知状态：【链接成功 & 链接失败】
     */
    NOTICE_ALL( 3 );
    
    StateNotificationEnum( int value ){
        this.value = value;
    }
    
    public     int getValue(){
        return value;
    }
    
    public  boolean isNoticeConnect(){
        return this == NOTICE_CONNECT || this == NOTICE_ALL;
    }

    public  boolean isNoticeDisconnect(){
        return this == NOTICE_DISCONNECT || this == NOTICE_ALL;
    }
    
    int value;
}
