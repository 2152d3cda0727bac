/*
 * Connection states of the MQ client, with helpers grouping them: connected covers both success
 * states, connecting covers both in-progress states, and disconnected covers CONNECT_CLOSED,
 * DISCONNECTED and NONE. CONNECT_ERROR matches only isConnectError.
 */
package com.evtanix.imsdk.mq.expands;

public enum MQStatus {
    CONNECT_ING         ,
    CONNECT_SUCCESS     ,
    CONNECT_ERROR       ,
    CONNECT_CLOSED      ,
    RECONNECT_ING       ,
    RECONNECT_SUCCESS   ,
    DISCONNECTED        ,
    NONE                ;

    public boolean isClosed(){
        return this == CONNECT_CLOSED;
    }

    public boolean isConnectError(){
        return this == CONNECT_ERROR;
    }
    
    public boolean isConnected(){
        return this == CONNECT_SUCCESS || this == RECONNECT_SUCCESS;
    }
    
    public boolean isConnecting(){
        return this == CONNECT_ING || this == RECONNECT_ING;
    }

    public boolean isDisconnected(){
        return this == CONNECT_CLOSED
                || this == DISCONNECTED
                || this == NONE;
    }
}
