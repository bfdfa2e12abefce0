package com.obtaren.easdk.dialog;

import com.obtaren.easdk.bean.BaseHttpResponseBean;
import com.obtaren.easdk.db.TableDialogBean;

import java.util.List;

/**
 * Response of the dialog list: the activities to store as TableDialogBean rows.
 */
public class DialogResponseBean extends BaseHttpResponseBean {
    private List<TableDialogBean> data;

    public List<TableDialogBean> getData() {
        return data;
    }

    public void setData(List<TableDialogBean> data) {
        this.data = data;
    }
}
