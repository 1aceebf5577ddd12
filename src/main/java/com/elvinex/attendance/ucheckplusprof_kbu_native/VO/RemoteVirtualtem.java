/*
 * Bundles what one beacon advertisement needs into a Parcelable so it can travel to a service in
 * an intent. The parcel order is itemId, durationMillis, txPowerLevel, and both the constructor
 * and writeToParcel keep it.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The beacon item that VirtualBeaconService advertises: the item id sent as the device name, how
 * long it runs and the AdvertiseSettings transmit power level.
 */
public class RemoteVirtualtem implements Parcelable {
    public String itemId;
    /**
     * A long in milliseconds, written with writeLong so that long durations are not cut down to an
     * int.
     */
    public long durationMillis;
    /**
     * The AdvertiseSettings levels run from ULTRA_LOW (0) to HIGH (3); an unset item carries 0.
     */
    public int txPowerLevel;

    public RemoteVirtualtem() {
    }

    protected RemoteVirtualtem(Parcel in) {
        itemId = in.readString();
        durationMillis = in.readLong();
        txPowerLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeLong(durationMillis);
        dest.writeInt(txPowerLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteVirtualtem> CREATOR = new Creator<RemoteVirtualtem>() {
        @Override
        public RemoteVirtualtem createFromParcel(Parcel in) {
            return new RemoteVirtualtem(in);
        }

        @Override
        public RemoteVirtualtem[] newArray(int size) {
            return new RemoteVirtualtem[size];
        }
    };
}
