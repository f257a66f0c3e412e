package com.milelia.mienbac.model;

/**
 * The danger bulletin stored at data/data&lt;region index&gt;.
 */
public class MileLiaMienBacModel {
    private String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
