package com.rscja.scanservice.dl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attribute of a DL decoder as the scan service describes it: its name (English and
 * Chinese), its kind ("switch", "edit" ...), a text about its values and the value it holds.
 */
public class AttrHelpInfo implements Parcelable {
    public String name;
    public String cnName;
    public String type;
    public String valueText;
    public int saveValue;

    /**
     * An empty instance, for filling in field by field.
     */
    public AttrHelpInfo() {
    }

    /**
     * Read in exactly the order writeToParcel writes, which must also match the service's class;
     * one field out of step shifts every later one.
     */
    protected AttrHelpInfo(Parcel in) {
        name = in.readString();
        cnName = in.readString();
        type = in.readString();
        valueText = in.readString();
        saveValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cnName);
        dest.writeString(type);
        dest.writeString(valueText);
        dest.writeInt(saveValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttrHelpInfo> CREATOR = new Creator<AttrHelpInfo>() {
        @Override
        public AttrHelpInfo createFromParcel(Parcel in) {
            return new AttrHelpInfo(in);
        }

        @Override
        public AttrHelpInfo[] newArray(int size) {
            return new AttrHelpInfo[size];
        }
    };
}
