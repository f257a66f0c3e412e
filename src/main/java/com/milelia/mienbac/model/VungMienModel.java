package com.milelia.mienbac.model;

/**
 * A regional forecast: region name, its map image and the forecast as HTML.
 */
public class VungMienModel {
    private String name;
    private String image;
    private String info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
