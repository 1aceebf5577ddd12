/*
 * Carries one objection between screens as a Parcelable, writing and reading its seven fields in
 * one fixed order.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student's objection to the attendance state recorded for one lecture week.
 */
public class ObjectionItem implements Parcelable {
    public int objectionNo;
    public String studentName;
    public String lectureName;
    public int lectureWeek;
    /**
     * Both states stay the server's integer codes as given; nothing here maps them to names.
     */
    public int attendState;
    public int claimState;
    /**
     * Kept as the server's text; a null value survives the parcel, since writeString accepts null.
     */
    public String processYn;

    public ObjectionItem() {
    }

    /**
     * Must mirror writeToParcel field for field: int, two strings, three ints, string.
     */
    protected ObjectionItem(Parcel in) {
        objectionNo = in.readInt();
        studentName = in.readString();
        lectureName = in.readString();
        lectureWeek = in.readInt();
        attendState = in.readInt();
        claimState = in.readInt();
        processYn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(objectionNo);
        dest.writeString(studentName);
        dest.writeString(lectureName);
        dest.writeInt(lectureWeek);
        dest.writeInt(attendState);
        dest.writeInt(claimState);
        dest.writeString(processYn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild the objection from an intent or saved state.
     */
    public static final Creator<ObjectionItem> CREATOR = new Creator<ObjectionItem>() {
        @Override
        public ObjectionItem createFromParcel(Parcel in) {
            return new ObjectionItem(in);
        }

        @Override
        public ObjectionItem[] newArray(int size) {
            return new ObjectionItem[size];
        }
    };
}
