package com.obtaren.easdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.obtaren.ObserverListener;

import java.util.HashMap;
import java.util.List;

/**
 * Static entry points. Each one forwards to the single EaManagerImpl instance.
 */
public class ObtarenEaManager {

    /**
     * SDK初始化
     *
     * @param context 宿主应用上下文
     * @param config  初始化SDK参数
     */
    public static void init(Context context, ObtarenEaConfig config) {
        EaManagerImpl.getInstance().init(context, config);
    }

    public static ObserverListener getObserverListener() {
        return EaManagerImpl.getInstance().getObserverListener();
    }

    /**
     * 上传Push渠道的token
     *
     * @param type  token type
     * @param token push token
     */
    public static void pushToken(ObtarenEaConfig.pushTokenType type, String token) {
        EaManagerImpl.getInstance().pushToken(type, token);
    }

    /**
     * 上传Push点击/接收事件
     *
     * @param type 事件类型
     * @param map  push消息内容
     */
    public static void pushTrack(ObtarenEaConfig.PushEventType type, HashMap<String, Object> map) {
        EaManagerImpl.getInstance().track(type, map);
    }

    /**
     * 是否上传宿主应用页面标签
     *
     * @param pageTagState 是否打开宿主应用页面TAG：true 打开 ；false 不打开
     */
    public static void setPageTagState(boolean pageTagState) {
        EaManagerImpl.getInstance().uploadPageTagState(pageTagState);
    }

    /**
     * 设置是否展示弹窗
     *
     * @param isShow true 展示；false 不展示
     */
    public static void setDialogVisible(boolean isShow) {
        EaManagerImpl.getInstance().setDialogVisible(isShow);
    }

    /**
     * 加载互动banner广告
     */
    public static void loadBanner(ObtarenBannerConfig bannerConfig, FrameLayout container) {
        EaManagerImpl.getInstance().loadBanner(bannerConfig, container);
    }

    /**
     * 获取banner广告的方法
     *
     * @param locationIds 广告位id列表
     * @param listener    回调函数
     */
    public static void getBanner(List<String> locationIds, ObtarenEaBannerListener listener) {
        EaManagerImpl.getInstance().getBanner(locationIds, listener);
    }

    /**
     * 设置微信ID
     *
     * @param unionId 微信unionId
     * @param appId   微信appId
     * @param openId  微信openId
     */
    public static void setWeChatId(String unionId, String appId, String openId) {
        EaManagerImpl.getInstance().setWeChatId(unionId, appId, openId);
    }

    /**
     * 设置弹窗活动监听
     */
    public static void setActiveLisenter(EaManagerImpl.DialogActiveListener listener) {
        // The misspelled name is part of the public API that host apps call. Renaming it breaks
        // their code.
        EaManagerImpl.getInstance().setActiveListener(listener);
    }

    /**
     * 资源回收/退出调用
     */
    public static void release() {
        EaManagerImpl.getInstance().release();
    }

    /**
     * 当前页面是否有弹窗，true:有弹框  false:没弹框
     */
    public static boolean showPopWindow() {
        // Reads the isPopWindowShow field directly, so the result is whatever EaManagerImpl last
        // stored there.
        return EaManagerImpl.getInstance().isPopWindowShow;
    }
}
