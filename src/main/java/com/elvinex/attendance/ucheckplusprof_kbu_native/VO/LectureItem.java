/*
 * Holds one lecture row, built from API JSON by BaseFragment.toLectureItem and passed between
 * screens as a Parcelable. lectureNo, classNo and lectureWeek become the lecture_no, class_no and
 * lecture_week params in BaseFragment.lectureParams.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lecture, and for the week and student lists one week of it (lectureWeek, lectureDate).
 */
public class LectureItem implements Parcelable {
    public int lectureNo;
    public int classNo;
    public String lectureName;
    public String lectureType;
    /**
     * Zero when the row has no lecture_week, since toLectureItem reads it with optInt.
     */
    public int lectureWeek;
    public String lectureDate;
    /**
     * Kept as the API sends it, such as "093000"; BaseFragment.formatTime shows it as "09:30".
     */
    public String startTime;
    public String endTime;

    public LectureItem() {
    }

    /**
     * Reads ints and strings in writeToParcel's order; changing one side alone scrambles the
     * fields.
     */
    protected LectureItem(Parcel in) {
        lectureNo = in.readInt();
        classNo = in.readInt();
        lectureName = in.readString();
        lectureType = in.readString();
        lectureWeek = in.readInt();
        lectureDate = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lectureNo);
        dest.writeInt(classNo);
        dest.writeString(lectureName);
        dest.writeString(lectureType);
        dest.writeInt(lectureWeek);
        dest.writeString(lectureDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LectureItem> CREATOR = new Creator<LectureItem>() {
        @Override
        public LectureItem createFromParcel(Parcel in) {
            return new LectureItem(in);
        }

        @Override
        public LectureItem[] newArray(int size) {
            return new LectureItem[size];
        }
    };
}
