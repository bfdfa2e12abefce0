/*
 * Default banner list response: the inherited code and message plus data, TableDefaultBannerBean
 * rows keyed by location; data stays null when the server sends none.
 */
package com.obtaren.easdk.banner;

import com.obtaren.easdk.bean.BaseHttpResponseBean;
import com.obtaren.easdk.db.TableDefaultBannerBean;

import java.util.List;

/**
 * Response of the default banner list.
 */
public class DefaultBannerResponseBean extends BaseHttpResponseBean {
    private List<TableDefaultBannerBean> data;

    public List<TableDefaultBannerBean> getData() {
        return data;
    }

    public void setData(List<TableDefaultBannerBean> data) {
        this.data = data;
    }
}
