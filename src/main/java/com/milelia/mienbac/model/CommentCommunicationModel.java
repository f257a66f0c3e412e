package com.milelia.mienbac.model;

/**
 * A comment stored at /comments/&lt;post key&gt;/&lt;push key&gt;.
 */
public class CommentCommunicationModel {
    private String uId;
    private String nameFace;
    private String imgFace;
    private String address;
    private String content;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
