/*
 * Carries one symbology entry across Binder. The only constructor is private and reads a Parcel,
 * so instances come from CREATOR. name is written as a string and then enabled as an int 1 or 0,
 * and the constructor reads them in the same order.
 */
package com.rscja.scanservice;

import android.os.Parcel;
import android.os.Parcelable;

/** One symbology of the CoAsia engine as the scan service lists it: its name and whether it is decoded. */
public class SymbologySettingItem implements Parcelable {

    public final String name;
    public final boolean enabled;

    private SymbologySettingItem(Parcel in) {
        name = in.readString();
        // Any non-zero int counts as enabled.
        enabled = in.readInt() != 0;
    }

    public static final Creator<SymbologySettingItem> CREATOR = new Creator<SymbologySettingItem>() {
        @Override
        public SymbologySettingItem createFromParcel(Parcel in) {
            return new SymbologySettingItem(in);
        }

        @Override
        public SymbologySettingItem[] newArray(int size) {
            return new SymbologySettingItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
