package com.obtaren.easdk.db;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.obtaren.easdk.banner.BannerResourceBean;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * Default banner of a location: a row of table TableDefaultBannerBean (columns as
 * TableDefaultBannerBean_Table reads and binds them) and the shape fastjson reads the server's
 * default banners into. bitmap and resourceBean are worked out after loading and are neither
 * stored nor part of the JSON.
 */
public class TableDefaultBannerBean extends BaseModel {
    /**
     * Primary Key, the banner location
     */
    private String locationId;
    /**
     * Banner style
     */
    private int style;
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
     * The downloaded pictures
     */
    @JSONField(serialize = false, deserialize = false)
    private List<Bitmap> bitmap;

    /**
     * resource parsed
     */
    @JSONField(serialize = false, deserialize = false)
    private BannerResourceBean resourceBean;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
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
