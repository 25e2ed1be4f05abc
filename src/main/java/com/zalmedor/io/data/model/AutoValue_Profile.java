/*
 * Makes a profile value Parcelable: writeToParcel emits the Name, email, hex colour, birth date,
 * bio and avatar in a fixed order, and CREATOR reads them back in that order to rebuild the value
 * through the superclass constructor. Java evaluates constructor arguments left to right, which is
 * what keeps each read aligned with its matching write.
 */
package com.zalmedor.io.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

final class AutoValue_Profile extends $AutoValue_Profile {
    public static final Parcelable.Creator<AutoValue_Profile> CREATOR = new Parcelable.Creator<AutoValue_Profile>() {
        @Override
        public AutoValue_Profile createFromParcel(Parcel in) {
            return new AutoValue_Profile(
                    (Name) in.readParcelable(Name.class.getClassLoader()),
                    in.readString() , 
                    in.readString() , 
                    (Date) in.readSerializable() , 
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null
            );
        }

        @Override
        public AutoValue_Profile[] newArray(int size) {
            return new AutoValue_Profile[size];
        }
    };

    AutoValue_Profile(final com.zalmedor.io.data.model.Name name,
        final java.lang.String email,
        final java.lang.String hexColor,
        final java.util.Date dateOfBirth,
        java.lang.String bio,
        java.lang.String avatar) {
        super(name, email, hexColor, dateOfBirth, bio, avatar);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(name(), flags);
        dest.writeString(email());
        dest.writeString(hexColor());
        dest.writeSerializable(dateOfBirth());
        // bio and avatar each carry a marker int first: 1 means null and nothing follows, 0 means
        // a String follows. Reading 1 for bio gives null and moves straight on to avatar's marker.
        if(bio() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(bio());
        }
        if(avatar() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(avatar());
        }
    }

    @Override public int describeContents() 
    {
        return 0;
    }
}
