/*
 * Keeps per-location banner ads in memory, backed by a local database and shared preferences, and
 * renders them into a caller's FrameLayout. init and each successful download from the banner or
 * default-banner endpoint refill bannerList or defaultBannerList through query methods that drop
 * unusable rows and fetch their bitmaps with Picasso. loadBanner shows the first time-valid banner
 * for a location whose event rules are empty or already met, else it falls back to the default
 * list. notifyEvent matches incoming events against banner rules and records hits in a preferences
 * JSON map. It also swaps in any newer banner version that insertBannerList parked in preferences
 * because the old event-gated one had already fired.
 */
package com.obtaren.easdk.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtaren.easdk.ObtarenBannerConfig;
import com.obtaren.easdk.ObtarenEaBannerListener;
import com.obtaren.easdk.BaseManager;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.R;
import com.obtaren.easdk.db.DaoManager;
import com.obtaren.easdk.db.TableBannerBean;
import com.obtaren.easdk.db.TableDefaultBannerBean;
import com.obtaren.easdk.event.EventBean;
import com.obtaren.easdk.event.EventRuleBean;
import com.obtaren.easdk.event.TriggerEventRequestBean;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.rules.RulesManager;
import com.obtaren.easdk.util.CommonUtils;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.MainHandler;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.StartActivityUtils;
import com.obtaren.easdk.util.ThreadUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BannerManager extends BaseManager {
    private static final String TAG = "BannerManager";

    /**
     * Endpoint suffixes appended to the configured HTTP base URL; downloadBannerList picks one by
     * its isDefault flag.
     */
    private static final String PATH_BANNER = "/push/sdk/banner";
    private static final String PATH_DEFAULT_BANNER = "/push/sdk/defBanner";

    /**
     * Style codes compared with each bean's style; any other value makes loadBanner and
     * loadDefaultBanner post a task that adds no view.
     */
    private static final int BANNER_STYLE_LEFT_TEXT_RIGHT_PICTURE = 1;
    private static final int BANNER_STYLE_UP_TEXT_DOWN_PICTURE = 2;
    private static final int BANNER_STYLE_UP_TEXT_DOWN_SMALL_PICTURES = 3;
    private static final int BANNER_STYLE_UP_TEXT_DOWN_VIDEO = 4;
    private static final int BANNER_STYLE_AUTO_PLAY_PICTURES = 5;

    /**
     * Only holds rows that passed setupBannerBean, with bitmaps and parsed resources attached;
     * queryBannerList replaces its contents wholesale and verifyEvent may swap single entries.
     */
    private ArrayList<TableBannerBean> bannerList = new ArrayList<>();
    /**
     * Default-banner rows with resources parsed and bitmaps attached, used only when no regular
     * banner qualifies for a location.
     */
    private ArrayList<TableDefaultBannerBean> defaultBannerList = new ArrayList<>();

    /**
     * Fills both in-memory lists from the database; the query methods download images with
     * Picasso's blocking get, so this must be called off the main thread.
     */
    public void init() {
        queryBannerList(DaoManager.getInstance().queryBannerList());
        queryDefaultBannerList(DaoManager.getInstance().queryDefaultBannerList());
    }

    /**
     * Posts user ID, token and new-user state to one of the two endpoints and hands the reply to
     * the matching parser. The retry count is inherited state shared by both kinds of download.
     * Each failure increments it and schedules another attempt after a randomised delay based on
     * it, until it passes 3: a first failure (count 1) retries and a fourth (count 4) stops.
     * Success resets it to 0.
     */
    public void downloadBannerList(final boolean isDefault) {
        final String postData = getRequestData(null);
        // Stops without retrying, since the try count is not touched on this path.
        if (postData == null || postData.isEmpty()) {
            LogUtils.e(TAG, "userID or token is empty");
            return;
        }
        LogUtils.i(TAG, "downloadBannerList POST DATA = " + postData);
        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + (isDefault ? PATH_DEFAULT_BANNER : PATH_BANNER), postData, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.e(TAG, "errorCode = " + errorCode + "; errorMessage = " + errorMessage);
                setTryCount(getTryCount() + 1);
                if (getTryCount() > 3) {
                    return;
                }
                ThreadUtils.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadBannerList(isDefault);
                    }
                }, CommonUtils.getRandom(NetworkCommUtils.getRetryDelay(getTryCount())));
            }

            @Override
            public void onSuccess(String message) {
                LogUtils.i(TAG, "message = " + message);
                setTryCount(0);

                // Parsing runs on the network callback thread, but the parsers post the database
                // write and bitmap loading to the ThreadUtils worker.
                if (!isDefault) {
                    parserBannerData(message);
                } else {
                    parserDefaultBannerData(message);
                }
            }
        });
    }


    /**
     * Walks bannerList in order and takes the first entry for the config's location that lies in
     * its time window and either has no event rules or has its ID marked in the event-status map.
     * The scan runs on the caller's thread, while rendering is posted to the main handler because
     * Android view work belongs on the UI thread.
     */
    public void loadBanner(ObtarenBannerConfig config, final FrameLayout layout) {
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        Iterator<TableBannerBean> iterator;
        String locationID = config.getLocationID();
        boolean isLoad = false;
        iterator = bannerList.iterator();
        LogUtils.i(TAG, "bannerList size  = " + bannerList.size());
        while (iterator.hasNext()) {
            final TableBannerBean item = iterator.next();
            // Every row needs a non-null location ID, since equals is called on it.
            if (!item.getLocationId().equals(locationID)) {
                continue;
            }
            //判断tp有效性
            String start = item.getStartTime();
            String end = item.getEndTime();
            if (!checkActivityTime(start, end)) {
                LogUtils.i(TAG, "checkActivityTime  is invalid");
                continue;
            }
            //判断events有效性
            LogUtils.i(TAG, "item event = " + item.getEvents());
            // isBannerEventHappen reads preferences, so a rule met earlier through notifyEvent
            // keeps the banner showable across restarts.
            if (item.getEventsBean() == null || item.getEventsBean().isEmpty() || isBannerEventHappen(context, item.getId())) {
                // isLoad is set before the posted render runs, so the default banner is skipped
                // even when that render later returns early for too few bitmaps or an unknown
                // style.
                isLoad = true;//通过了有效性测试,标识已经展示过广告了
                LogUtils.i(TAG, "item locationID = " + item.getLocationId() + "; config locationID =" + locationID);

                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Bitmap counts can be below the resource count because
                            // setupBannerBean skips pictures that fail to download, hence the size
                            // guards.
                            if (item.getStyle() == BANNER_STYLE_UP_TEXT_DOWN_PICTURE) {
                                if (item.getBitmap().size() < 1) {
                                    return;
                                }
                                loadUpTextDownPicture(context, layout, item.getContent(), item.getClickEvent(), item.getBitmap().get(0));
                            } else if (item.getStyle() == BANNER_STYLE_UP_TEXT_DOWN_SMALL_PICTURES) {
                                if (item.getBitmap().size() < 3) {
                                    return;
                                }
                                // Bitmaps are passed in reverse: with bitmaps [A, B, C] the left
                                // slot gets C, the middle B and the right A.
                                loadUpTextDownPictures(context, layout, item.getContent(), item.getClickEvent(), item.getBitmap().get(2), item.getBitmap().get(1), item.getBitmap().get(0));
                            } else if (item.getStyle() == BANNER_STYLE_LEFT_TEXT_RIGHT_PICTURE) {
                                if (item.getBitmap().size() < 1) {
                                    return;
                                }
                                loadLeftTextRightPicture(context, layout, item.getContent(), item.getClickEvent(), item.getBitmap().get(0));
                            } else if (item.getStyle() == BANNER_STYLE_UP_TEXT_DOWN_VIDEO) {
                                // The video style needs no bitmap; the first bitmap, when present,
                                // is the first video's poster picture loaded by setupBannerBean.
                                LogUtils.i(TAG, "BANNER_STYLE_UP_TEXT_DOWN_VIDEO url = " + item.getResourceBean().getVideo().get(0).getUrl());
                                Bitmap bitmap = null;
                                if (item.getBitmap() != null && item.getBitmap().size() != 0) {
                                    bitmap = item.getBitmap().get(0);
                                }
                                BannerVideoViewEx video = new BannerVideoViewEx();
                                video.addVideoView(layout, bitmap, item.getResourceBean(), item.getContent());
                            } else if (item.getStyle() == BANNER_STYLE_AUTO_PLAY_PICTURES) {
                                // Reads picture URLs and per-picture click events from the raw
                                // resource string rather than from the downloaded bitmaps.
                                loadAutoPlayPictures(layout, item.getResource(), item.getClickEvent());
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "loadBanner:", e);
                        }
                    }
                });
                // Only one banner is posted per call, even if several match the location.
                break;
            }
        }
        if (!isLoad) {
            loadDefaultBanner(config, layout);
        }
    }

    /**
     * Reads straight from the database instead of bannerList, so it returns every stored row for
     * the given location IDs, including rows that setupBannerBean would drop for their time window
     * or resources. The listener gets a success envelope with code "0"; nothing is sent if
     * serialisation fails or the listener is null.
     */
    public void getBanner(final List<String> locationIds, ObtarenEaBannerListener listener) {
        List<TableBannerBean> banners = new ArrayList<>();
        Iterator<TableBannerBean> iterator;
        List<TableBannerBean> bannersList = DaoManager.getInstance().queryBannerList();
        if (bannersList != null) {
            iterator = bannersList.iterator();
            while (iterator.hasNext()) {
                TableBannerBean item = iterator.next();
                if (locationIds.contains(item.getLocationId())) {
                    banners.add(item);
                }
            }
        }
        BannerResponseBean responseBean = new BannerResponseBean();
        responseBean.setCode("0");
        responseBean.setMessage("success");
        responseBean.setData(banners);
        String data = null;
        try {
            data = JSON.toJSONString(responseBean);
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "getBanner:", throwable);
        }
        // The replacements turn string fields holding JSON into nested objects:
        // "content":"{\"text\":\"Hi\"}" first becomes "content":"{"text":"Hi"}" and then
        // "content":{"text":"Hi"}.
        if (listener != null && data != null) {
            // 转换双引号
            listener.onBanner(data.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}"));
        }
    }

    /**
     * Malformed JSON or any exception while matching is logged and swallowed, so callers get no
     * signal that the event was ignored.
     */
    public void notifyEvent(String event) {
        EventBean eventBean;
        try {
            eventBean = JSON.parseObject(event, EventBean.class);
            verifyEvent(eventBean);
        } catch (Throwable ignore) {
            LogUtils.e(TAG, "notifyEvent:", ignore);
        }
    }

    /**
     * 判断event条件是否满足
     *
     * @param realBean
     */
    private void verifyEvent(EventBean realBean) {
        // On a match the banner's ID is marked in the event-status map. If insertBannerList parked
        // a newer version under the cache key, that version replaces the old one in the database
        // and in bannerList, and the cache entry is removed.
        LogUtils.i(TAG, "verifyEvent start");
        for (int i = 0; i < bannerList.size(); i++) {
            TableBannerBean item = bannerList.get(i);
            if (item == null) {
                continue;
            }
            LogUtils.i(TAG, "item = " + item.getEvents());
            //判断tp有效性
            String start = item.getStartTime();
            String end = item.getEndTime();
            if (!checkActivityTime(start, end)) {
                LogUtils.i(TAG, "checkActivityTime  is invalid");
                continue;
            }
            //判断events有效性,只处理第一个时间有效的banner
            if (item.getEventsBean() == null) {
                // A banner without parsed event rules ends the search; no later banner is tried.
                return;
            }
            boolean isMatch = false;
            List<EventRuleBean> events = item.getEventsBean();
            Iterator<EventRuleBean> iteratorEvents = events.iterator();
            while (iteratorEvents.hasNext()) {
                EventRuleBean eventRule = iteratorEvents.next();
                if (RulesManager.matchEvent(realBean, eventRule)) {
                    LogUtils.i(TAG, "eventsBean match");
                    isMatch = true;
                    // The mark is written before the cache swap, so even without a pending newer
                    // version the old banner becomes showable in loadBanner.
                    setBannerEventHappen(item.getId(), true);
                    break;
                }
            }
            if (isMatch) {
                final Context context = ContextManager.getContext();
                if (context == null) {
                    return;
                }
                String cacheKey = KEY_BANNER_CACHE_PRE + item.getId();
                String cache = PreferencesUtils.getString(context, cacheKey, "");
                if (!TextUtils.isEmpty(cache)) {
                    // The cached string is the raw server object saved from getBannerStr, so it
                    // parses into a fresh bean without bitmaps. setupBannerBean then loads them
                    // with Picasso's blocking get, so notifyEvent must not run on the main thread
                    // when a cached version exists.
                    TableBannerBean cacheItem = JSON.parseObject(cache, TableBannerBean.class);
                    DaoManager.getInstance().deleteBannerItem(item);
                    DaoManager.getInstance().insertBannerItem(cacheItem);
                    setupBannerBean(context, cacheItem);

                    // Replacing by index keeps the banner's position, and with it its priority in
                    // loadBanner's first-match scan.
                    bannerList.set(i, cacheItem);

                    PreferencesUtils.remove(context, cacheKey);
                }
            }
            return;
        }
    }


    /**
     * Picks the first default banner for the location and posts its rendering to the main thread;
     * unlike loadBanner there is no time window or event check. The three static styles get a null
     * click event, while the auto-play style still uses the per-picture click events from its
     * resource.
     */
    private void loadDefaultBanner(ObtarenBannerConfig config, final FrameLayout layout) {
        String locationID = config.getLocationID();
        Iterator<TableDefaultBannerBean> iterator = defaultBannerList.iterator();
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        while (iterator.hasNext()) {
            final TableDefaultBannerBean item = iterator.next();
            if (item.getLocationId().equals(locationID)) {
                LogUtils.i(TAG, "style = " + item.getStyle());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (item.getStyle() == BANNER_STYLE_UP_TEXT_DOWN_PICTURE) {
                                if (item.getBitmap().size() < 1) {
                                    return;
                                }
                                loadUpTextDownPicture(context, layout, item.getContent(), null, item.getBitmap().get(0));
                            } else if (item.getStyle() == BANNER_STYLE_UP_TEXT_DOWN_SMALL_PICTURES) {
                                if (item.getBitmap().size() < 3) {
                                    return;
                                }
                                loadUpTextDownPictures(context, layout, item.getContent(), null, item.getBitmap().get(2), item.getBitmap().get(1), item.getBitmap().get(0));
                            } else if (item.getStyle() == BANNER_STYLE_LEFT_TEXT_RIGHT_PICTURE) {
                                if (item.getBitmap().size() < 1) {
                                    return;
                                }
                                loadLeftTextRightPicture(context, layout, item.getContent(), null, item.getBitmap().get(0));
                            } else if (item.getStyle() == BANNER_STYLE_UP_TEXT_DOWN_VIDEO) {
                                LogUtils.i(TAG, "BANNER_STYLE_UP_TEXT_DOWN_VIDEO url = " + item.getResourceBean().getVideo().get(0).getUrl());

                                BannerVideoViewEx video = new BannerVideoViewEx();
                                video.addVideoView(layout, item.getBitmap().isEmpty() ? null : item.getBitmap().get(0), item.getResourceBean(), item.getContent());
                            } else if (item.getStyle() == BANNER_STYLE_AUTO_PLAY_PICTURES) {
                                loadAutoPlayPictures(layout, item.getResource(), item.getClickEvent());
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "loadDefaultBanner:", e);
                        }
                    }
                });
                break;
            }
        }
    }


    /**
     * Inflates the three-picture layout without attaching it, so the views can be filled before
     * addView. The new view is stacked on top of anything already in the layout, which is not
     * cleared here.
     */
    private void loadUpTextDownPictures(Context context, FrameLayout layout, String content, final String clickEvent, Bitmap bitmapLeft, Bitmap bitmapMiddle, Bitmap bitmapRight) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ea_banner_up_text_down_small_pictures, layout, false);
        ImageView imageViewLeft = view.findViewById(R.id.ea_picture_left);
        ImageView imageViewMiddle = view.findViewById(R.id.ea_picture_middle);
        ImageView imageViewRight = view.findViewById(R.id.ea_picture_right);
        imageViewLeft.setImageBitmap(bitmapLeft);
        imageViewMiddle.setImageBitmap(bitmapMiddle);
        imageViewRight.setImageBitmap(bitmapRight);
        TextView textView = view.findViewById(R.id.ea_text);
        setTextStyle(content, textView);
        setOnClickListener(view, clickEvent);
        layout.addView(view);
    }

    /**
     * Same flow as loadUpTextDownPictures, with a single picture to the right of the text.
     */
    private void loadLeftTextRightPicture(Context context, FrameLayout layout, String content, final String clickEvent, Bitmap bitmapRight) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ea_banner_left_text_right_picture, layout, false);
        ImageView imageView = view.findViewById(R.id.ea_picture);
        imageView.setImageBitmap(bitmapRight);
        TextView textView = view.findViewById(R.id.ea_text);
        setOnClickListener(view, clickEvent);
        setTextStyle(content, textView);
        layout.addView(view);
    }

    /**
     * Single-picture variant with the picture below the text.
     */
    private void loadUpTextDownPicture(Context context, FrameLayout layout, String content, final String clickEvent, Bitmap bitmap) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ea_banner_up_text_down_picture, layout, false);
        ImageView imageView = view.findViewById(R.id.ea_picture);
        imageView.setImageBitmap(bitmap);
        TextView textView = view.findViewById(R.id.ea_text);
        setTextStyle(content, textView);
        setOnClickListener(view, clickEvent);
        layout.addView(view);
    }


    /**
     * Maps each picture URL to its click event; a HashMap keeps no order, and a repeated URL keeps
     * only the last click event. A null picture list yields an empty map.
     */
    private void loadAutoPlayPictures(final FrameLayout layout, String resource, final String clickEvent) {
        LogUtils.i(TAG, "resource = " + resource);
        Map<String, String> pictures = new HashMap<>();
        BannerResourceBean bannerResource = JSON.parseObject(resource, BannerResourceBean.class);
        if (bannerResource.getPicture() != null) {
            for (BannerResourceBean.PictureResource picture : bannerResource.getPicture()) {
                pictures.put(picture.getUrl(), picture.getClickEvent());
            }
        }
        BannerAutoPlayPicturesView bannerAutoPlayPicturesView = new BannerAutoPlayPicturesView();
        bannerAutoPlayPicturesView.addView(layout, pictures);
    }

    /**
     * Only code "0" is accepted. The data list, which may be null or empty, goes to
     * insertBannerList on the worker together with the raw message, so per-banner JSON can be cut
     * out of it later.
     */
    private void parserBannerData(final String message) {
        try {
            BannerResponseBean responseBean = JSON.parseObject(message, BannerResponseBean.class);
            if (responseBean.getCode().equals("0")) {
                final List<TableBannerBean> list = responseBean.getData();
                ThreadUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        insertBannerList(list, message);
                    }
                });
            } else {
                LogUtils.e(TAG, "errorCode = " + responseBean.getCode() + "; errorMessage = " + responseBean.getMessage());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parserBannerData:", e);
        }
    }

    /**
     * Same as parserBannerData for the default endpoint, without keeping the raw message.
     */
    private void parserDefaultBannerData(final String message) {
        try {
            final DefaultBannerResponseBean responseBean = JSON.parseObject(message, DefaultBannerResponseBean.class);
            if (responseBean.getCode().equals("0")) {
                final List<TableDefaultBannerBean> list = responseBean.getData();
                ThreadUtils.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        insertDefaultBannerList(list);
                    }
                });
            } else {
                LogUtils.e(TAG, "errorCode = " + responseBean.getCode() + "; errorMessage = " + responseBean.getMessage());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parserDefaultBannerData:", e);
        }
    }

    /**
     * Callers here always pass null, so no events are attached. The user ID comes from the "xwho"
     * preference and may be empty, as may the token; only a missing context or failed
     * serialisation yields null.
     */
    private String getRequestData(EventBean event) {

        final TriggerEventRequestBean request = new TriggerEventRequestBean();

        final String token = LoginManager.getToken();
        final Context context = ContextManager.getContext();
        if (context == null) {
            return null;
        }
        final String userID = PreferencesUtils.getString(context, "xwho", "");
        LogUtils.i(TAG, "userID = " + userID + "; token = " + token);
        if (userID == null || userID.isEmpty() || token == null || token.isEmpty()) {
            LogUtils.e(TAG, "userID or token is empty");
        }

        request.setNewUser(DaoManager.getInstance().getUserState());
        request.setToken(token);
        request.setUserId(userID);

        if (event != null) {
            List<EventBean> list = new ArrayList<>();
            list.add(event);
            request.setEvents(list);
        }
        request.setUserId(userID);
        String json = null;
        try {
            json = JSON.toJSONString(request);
        } catch (Throwable t) {
            LogUtils.e(TAG, "getRequestData:", t);
        }
        return json;
    }


    /**
     * Validates a database row and readies it for rendering. It returns false if the row is
     * outside its time window, has no resource, or its resource has neither pictures nor videos.
     * Otherwise it parses the event rules and downloads one bitmap per picture, or per video
     * poster when there are no pictures. The download uses Picasso's blocking get, so this must
     * run off the main thread.
     */
    private boolean setupBannerBean(Context context, TableBannerBean item) {
        String start = item.getStartTime();
        String end = item.getEndTime();
        String resource = item.getResource();

        if (!checkActivityTime(start, end)) {
            return false;
        }

        if (resource == null || resource.isEmpty()) {
            return false;
        }

        BannerResourceBean resourceBean = JSON.parseObject(resource, BannerResourceBean.class);
        if (resourceBean.getPicture() == null && resourceBean.getVideo() == null) {
            return false;
        }

        // Rows whose events are null keep a null rule list, which loadBanner treats as always
        // showable.
        if (item.getEvents() != null) {
            item.setEventsBean(JSON.parseArray(item.getEvents(), EventRuleBean.class));
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        if (resourceBean.getPicture() != null) {
            for (BannerResourceBean.PictureResource picture : resourceBean.getPicture()) {
                String url = picture.getUrl();
                // A failed download only logs, so with three picture URLs and one failure the bean
                // ends up with two bitmaps and the three-picture style will not render.
                downloadPicture(url);
                try {
                    bitmaps.add(Picasso.with(context).load(url).get());
                } catch (IOException e) {
                    LogUtils.e(TAG, "Picasso.download", e);
                }
            }
        } else if (resourceBean.getVideo() != null) {
            for (BannerResourceBean.VideoResource video : resourceBean.getVideo()) {
                String picture = video.getPicture();
                downloadPicture(picture);
                try {
                    bitmaps.add(Picasso.with(context).load(picture).get());
                } catch (IOException e) {
                    LogUtils.e(TAG, "Picasso.download", e);
                }
            }
        }
        item.setBitmap(bitmaps);
        item.setResourceBean(resourceBean);
        return true;
    }

    /**
     * Drops invalid rows from the passed list in place, then swaps that list into bannerList. A
     * null or empty list, or a missing context, returns early and leaves bannerList unchanged. For
     * that reason insertBannerList clears the memory list itself when the server sends no banners.
     */
    private void queryBannerList(List<TableBannerBean> list) {
        Iterator<TableBannerBean> iterator;
        if (list == null || list.size() == 0) {
            return;
        }

        iterator = list.iterator();
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        while (iterator.hasNext()) {
            TableBannerBean item = iterator.next();
            boolean isValid = setupBannerBean(context, item);
            if (!isValid) {
                iterator.remove();
            }
        }
        bannerList.clear();
        bannerList.addAll(list);
        LogUtils.i(TAG, "bannerList end, list size:" + bannerList.size());
    }

    /**
     * Same as queryBannerList but without the time window check or event parsing; default banners
     * only need a usable resource.
     */
    private void queryDefaultBannerList(List<TableDefaultBannerBean> list) {
        Iterator<TableDefaultBannerBean> iterator;
        if (list == null || list.size() == 0) {
            return;
        }

        iterator = list.iterator();
        final Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        while (iterator.hasNext()) {
            TableDefaultBannerBean item = iterator.next();
            String resource = item.getResource();
            if (resource == null || resource.isEmpty()) {
                iterator.remove();
                continue;
            }

            BannerResourceBean resourceBean = JSON.parseObject(resource, BannerResourceBean.class);
            if (resourceBean.getPicture() == null && resourceBean.getVideo() == null) {
                iterator.remove();
                continue;
            }

            List<Bitmap> bitmaps = new ArrayList<>();
            if (resourceBean.getPicture() != null) {
                for (BannerResourceBean.PictureResource picture : resourceBean.getPicture()) {
                    String url = picture.getUrl();
                    downloadPicture(url);
                    try {
                        bitmaps.add(Picasso.with(context).load(url).get());
                    } catch (IOException e) {
                        LogUtils.e(TAG, "Picasso.download", e);
                    }
                }
            } else if (resourceBean.getVideo() != null) {
                for (BannerResourceBean.VideoResource video : resourceBean.getVideo()) {
                    String picture = video.getPicture();
                    downloadPicture(picture);
                    try {
                        bitmaps.add(Picasso.with(context).load(picture).get());
                    } catch (IOException e) {
                        LogUtils.e(TAG, "Picasso.download", e);
                    }
                }
            }
            item.setBitmap(bitmaps);
            item.setResourceBean(resourceBean);
        }
        defaultBannerList.clear();
        defaultBannerList.addAll(list);
        LogUtils.i(TAG, "defaultBannerList end, list size:" + defaultBannerList.size());
    }

    private BannerContentBean parserContent(String content) {
        return JSON.parseObject(content, BannerContentBean.class);
    }

    /**
     * Does nothing when content is null. Otherwise content is JSON with text, color and
     * alignmentType, and the text view's layout params must be LinearLayout params or the cast
     * throws. Alignment "middle" centres, "right" aligns right, and any other or missing value
     * leaves left alignment.
     */
    public static void setTextStyle(String content, TextView textView) {
        if (content != null) {
            BannerContentBean contentBean = JSON.parseObject(content, BannerContentBean.class);
            textView.setText(contentBean.getText());
            Context context = ContextManager.getContext();
            if (context != null) {
                // Size and margins are converted from fixed pixel amounts by the util helpers, and
                // are skipped when no context is available.
                textView.setTextSize(CommonUtils.px2sp(context, 56));
                LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                contentLayoutParams.bottomMargin = CommonUtils.px2dip(context, 20);
                contentLayoutParams.topMargin = CommonUtils.px2dip(context, 40);
                textView.setLayoutParams(contentLayoutParams);
            }

            String contentColor = contentBean.getColor();
            if (contentColor != null && !contentColor.isEmpty()) {
                // Color.parseColor throws on an unrecognised string; the catch in loadBanner or
                // loadDefaultBanner handles it for the renderers here.
                textView.setTextColor(Color.parseColor(contentColor));
            }
            final String alignment = contentBean.getAlignmentType();
            textView.setGravity(Gravity.LEFT);
            if (alignment != null && alignment != "") {
                if (alignment.equals("middle")) {
                    textView.setGravity(Gravity.CENTER);
                } else if (alignment.equals("right")) {
                    textView.setGravity(Gravity.RIGHT);
                }
            }
        }
    }

    /**
     * The context is looked up at click time, not when the listener is set.
     */
    private void setOnClickListener(View view, final String clickEvent) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivityUtils.startActivity(ContextManager.getContext(), clickEvent);
            }
        });
    }

    /**
     * Builds the string whose MD5 insertBannerList compares to spot content changes. A null field
     * appends "null", and ID and style are not part of it, so a change to style alone does not
     * count as an update.
     */
    private String getBannerIdentify(TableBannerBean bean) {
        StringBuilder builder = new StringBuilder();
        builder.append(bean.getClickEvent()).
                append(bean.getContent()).
                append(bean.getEndTime()).
                append(bean.getEvents()).
                append(bean.getResource()).
                append(bean.getStartTime());
        return builder.toString();
    }

    /**
     * banner事件是否发生过
     *
     * @param context
     * @param id
     * @return
     */
    private boolean isBannerEventHappen(Context context, String id) {
        // The status is a JSON object mapping banner IDs to true. For an ID not in it, getBoolean
        // returns null, whose unboxing throws and falls into the catch, so the answer is false;
        // unparseable stored text also gives false.
        String str = PreferencesUtils.getString(context, KEY_BANNER_EVENT_STATUS, "");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            JSONObject jo = JSONObject.parseObject(str);
            return jo.getBoolean(id);
        } catch (Exception e) {
            LogUtils.e(TAG, "eventHappened fail", e);
        }
        return false;
    }

    /**
     * 设置banner事件触发结果
     *
     * @param id
     * @param value
     */
    private void setBannerEventHappen(String id, boolean value) {
        // Read-modify-write of the status map: true adds or keeps the ID, false removes it, and
        // false writes nothing when no map is stored yet. Without a context the change is dropped.
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        try {
            String str = PreferencesUtils.getString(context, KEY_BANNER_EVENT_STATUS, "");
            JSONObject jo;
            if (value) {
                if (TextUtils.isEmpty(str)) {
                    jo = new JSONObject();
                } else {
                    jo = JSONObject.parseObject(str);
                }
                jo.put(id, true);
            } else {
                if (TextUtils.isEmpty(str)) {
                    return;
                } else {
                    jo = JSONObject.parseObject(str);
                }
                jo.remove(id);
            }
            PreferencesUtils.putString(context, KEY_BANNER_EVENT_STATUS, jo.toJSONString());
        } catch (Throwable t) {
            LogUtils.e(TAG, "setEventHappen fail", t);
        }
    }

    /**
     * 更新banner是否发生过事件结果的列表
     *
     * @param context
     * @param list
     */
    private void updateBannerEventHappenStatus(Context context, List<TableBannerBean> list) {
        // Prunes the status map so it keeps only IDs that the new list still has with non-empty
        // event rules; each removed ID also loses its parked cache entry. A null list therefore
        // clears every key. The events test is a text comparison, so "[ ]" with a space counts as
        // non-empty.
        try {
            String str = PreferencesUtils.getString(context, KEY_BANNER_EVENT_STATUS, "");
            if (TextUtils.isEmpty(str)) {
                return;
            }
            JSONObject jo = JSONObject.parseObject(str);
            List<String> listDelete = new ArrayList<>();
            for (String key : jo.keySet()) {
                boolean find = false;
                if (list != null) {
                    for (TableBannerBean bean : list) {
                        if (bean.getId().equals(key) && bean.getEvents() != null && !bean.getEvents().equals("[]")) {
                            find = true;
                            break;
                        }
                    }
                }
                if (!find) {
                    listDelete.add(key);
                }
            }
            for (String key : listDelete) {
                jo.remove(key);
                PreferencesUtils.remove(context, KEY_BANNER_CACHE_PRE + key);
            }
            PreferencesUtils.putString(context, KEY_BANNER_EVENT_STATUS, jo.toJSONString());
        } catch (Throwable t) {
            LogUtils.e(TAG, "updateBannerEventHappenStatus fail", t);
        }
    }

    /**
     * 1 获取数据库中相关id的banner
     * 2 依据内容摘要比较，判断内容是否有更新
     * 3 缓存设定事件且事件已发生过的banner对应的新banner
     * 4 更新banner事件发生状态
     *
     * @param list
     * @param message
     */
    private void insertBannerList(List<TableBannerBean> list, String message) {
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }

        // 更新banner事件发生状态
        updateBannerEventHappenStatus(context, list);

        // The status map has just been pruned, so the isBannerEventHappen checks below only see
        // IDs that remain event-gated in the new list.
        if (list == null || list.size() == 0) {
            LogUtils.w(TAG, "clean all BannerList");
            DaoManager.getInstance().deleteBannerList();
            bannerList.clear();
        } else {
            for (int i = 0; i < list.size(); i++) {
                TableBannerBean bean = list.get(i);
                String bannerId = bean.getId();
                List<TableBannerBean> queryList = DaoManager.getInstance().queryBannerItem(bannerId);
                // Digests are computed for both the incoming and the stored bean at comparison
                // time, so they never rely on a previously stored MD5.
                bean.setEventsMD5(CommonUtils.getMD5(getBannerIdentify(bean)));
                if (queryList != null && queryList.size() != 0) {
                    TableBannerBean dbBean = queryList.get(0);
                    dbBean.setEventsMD5(CommonUtils.getMD5(getBannerIdentify(dbBean)));
                    // A banner whose rules already fired keeps its old version for now. For
                    // example, if stored and incoming ID 7 differ in content, the incoming one has
                    // rules, and ID 7 is marked, the old row is written back and the new JSON
                    // waits under the cache key until verifyEvent sees a matching event.
                    if (!TextUtils.equals(dbBean.getEventsMD5(), bean.getEventsMD5()) && bean.getEvents() != null && !bean.getEvents().equals("[]")
                            && isBannerEventHappen(context, bannerId)) {
                        // 内容有更新,同时event不为空且已发生过
                        String bannerStr = getBannerStr(message, bannerId);
                        // If the ID cannot be found in the raw message, the new version is stored
                        // as is.
                        if (!TextUtils.isEmpty(bannerStr)) {
                            // 更新list以使数据库中的旧Banner不被更新
                            list.set(i, dbBean);
                            PreferencesUtils.putString(context, KEY_BANNER_CACHE_PRE + bannerId, bannerStr);
                        }
                    }
                }
            }
            // Rows are written before the reload, so bannerList is rebuilt from the database, with
            // bitmaps, rather than from the parsed list.
            DaoManager.getInstance().insertBannerList(list);
            //重新刷内存
            queryBannerList(DaoManager.getInstance().queryBannerList());
        }
    }

    /**
     * 从服务器消息中，截取对应id的缓存
     *
     * @param message
     * @param bannerId
     * @return
     */
    private String getBannerStr(String message, String bannerId) {
        // Returns the raw JSON object from the message's data array whose id equals bannerId, or
        // null when there is none or the message cannot be parsed.
        try {
            JSONObject jo = JSONObject.parseObject(message);
            JSONArray ja = jo.getJSONArray("data");
            for (int i = 0; i < ja.size(); i++) {
                JSONObject joItem = ja.getJSONObject(i);
                String id = joItem.getString("id");
                if (bannerId.equals(id)) {
                    // 返回原始数据,bean会做处理
                    return joItem.toJSONString();
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "getBannerStr fail", t);
        }
        return null;
    }

    /**
     * No event handling applies to defaults: an empty list wipes them in the database and in
     * memory; otherwise rows are stored and the memory list is reloaded.
     */
    private void insertDefaultBannerList(List<TableDefaultBannerBean> list) {

        if (list == null || list.size() == 0) {
            LogUtils.e(TAG, "clean all defaultBannerList");
            DaoManager.getInstance().deleteDefaultBannerList();
            defaultBannerList.clear();
        } else {
            DaoManager.getInstance().insertDefaultBannerList(list);
            //重新刷内存
            queryDefaultBannerList(DaoManager.getInstance().queryDefaultBannerList());
        }
    }

    /**
     * Preference key of the JSON map from banner ID to true, for banners whose event rules have
     * matched.
     */
    private static final String KEY_BANNER_EVENT_STATUS = "banner_event_status";
    /**
     * Prefix joined with a banner ID to form the key of a parked newer banner JSON awaiting its
     * event.
     */
    private static final String KEY_BANNER_CACHE_PRE = "banner_cache_";
}
