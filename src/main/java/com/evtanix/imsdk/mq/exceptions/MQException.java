package com.evtanix.imsdk.mq.exceptions;

import java.net.SocketTimeoutException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.MessageCatalog;

/**
 * 异常处理
 */
public class MQException extends Throwable {
    
    /** an unexpected error has occurred. */
    public static final short REASON_CODE_UNEXPECTED_ERROR = 6;
    /** the client is not authorized to connect to the server. */
    public static final short REASON_CODE_NOT_AUTHORIZED = 5;
    /** authentication with the server has failed. */
    public static final short REASON_CODE_FAILED_AUTHENTICATION = 4;
    /** the broker does not want to accept a subscribe message. */
    public static final short REASON_CODE_SUBSCRIBE_FAILED = 128;
    /** the server has rejected the client identifier. */
    public static final short REASON_CODE_INVALID_CLIENT_ID =  2;
    /** the server has rejected the supplied protocol version. */
    public static final short REASON_CODE_INVALID_PROTOCOL_VERSION =  1;
    /** server未响应异常 */
    public static final short REASON_CODE_BROKER_UNAVAILABLE =  3;
    
    /** an unexpected error has occurred. */
    public static final short REASON_CODE_CLIENT_EXCEPTION = 0;
    /** the message timed out. */
    public static final short REASON_CODE_CLIENT_TIMEOUT = 32000;
    /** there are no message identifiers available. */
    public static final short REASON_CODE_NO_MESSAGE_IDS_AVAILABLE = 32001;
    /** write超时异常 */
    public static final short REASON_CODE_WRITE_TIMEOUT = 32002;
    
    /** the client is already connected. */
    public static final short REASON_CODE_CLIENT_CONNECTED = 32100;
    /** the client is already disconnected. */
    public static final short REASON_CODE_CLIENT_ALREADY_DISCONNECTED = 32101;
    /** the client is currently disconnecting. */
    public static final short REASON_CODE_CLIENT_DISCONNECTING = 32102;
    /** unable to connect to the server. */
    public static final short REASON_CODE_SERVER_CONNECT_ERROR = 32103;
    /** the client is not connected to the server.  */
    public static final short REASON_CODE_CLIENT_NOT_CONNECTED = 32104;
    /** the server URI and the supplied socket factory do not match.  */
    public static final short REASON_CODE_SOCKET_FACTORY_MISMATCH = 32105;
    /** SSL configuration error. */
    public static final short REASON_CODE_SSL_CONFIG_ERROR = 32106;
    /** the client is am active state - disconnect before closing.  */
    public static final short REASON_CODE_CLIENT_DISCONNECT_PROHIBITED = 32107;
    /** the message type is invalid.  */
    public static final short REASON_CODE_INVALID_MESSAGE = 32108;
    /** the connection is lost.  */
    public static final short REASON_CODE_CONNECTION_LOST = 32109;
    /** the connect is in progress.  */
    public static final short REASON_CODE_CONNECT_IN_PROGRESS = 32110;
    /** the client is closed.  */
    public static final short REASON_CODE_CLIENT_CLOSED = 32111;

    /** the token has already been used to store a delivery token. */
    public static final short REASON_CODE_TOKEN_INUSE = 32201;
    /** the disconnected buffer is full. */
    public static final short REASON_CODE_DISCONNECTED_BUFFER_FULL = 32203;
    /** the maximum inflight messages limit has been reached. */
    public static final short REASON_CODE_MAX_INFLIGHT = 32202;
    /** one or more of the parameters passed to the operation are not valid. */
    public static final short REASON_CODE_PARAMS_NULL = 32204;
    
    /**
     * This class keeps its own cause and never passes it to Throwable, so only the overridden
     * getCause exposes it.
     */
    private Throwable cause = null;
    /**
     * Extends Throwable, not Exception, so a catch (Exception e) block does not catch it.
     */
    private int reasonCode  = REASON_CODE_CLIENT_EXCEPTION;
    private static final long serialVersionUID       = 301L;
    
