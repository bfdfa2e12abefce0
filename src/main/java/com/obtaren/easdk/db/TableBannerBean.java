package com.obtaren.easdk.db;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.obtaren.easdk.banner.BannerResourceBean;
import com.obtaren.easdk.event.EventRuleBean;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * Campaign banner: a row of table TableBannerBean (columns as TableBannerBean_Table reads and
 * binds them) and the shape fastjson reads the server's banner list into. eventsBean, bitmap and
 * resourceBean are worked out after loading and are neither stored nor part of the JSON.
 */
public class TableBannerBean extends BaseModel {
    /**
     * Primary Key
     */
    private String id;
    /**
     * Banner style
     */
    private int style;
    /**
     * Banner location
     */
    private String locationId;
    private String startTime;
    private String endTime;
    /**
     * Events that must happen first, a JSON array of EventRuleBean
     */
    private String events;
    /**
     * MD5 of the banner's content, to notice a changed banner
     */
    private String eventsMD5;
    private String clickEvent;
    /**
     * Text, JSON of BannerContentBean
     */
    private String content;
    /**
     * Pictures and videos, JSON of BannerResourceBean
     */
    private String resource;

    /**
     * events parsed
     */
    @JSONField(serialize = false, deserialize = false)
    private List<EventRuleBean> eventsBean;

    /**
     * The downloaded pictures
     */
    @JSONField(serialize = false, deserialize = false)
    private List<Bitmap> bitmap;

    /**
     * resource parsed
     */
    @JSONField(serialize = false, deserialize = false)
    private BannerResourceBean resourceBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getEventsMD5() {
        return eventsMD5;
    }

    public void setEventsMD5(String eventsMD5) {
        this.eventsMD5 = eventsMD5;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public void setClickEvent(String clickEvent) {
        this.clickEvent = clickEvent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public List<EventRuleBean> getEventsBean() {
        return eventsBean;
    }

    public void setEventsBean(List<EventRuleBean> eventsBean) {
        this.eventsBean = eventsBean;
    }

    public List<Bitmap> getBitmap() {
        return bitmap;
    }

    public void setBitmap(List<Bitmap> bitmap) {
        this.bitmap = bitmap;
    }

    public BannerResourceBean getResourceBean() {
        return resourceBean;
    }

    public void setResourceBean(BannerResourceBean resourceBean) {
        this.resourceBean = resourceBean;
    }
}
