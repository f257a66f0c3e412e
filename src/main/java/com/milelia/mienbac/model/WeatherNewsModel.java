package com.milelia.mienbac.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news item of the weather RSS feed; passed to the video screen as a Parcelable.
 */
public class WeatherNewsModel implements Parcelable {
    private String name;
    private String description;
    private String image;
    private String video;
    private String time;

    public WeatherNewsModel() {
    }

    protected WeatherNewsModel(Parcel in) {
        name = in.readString();
        description = in.readString();
        image = in.readString();
        video = in.readString();
        time = in.readString();
    }

    public static final Creator<WeatherNewsModel> CREATOR = new Creator<WeatherNewsModel>() {
        @Override
        public WeatherNewsModel createFromParcel(Parcel in) {
            return new WeatherNewsModel(in);
        }

        @Override
        public WeatherNewsModel[] newArray(int size) {
            return new WeatherNewsModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(video);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTime() {
        return time;
    }
}
