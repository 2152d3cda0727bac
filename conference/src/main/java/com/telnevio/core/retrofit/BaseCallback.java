package com.telnevio.core.retrofit;

/**
 * <pre>
 *     desc   : 基础请求回调
 * </pre>
 */
public interface BaseCallback<T> {

}
