package com.telnevio.weldefen.main.vp.home.marker;

/**
 * 标识首页的所有可显示的容器的接口
 */
public interface HomeMarker {

}
