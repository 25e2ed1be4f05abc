/*
 * Immutable profile value that is built through a generated builder and read through a generated
 * Gson adapter.
 */
package com.zalmedor.io.data.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.Date;

@AutoValue
public abstract class Profile implements Parcelable {

    public abstract Name name();

    /**
     * Only avatar and bio accept null; the AutoValue builder throws from build() if any other
     * property was never set, and its setters reject null for those properties.
     */
    @Nullable
    public abstract String avatar();

    @Nullable
    public abstract String bio();

    public abstract String hexColor();

    public abstract String email();

    public abstract Date dateOfBirth();

    public static Builder builder() {
        return new AutoValue_Profile.Builder();
    }

    public static TypeAdapter<Profile> typeAdapter(Gson gson) {
        return new AutoValue_Profile.GsonTypeAdapter(gson);
    }

    /**
     * Each setter returns the builder so calls can chain, and the setters may be called in any
     * order before build().
     */
    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder setName(Name name);
        public abstract Builder setAvatar(String avatar);
        public abstract Builder setBio(String bio);
        public abstract Builder setHexColor(String hexColor);
        public abstract Builder setEmail(String email);
        public abstract Builder setDateOfBirth(Date dateOfBirth);
        public abstract Profile build();
    }
}
