package com.obtaren.easdk.banner;

/**
 * A banner's content JSON: the text, its color ("#RRGGBB" as Color.parseColor reads it) and its
 * alignment ("left", "middle" or "right").
 */
public class BannerContentBean {
    private String text;

    private String color;

    private String alignmentType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAlignmentType() {
        return alignmentType;
    }

    public void setAlignmentType(String alignmentType) {
        this.alignmentType = alignmentType;
    }
}
