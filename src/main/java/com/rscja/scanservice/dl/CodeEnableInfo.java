package com.rscja.scanservice.dl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One decoder of the DL engine as the scan service lists it: its short name, its full name and
 * the value of its enable attribute.
 */
public class CodeEnableInfo implements Parcelable {
    public String codeName;
    public String fullCodeName;
    /**
     * Kept as the text the service sends, not turned into a boolean.
     */
    public String enableValue;

    public CodeEnableInfo() {
    }

    /**
     * Same order as writeToParcel and the service's class: codeName, fullCodeName, enableValue. A
     * swap shifts the later fields.
     */
    protected CodeEnableInfo(Parcel in) {
        codeName = in.readString();
        fullCodeName = in.readString();
        enableValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeName);
        dest.writeString(fullCodeName);
        dest.writeString(enableValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CodeEnableInfo> CREATOR = new Creator<CodeEnableInfo>() {
        @Override
        public CodeEnableInfo createFromParcel(Parcel in) {
            return new CodeEnableInfo(in);
        }

        @Override
        public CodeEnableInfo[] newArray(int size) {
            return new CodeEnableInfo[size];
        }
    };
}
