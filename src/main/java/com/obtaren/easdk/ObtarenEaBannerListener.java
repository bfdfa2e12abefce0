/*
 * Callback receiving either a banner ID or an error code and its text.
 */
package com.obtaren.easdk;

/**
 * 接口回调函数，当成功获取到banner实例或者出现error错误的时候分别调用
 */
public interface ObtarenEaBannerListener {
    void onBanner(String bannerId);

    void onError(int code, String desc);
}
