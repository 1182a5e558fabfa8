/*
 * Parcelable pair of a title string and an integer subtitle, created empty and filled through
 * setters or read back from a Parcel.
 */
package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogList implements Parcelable {

    private String Title;
    private int SubTitle;

    /**
     * Reads Title then SubTitle in the order writeToParcel writes them, so the two methods must
     * change together.
     */
    protected DialogList(Parcel in) {
        Title = in.readString();
        SubTitle = in.readInt();
    }

    public static final Creator<DialogList> CREATOR = new Creator<DialogList>() {
        @Override
        public DialogList createFromParcel(Parcel in) {
            return new DialogList(in);
        }

        @Override
        public DialogList[] newArray(int size) {
            return new DialogList[size];
        }
    };

    public String getTitle() {
        return Title;
    }

    /**
     * Leaves Title null and SubTitle zero until the setters run.
     */
    public DialogList() {
    }

    public int getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(int subTitle) {
        SubTitle = subTitle;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeInt(SubTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
