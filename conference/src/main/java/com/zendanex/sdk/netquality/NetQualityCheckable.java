package com.zendanex.sdk.netquality;

// 网络质量检测器的标记接口
public interface NetQualityCheckable {
}
