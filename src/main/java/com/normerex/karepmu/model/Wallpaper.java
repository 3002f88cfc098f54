package com.normerex.karepmu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper of the server's lists. Sent to the slideshow as a Parcelable and stored in the
 * favorites by Gson. Each value has one field, whatever name its setter or getter is called by.
 */
public class Wallpaper implements Parcelable {

    private int id;
    private String imageUrl;
    private String category;
    private int viewCount;
    private String tags;
    private String description;

    public Wallpaper() {
    }

    protected Wallpaper(Parcel in) {
        id = in.readInt();
        imageUrl = in.readString();
        category = in.readString();
        viewCount = in.readInt();
        tags = in.readString();
        description = in.readString();
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageUrl);
        dest.writeString(category);
        dest.writeInt(viewCount);
        dest.writeString(tags);
        dest.writeString(description);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWallpaperImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryName(String category) {
        this.category = category;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setTotalViews(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setWallTags(String tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
