package com.nordevan.pellaro.screenshot;

/**
 * 截屏回调.
 */
public interface ScreenShotCallback {

    /**
     * @param updatedPath 截屏图片的路径
     */
    void onScreenShot(String updatedPath);
}
