/*
 * Abstract Android bound service that lets a client process invoke actions remotely. onBind
 * records the service as a static context, runs SdkInitializer.init(), and returns an IpcBinder.
 * The binder hands each incoming handleAction to the subclass and stores the client's
 * ActionListener. The subclass then reports results through onActionSuccess or onActionFailure,
 * which relay to that listener. Results produced before a listener is set are logged but not
 * delivered.
 */
package com.evtanix.imsdk.ipc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.evtanix.imsdk.aidl.ActionListener;
import com.evtanix.imsdk.aidl.RemoteService;
import com.evtanix.imsdk.common.init.SdkInitializer;
import com.evtanix.imsdk.common.Logger;
import com.evtanix.imsdk.ipc.exception.IpcExcption;

/**
 * 简单的remote service实现类，子类只需要实现：handleAction方法就能简单的通信
 */
public abstract class IpcService extends Service{
    
    /**
     * Inner class, so its methods can reach the enclosing service's handleAction and listener
     * field.
     */
    private class IpcBinder extends RemoteService.RemoteStub{
            
        @Override
        public void handleAction( int requestCode, Bundle params ){
            IpcService.this.handleAction( requestCode, params );
        }
        
        @Override
        public boolean onTransact( int code, Parcel data, Parcel reply, int flags ){
            
            boolean haveHandlerFlag = false;
            
            try {
                // An exception during stub dispatch is caught here rather than thrown out of
                // onTransact, and the call is reported as handled.
                haveHandlerFlag = super.onTransact( code, data, reply, flags );
            } catch ( Exception e ){
                // 异常时视为已处理
                haveHandlerFlag = true;
            }
            
            return haveHandlerFlag;
        }
        
        @Override
        public void setActionListener( ActionListener actionListener ){
            // Each call replaces the previous listener. The field is volatile so the result
            // callbacks, possibly on other threads, see the latest one.
            IpcService.this.actionListener = actionListener;
        }
    }
    
    /**
     * Returns null before the first bind and after onDestroy.
     */
    public static    Context getContext(){
        return appContext;
    }
    
    /**
     * ipc调用结果回调
     */
    private volatile ActionListener actionListener = null;
    private static  Context appContext = null;
    /**
     * remote service方法
     *
     * @param requestCode
     * @param params
     */
    protected abstract void handleAction( int requestCode, Bundle params );
    
    /**
     * action成功回调
     *
     * @param requestCode
     * @param params
     */
    public final void onActionSuccess( int requestCode, Bundle params ){
        
        Logger.getInstance().log( "IpcService:onActionSuccess:requestCode=" + requestCode, null );
        
        // Reads the volatile field once, so the null check and the call use the same listener even
        // if it is replaced meanwhile.
        ActionListener listener = actionListener;
        if( null != listener ) {
            Logger.getInstance().log( "IpcService:onActionSuccess:requestCode=" + requestCode + "  messageActionListener is not null", null );
            try {
                listener.onActionSuccess( requestCode, params );
            } catch ( RemoteException e ){
                // A failed delivery to the client is only printed, and the result is lost.
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * action失败回调
     *
     * @param requestCode
     * @param exception
     */
    public final void onActionFailure( int requestCode, IpcExcption exception ){
        
        Logger.getInstance().log( "IpcService:onActionFailure:requestCode=" + requestCode, exception );
        
        ActionListener listener = actionListener;
        if( null != listener ) {
            
            Bundle data = new Bundle();
            // The client must read the exception back as a Serializable under the key
            // "ipc_exception".
            data.putSerializable( "ipc_exception", exception );
            
            try {
                listener.onActionFailure( requestCode, data );
            } catch ( RemoteException e ){
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public final IBinder onBind( Intent intent ){
        
        // Runs on every bind, so the static context is reset and SdkInitializer.init() is called
        // again each time.
        appContext = this;
        SdkInitializer.init();
        
        return new IpcBinder();
    }
    
    @Override
    public void onDestroy(){
        // Clears the static context so getContext no longer returns this destroyed service.
        appContext =null;
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind( Intent intent ){
        return super.onUnbind( intent );
    }
}
