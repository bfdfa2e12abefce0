package com.obtaren.easdk.login;

import com.obtaren.easdk.bean.BaseHttpResponseBean;

/**
 * Login response: the token later requests carry and the project's rule.
 */
public class LoginResponseBean extends BaseHttpResponseBean {
    private String token;

    private Rule rule;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    /**
     * dayDialogMaxCount caps the dialogs shown per day (0 for no cap); activityUpdateTime changes
     * whenever the project's activities change.
     */
    public static class Rule {
        private int dayDialogMaxCount;

        private String activityUpdateTime;

        public int getDayDialogMaxCount() {
            return dayDialogMaxCount;
        }

        public void setDayDialogMaxCount(int dayDialogMaxCount) {
            this.dayDialogMaxCount = dayDialogMaxCount;
        }

        public String getActivityUpdateTime() {
            return activityUpdateTime;
        }

        public void setActivityUpdateTime(String activityUpdateTime) {
            this.activityUpdateTime = activityUpdateTime;
        }
    }
}
