package com.obtaren.easdk.view.tag;

import com.obtaren.easdk.bean.HttpBaseBean;

import java.util.List;
import java.util.Map;

/**
 * Request body for a page tag: the named "$pageview" events of the user.
 */
public class PageViewUploadBean extends HttpBaseBean {
    private String token;

    private String userId;

    private List<TagEventBean> events;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<TagEventBean> getEvents() {
        return events;
    }

    public void setEvents(List<TagEventBean> events) {
        this.events = events;
    }

    /**
     * One tagged event: its name, the alias the user gave it and the page ("$url" or "h5Url").
     */
    public static class TagEventBean {
        private String xwhat;

        private String alias;

        private Map<String, Object> xcontext;

        public String getXwhat() {
            return xwhat;
        }

        public void setXwhat(String xwhat) {
            this.xwhat = xwhat;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public Map<String, Object> getXcontext() {
            return xcontext;
        }

        public void setXcontext(Map<String, Object> xcontext) {
            this.xcontext = xcontext;
        }
    }
}
