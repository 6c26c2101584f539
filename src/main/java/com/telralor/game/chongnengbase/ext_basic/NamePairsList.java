/*
 * An ArrayList of name/value pairs that can travel through an Android Parcel. writeToParcel writes
 * the pair count, then each name and value as strings, and CREATOR reads them back in that same
 * order through addPair. addPair replaces the first pair that already has the same name and
 * ignores null values, so a parcel round trip also drops pairs whose value was null. getPairValue
 * returns the value of the first pair with a matching name, or null.
 */
package com.telralor.game.chongnengbase.ext_basic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NamePairsList extends ArrayList<NameValuePair> implements Parcelable {

    public static final Parcelable.Creator<NamePairsList> CREATOR = new Parcelable.Creator<NamePairsList>() {
        public NamePairsList createFromParcel(Parcel in) {
            return readPairs(in);
        }

        public NamePairsList[] newArray(int size) {
            return createPairArray(size);
        }

        /** Raw array creator. */
        public NamePairsList[] createPairArray(int size) {
            return new NamePairsList[size];
        }

        /** Raw parcel reader. */
        public NamePairsList readPairs(Parcel in) {
            NamePairsList out = new NamePairsList();

            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the first readString is the name and
                // the second is the value, matching the write order.
                out.addPair(in.readString(), in.readString());
            }

            return out;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int count = size();
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            NameValuePair pair = get(i);
            dest.writeString(pair.getName());
            dest.writeString(pair.getValue());
        }
    }

    public void addPair(String key, String value) {
        // A null value is dropped silently, and any existing pair with that key is left in place.
        if (value == null) {
            return;
        }

        for (int i = 0, count = size(); i < count; i++) {
            NameValuePair pair = get(i);
            if (pair.getName().equals(key)) {
                remove(pair);
                // Only the first match is removed, and the loop stops because removal shifts
                // indices while count stays fixed. For example, [a=1, b=2] with addPair("a","3")
                // becomes [b=2, a=3].
                break;
            }
        }
        super.add(new BasicNameValuePair(key, value));
    }

    public String getPairValue(String key) {
        for (int i = 0, count = size(); i < count; i++) {
            NameValuePair pair = get(i);
            if (pair.getName().equals(key)) {
                return pair.getValue();
            }
        }

        return null;
    }

    public void addPairs(NamePairsList vlist) {
        if (null != vlist) {
            for (NameValuePair v : vlist) {
                // This uses plain add, not addPair, so duplicate names from vlist are kept and
                // getPairValue returns the earliest one.
                this.add(v);
            }
        }
    }
}
