package com.obtaren.easdk.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * How often a dialog was shown and closed: a row of table TableDialogAnalyBean (columns as
 * TableDialogAnalyBean_Table reads and binds them). Times are "yyyy-MM-dd HH:mm:ss" strings.
 */
public class TableDialogAnalyBean extends BaseModel {
    /**
     * Primary Key, the dialog's id
     */
    private String id;
    /**
     * Last time shown
     */
    private String impTime;
    /**
     * Times shown
     */
    private int count;
    /**
     * Last time closed
     */
    private String closeImpTime;
    /**
     * Times closed
     */
    private int closeCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImpTime() {
        return impTime;
    }

    public void setImpTime(String impTime) {
        this.impTime = impTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCloseImpTime() {
        return closeImpTime;
    }

    public void setCloseImpTime(String closeImpTime) {
        this.closeImpTime = closeImpTime;
    }

    public int getCloseCount() {
        return closeCount;
    }

    public void setCloseCount(int closeCount) {
        this.closeCount = closeCount;
    }

    @Override
    public String toString() {
        return "TableDialogAnalyBean{id='" + id + '\''
                + ", impTime='" + impTime + '\''
                + ", count=" + count
                + ", closeImpTime='" + closeImpTime + '\''
                + ", closeCount=" + closeCount
                + '}';
    }
}
