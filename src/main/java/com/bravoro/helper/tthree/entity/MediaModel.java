/*
 * Holds one media store item, a picture or a video, with its path, formatted and raw size, pixel
 * size and, for videos, the display duration. It implements Parcelable so lists of items can move
 * between screens; writeToParcel and the Parcel constructor walk the seven fields in one fixed
 * order, and CREATOR rebuilds items from that stream.
 */
package com.bravoro.helper.tthree.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture (flag 0) or video (flag 2) from the media store. Travels in Intents as an ArrayList
 * extra, read back with getParcelableArrayListExtra.
 */
public class MediaModel implements Parcelable {

    private String path;
    /**
     * Video length as shown, e.g. "01:23".
     */
    private String duration;
    private int flag;
    /**
     * Size as shown; sizeV is the same in bytes.
     */
    private String size;
    private long sizeV;
    private int width;
    private int height;

    public MediaModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value and corrupts the rebuilt item.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        duration = in.readString();
        flag = in.readInt();
        size = in.readString();
        sizeV = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeInt(flag);
        dest.writeString(size);
        dest.writeLong(sizeV);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable lookup requires this public static field named CREATOR; newArray backs typed
     * arrays of items.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getSizeV() {
        return sizeV;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
