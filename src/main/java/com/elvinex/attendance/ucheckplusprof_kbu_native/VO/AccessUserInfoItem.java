/*
 * Carries one check-in's visitor details and survey answers between screens as a Parcelable,
 * filled field by field by SurveyActivity.scan. The parcel constructor reads the nine strings in
 * exactly the order writeToParcel writes them, and CREATOR lets Android rebuild the item from an
 * intent or saved state.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The visitor's details and survey answers that a check-in posts. The "_yn" answers are "Y" or
 * "N".
 */
public class AccessUserInfoItem implements Parcelable {
    public String userName;
    public String userKey;
    public String userDeptName;
    public String userPhone;
    public String userTempYn;
    public String coronaYn;
    public String outYn;
    public String visitPurpose;
    public String visitPlace;

    public AccessUserInfoItem() {
    }

    /**
     * The order must match writeToParcel: reading one field out of place shifts every later string
     * into the wrong field.
     */
    protected AccessUserInfoItem(Parcel in) {
        userName = in.readString();
        userKey = in.readString();
        userDeptName = in.readString();
        userPhone = in.readString();
        userTempYn = in.readString();
        coronaYn = in.readString();
        outYn = in.readString();
        visitPurpose = in.readString();
        visitPlace = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used; every field is written as a string, a null field included.
        dest.writeString(userName);
        dest.writeString(userKey);
        dest.writeString(userDeptName);
        dest.writeString(userPhone);
        dest.writeString(userTempYn);
        dest.writeString(coronaYn);
        dest.writeString(outYn);
        dest.writeString(visitPurpose);
        dest.writeString(visitPlace);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name when it unparcels; newArray only sizes an array of null
     * entries.
     */
    public static final Creator<AccessUserInfoItem> CREATOR = new Creator<AccessUserInfoItem>() {
        @Override
        public AccessUserInfoItem createFromParcel(Parcel in) {
            return new AccessUserInfoItem(in);
        }

        @Override
        public AccessUserInfoItem[] newArray(int size) {
            return new AccessUserInfoItem[size];
        }
    };
}
