/*
 * Makes a two-String name value Parcelable by writing first() and then last() to a Parcel and
 * reading them back in that same order through CREATOR, which passes them to the superclass
 * constructor.
 */
package com.zalmedor.io.data.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Name extends $AutoValue_Name {
    public static final Parcelable.Creator<AutoValue_Name> CREATOR = new Parcelable.Creator<AutoValue_Name>() {
        @Override
        public AutoValue_Name createFromParcel(Parcel in) {
            return new AutoValue_Name(
                    in.readString(),
                    in.readString()
            );
        }

        @Override
        public AutoValue_Name[] newArray(int size) {
            return new AutoValue_Name[size];
        }
    };

    AutoValue_Name(final String first,
        final String last) {
        super(first, last);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel; writeString also records null, so a null part
        // comes back as null.
        dest.writeString(first());
        dest.writeString(last());
    }

    @Override public int describeContents() 
    {
        return 0;
    }
}
