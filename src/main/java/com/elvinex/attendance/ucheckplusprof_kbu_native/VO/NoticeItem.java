/*
 * Carries a notice between screens as a Parcelable. The parcel holds noticeNo first and then the
 * three strings, and the parcel constructor must read them back in that same order.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice to the students of one lecture.
 */
public class NoticeItem implements Parcelable {
    public int noticeNo;
    public String title;
    public String lectureName;
    public String regDate;

    public NoticeItem() {
    }

    protected NoticeItem(Parcel in) {
        noticeNo = in.readInt();
        title = in.readString();
        lectureName = in.readString();
        regDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noticeNo);
        dest.writeString(title);
        dest.writeString(lectureName);
        dest.writeString(regDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild the notice from an intent extra or saved state.
     */
    public static final Creator<NoticeItem> CREATOR = new Creator<NoticeItem>() {
        @Override
        public NoticeItem createFromParcel(Parcel in) {
            return new NoticeItem(in);
        }

        @Override
        public NoticeItem[] newArray(int size) {
            return new NoticeItem[size];
        }
    };
}
