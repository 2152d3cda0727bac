package com.evtanix.imsdk.imcall.config;

//call module 的类型分类
public enum CallConstantData$HXIMCallTypeEnum {
    /**
     * These constants have no fields, so only name and ordinal identify each type.
     */
    HXIMCallTypeP2P,//一对一类型
    HXIMCallTypeConference,//多人会议
    HXIMCallTypeLiveBroadcast,//直播
}
