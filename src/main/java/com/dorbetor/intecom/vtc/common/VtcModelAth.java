/*
 * Carries one int id through Android Parcels: the Parcel constructor reads back exactly the single
 * int that writeToParcel writes, so a field added to one side must be added to the other in the
 * same order.
 */
package com.dorbetor.intecom.vtc.common;

import android.os.Parcel;
import android.os.Parcelable;

public class VtcModelAth implements Parcelable {
    private int id;

    public VtcModelAth() {

    }

    protected VtcModelAth(Parcel in) {
        id = in.readInt();
    }

    public static final Creator<VtcModelAth> CREATOR = new Creator<VtcModelAth>() {
        @Override
        public VtcModelAth createFromParcel(Parcel in) {
            return new VtcModelAth(in);
        }

        @Override
        public VtcModelAth[] newArray(int size) {
            return new VtcModelAth[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }
}
