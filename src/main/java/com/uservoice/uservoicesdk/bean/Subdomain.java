/*
 * Lets a subdomain's id and name travel in a Parcel between Android components. Instances are only
 * built from a Parcel here.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Subdomain implements Parcelable {
    private int id;
    private String name;

    /**
     * Reads id then name, the same order writeToParcel writes them; swapping one side alone
     * corrupts both fields.
     */
    Subdomain(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subdomain> CREATOR = new Creator<Subdomain>() {
        @Override
        public Subdomain createFromParcel(Parcel in) {
            return new Subdomain(in);
        }

        @Override
        public Subdomain[] newArray(int size) {
            return new Subdomain[size];
        }
    };
}
