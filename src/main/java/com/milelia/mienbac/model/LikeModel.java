package com.milelia.mienbac.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A like stored at /likes/&lt;post key&gt;/&lt;uid&gt;.
 */
public class LikeModel {
    private String key;
    private String uId;
    private String nameFace;
    private String imgFace;
    private long time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setNameFace(String nameFace) {
        this.nameFace = nameFace;
    }

    public void setImgFace(String imgFace) {
        this.imgFace = imgFace;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("uId", uId);
        map.put("nameFace", nameFace);
        map.put("imgFace", imgFace);
        map.put("time", time);
        return map;
    }
}