    public  MQException( int reasonCode ) {
        this.reasonCode = reasonCode;
    }
    
    public  MQException( int reasonCode, Throwable cause ){
        this.reasonCode = reasonCode;
        this.cause      = cause;
    }

    public  MQException( Throwable cause ){
        this.reasonCode = MQException.REASON_CODE_CLIENT_EXCEPTION;
        this.cause = cause;
    }

    /**
     * Unwraps one level: for a wrapped MqttException this returns that exception's cause, which
     * may be null, not the MqttException itself.
     */
    @Override
    public Throwable getCause(){
         if ( this.cause instanceof MqttException){
             return ((MqttException) this.cause).getCause();
         }
        return this.cause;
    }
    
    @Override
    public String getMessage(){
    
        // Checked first so a socket timeout, even one wrapped in MqttException, always reads as
        // "SocketTimeoutException".
        if ( getCause() instanceof SocketTimeoutException ) {
            return "SocketTimeoutException";
        }
    
        if ( this.cause instanceof MqttException ){
            return this.cause.getMessage();
        }
        
        // Own codes get their text from Paho's MessageCatalog, so these constants must keep Paho's
        // numbers.
        return MessageCatalog.getMessage(reasonCode );
    }
    
    /**
     * Order matters: a socket timeout yields 32000 whatever code was stored; otherwise a wrapped
     * MqttException's code wins over the stored one. For example, an MqttException coded 32103
     * caused by SocketTimeoutException returns 32000.
     */
    public int getReasonCode(){
        
        if ( getCause() instanceof SocketTimeoutException ) {
            return MQException.REASON_CODE_CLIENT_TIMEOUT;
        }
        
        if ( this.cause instanceof MqttException ) {
            return ((MqttException) this.cause).getReasonCode();
        }
        return reasonCode ;
    }
    
    /**
     * Every is... check compares getReasonCode(), so a wrapped MqttException's code decides the
     * result.
     */
    public boolean isAuthenticationFailed(){
        return this.getReasonCode() == MQException.REASON_CODE_FAILED_AUTHENTICATION;
    }
    
    public boolean isClientClosed(){
        return this.getReasonCode() == MQException.REASON_CODE_CLIENT_CLOSED;
    }
    
    public boolean isNotAuthentication() {
        return this.getReasonCode() == MQException.REASON_CODE_NOT_AUTHORIZED;
    }
    
    public boolean isNotConnected(){
        return this.getReasonCode() == MQException.REASON_CODE_CLIENT_NOT_CONNECTED;
    }
    
    public boolean isServerConnectError(){
        return this.getReasonCode() == MQException.REASON_CODE_SERVER_CONNECT_ERROR;
    }
    
    public boolean isServerWriteError(){
        return this.getReasonCode() == MQException.REASON_CODE_WRITE_TIMEOUT;
    }
    
    public boolean isSslConfigError(){
        return this.getReasonCode() == MQException.REASON_CODE_SSL_CONFIG_ERROR;
    }
    
    public boolean isTimeout(){
        if ( this.getReasonCode() == MQException.REASON_CODE_CLIENT_TIMEOUT ){
            return true;
        }
        
        if ( this.getCause() instanceof SocketTimeoutException ) {
            return true;
        }

        return false;
    }
    
    /**
     * Uses the stored reasonCode field, not getReasonCode(). For example, new MQException(new
     * SocketTimeoutException()) prints "SocketTimeoutException (0) -
     * java.net.SocketTimeoutException".
     */
    @Override
    public String toString(){
        // A wrapped MqttException is printed as-is, without this class's code or message.
        if (this.cause instanceof MqttException ) {
            return this.cause.toString();
        }
    
        String result = this.getMessage() + " (" + this.reasonCode +")";
        if ( null != this.cause  ) {
            result += " - " +this.cause.toString() ;
        }
        return result;
    }
}
