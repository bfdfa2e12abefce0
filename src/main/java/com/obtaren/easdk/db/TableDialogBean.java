package com.obtaren.easdk.db;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.obtaren.easdk.event.EventRuleBean;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * In-app dialog rule: a row of table TableDialogBean (columns as TableDialogBean_Table reads and
 * binds them) and the shape fastjson reads the server's dialog list into. bitmap and
 * preEventsBean are worked out after loading and are neither stored nor part of the JSON.
 */
public class TableDialogBean extends BaseModel {
    /**
     * Primary Key
     */
    private String id;
    /**
     * Dialog style (DialogManager.DIALOG_STYLE_*)
     */
    private int style;
    private int type;
    /**
     * Most times the dialog is shown, 0 for no limit
     */
    private int count;
    /**
     * Events that must happen first, a JSON array of EventRuleBean
     */
    private String preEvents;
    /**
     * Picture URL (image and hybrid styles)
     */
    private String picture;
    /**
     * Page URL (H5 style)
     */
    private String h5Url;
    private String startTime;
    private String endTime;
    private String clickEvent;
    private String title;
    private String content;
    private String buttonLeft;
    private String buttonMiddle;
    private String buttonRight;
    private int closeDialogType;
    /**
     * Show rules, a JSON array of DialogRuleBean
     */
    private String dialogRule;
    /**
     * H5 template (added by DateBaseBean.Migration2TableDialogBean)
     */
    private String h5view;

    /**
     * The downloaded picture
     */
    @JSONField(serialize = false, deserialize = false)
    private Bitmap bitmap;

    /**
     * preEvents parsed
     */
    @JSONField(serialize = false, deserialize = false)
    private List<EventRuleBean> preEventsBean;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPreEvents() {
        return preEvents;
    }

    public void setPreEvents(String preEvents) {
        this.preEvents = preEvents;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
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

    public String getClickEvent() {
        return clickEvent;
    }

    public void setClickEvent(String clickEvent) {
        this.clickEvent = clickEvent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtonLeft() {
        return buttonLeft;
    }

    public void setButtonLeft(String buttonLeft) {
        this.buttonLeft = buttonLeft;
    }

    public String getButtonMiddle() {
        return buttonMiddle;
    }

    public void setButtonMiddle(String buttonMiddle) {
        this.buttonMiddle = buttonMiddle;
    }

    public String getButtonRight() {
        return buttonRight;
    }

    public void setButtonRight(String buttonRight) {
        this.buttonRight = buttonRight;
    }

    public int getCloseDialogType() {
        return closeDialogType;
    }

    public void setCloseDialogType(int closeDialogType) {
        this.closeDialogType = closeDialogType;
    }

    public String getDialogRule() {
        return dialogRule;
    }

    public void setDialogRule(String dialogRule) {
        this.dialogRule = dialogRule;
    }

    public String getH5view() {
        return h5view;
    }

    public void setH5view(String h5view) {
        this.h5view = h5view;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public List<EventRuleBean> getPreEventsBean() {
        return preEventsBean;
    }

    public void setPreEventsBean(List<EventRuleBean> preEventsBean) {
        this.preEventsBean = preEventsBean;
    }
}
