package com.telnevio.core.callback;

/**
 * 空的标记接口
 */
public interface Marker {

}
