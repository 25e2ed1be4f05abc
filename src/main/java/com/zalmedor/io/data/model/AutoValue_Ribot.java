/*
 * Makes a value holding one Profile Parcelable by writing that Profile as a nested Parcelable and
 * reading it back with Profile's class loader, so the Profile and the Name inside it are rebuilt
 * by their own CREATORs.
 */
package com.zalmedor.io.data.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Ribot extends $AutoValue_Ribot {
    public static final Parcelable.Creator<AutoValue_Ribot> CREATOR = new Parcelable.Creator<AutoValue_Ribot>() {
        @Override
        public AutoValue_Ribot createFromParcel(Parcel in) {
            return new AutoValue_Ribot(
                    (Profile) in.readParcelable(Profile.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_Ribot[] newArray(int size) {
            return new AutoValue_Ribot[size];
        }
    };

    AutoValue_Ribot(final com.zalmedor.io.data.model.Profile profile) {
        super(profile);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(profile(), flags);
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override public int describeContents() 
    {
        return 0;
    }
}
