package com.evtanix.imsdk.imcall.config;

/**
 * Constants carry no explicit values, so ordinal() follows declaration order and reordering
 * changes it.
 */
public enum CallConstantData$HXIMCallState {
    HXIMCallStateIdle,//试呼叫、对方响铃前的基本态
    HXIMCallStateStartCall,//开始呼叫 1v1
    HXIMCallStateCalling,//过渡态
    HXIMCallStateRinging,//对方响铃

    HXIMCallStateInCall,//呼叫接通
    HXIMCallStateInConference,//会议中; 进了会议房间
    HXIMCallStateInLive,//直播中; 进了直播房间
}
