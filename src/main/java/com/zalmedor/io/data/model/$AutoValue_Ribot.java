package com.zalmedor.io.data.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Value part of AutoValue_Ribot, as AutoValue and its Gson extension would generate it: the
 * profile field, equality and the Gson adapter (JSON key "profile").
 */
abstract class $AutoValue_Ribot extends Ribot {

  private final Profile profile;

  $AutoValue_Ribot(Profile profile) {
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
  }

  @Override
  public Profile profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "Ribot{profile=" + profile + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Ribot) {
      return profile.equals(((Ribot) o).profile());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= profile.hashCode();
    return h;
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Ribot> {
    private final TypeAdapter<Profile> profileAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.profileAdapter = gson.getAdapter(Profile.class);
    }

    @Override
    public void write(JsonWriter out, Ribot object) throws IOException {
      if (object == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("profile");
      profileAdapter.write(out, object.profile());
      out.endObject();
    }

    @Override
    public Ribot read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      Profile profile = null;
      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          continue;
        }
        if (name.equals("profile")) {
          profile = profileAdapter.read(in);
        } else {
          in.skipValue();
        }
      }
      in.endObject();
      return new AutoValue_Ribot(profile);
    }
  }
}
