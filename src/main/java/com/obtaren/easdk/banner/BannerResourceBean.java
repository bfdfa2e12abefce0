/*
 * JSON shape of a banner's resource: picture entries pair an image URL with its click event, and
 * video entries pair a video URL with a poster picture URL. TableBannerBean and
 * TableDefaultBannerBean keep one of these parsed from their resource string. A list absent from
 * the JSON stays null.
 */
package com.obtaren.easdk.banner;

import java.util.List;

/**
 * A banner's resource JSON: either pictures (each with its own click event) or videos (each with
 * a poster picture).
 */
public class BannerResourceBean {
    private List<PictureResource> picture;

    private List<VideoResource> video;

    public List<PictureResource> getPicture() {
        return picture;
    }

    public void setPicture(List<PictureResource> picture) {
        this.picture = picture;
    }

    public List<VideoResource> getVideo() {
        return video;
    }

    public void setVideo(List<VideoResource> video) {
        this.video = video;
    }

    /**
     * One picture of a banner: its image URL and the click event string acted on when it is
     * tapped.
     */
    public static class PictureResource {
        private String url;

        private String clickEvent;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getClickEvent() {
            return clickEvent;
        }

        public void setClickEvent(String clickEvent) {
            this.clickEvent = clickEvent;
        }
    }

    public static class VideoResource {
        private String url;

        /**
         * Poster picture URL
         */
        private String picture;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }
    }
}
