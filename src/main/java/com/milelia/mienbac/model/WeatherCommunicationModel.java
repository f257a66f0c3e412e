package com.milelia.mienbac.model;

/**
 * A community post stored at /posts/&lt;key&gt;. like is 1 when the signed-in user likes it, else 0;
 * image is a Firebase Storage path or "null".
 */
public class WeatherCommunicationModel {
    private String key;
    private String uId;
    private String nameFace;
    private String imgFace;
    private String content;
    private String image;
    private String address;
    private int statusWeather;
    private long time;
    private long like;
    private double latitude;
    private double longitude;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getNameFace() {
        return nameFace;
    }

    public void setNameFace(String nameFace) {
        this.nameFace = nameFace;
    }

    public String getImgFace() {
        return imgFace;
    }

    public void setImgFace(String imgFace) {
        this.imgFace = imgFace;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatusWeather() {
        return statusWeather;
    }

    public void setStatusWeather(int statusWeather) {
        this.statusWeather = statusWeather;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
