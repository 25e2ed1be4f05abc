package com.zalmedor.io.data.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Value part of AutoValue_Profile, as AutoValue and its Gson extension would generate it: fields
 * (only avatar and bio may be null), equality, the Builder behind Profile.builder() and the Gson
 * adapter (JSON keys are the property names).
 */
abstract class $AutoValue_Profile extends Profile {

  private final Name name;
  private final String email;
  private final String hexColor;
  private final Date dateOfBirth;
  private final String bio;
  private final String avatar;

  $AutoValue_Profile(Name name, String email, String hexColor, Date dateOfBirth, String bio, String avatar) {
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (email == null) {
      throw new NullPointerException("Null email");
    }
    this.email = email;
    if (hexColor == null) {
      throw new NullPointerException("Null hexColor");
    }
    this.hexColor = hexColor;
    if (dateOfBirth == null) {
      throw new NullPointerException("Null dateOfBirth");
    }
    this.dateOfBirth = dateOfBirth;
    this.bio = bio;
    this.avatar = avatar;
  }

  @Override
  public Name name() {
    return name;
  }

  @Override
  public String avatar() {
    return avatar;
  }

  @Override
  public String bio() {
    return bio;
  }

  @Override
  public String hexColor() {
    return hexColor;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  public Date dateOfBirth() {
    return dateOfBirth;
  }

  @Override
  public String toString() {
    return "Profile{name=" + name + ", avatar=" + avatar + ", bio=" + bio + ", hexColor=" + hexColor
        + ", email=" + email + ", dateOfBirth=" + dateOfBirth + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Profile) {
      Profile that = (Profile) o;
      return name.equals(that.name())
          && (avatar == null ? that.avatar() == null : avatar.equals(that.avatar()))
          && (bio == null ? that.bio() == null : bio.equals(that.bio()))
          && hexColor.equals(that.hexColor())
          && email.equals(that.email())
          && dateOfBirth.equals(that.dateOfBirth());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= (avatar == null) ? 0 : avatar.hashCode();
    h *= 1000003;
    h ^= (bio == null) ? 0 : bio.hashCode();
    h *= 1000003;
    h ^= hexColor.hashCode();
    h *= 1000003;
    h ^= email.hashCode();
    h *= 1000003;
    h ^= dateOfBirth.hashCode();
    return h;
  }

  static final class Builder extends Profile.Builder {
    private Name name;
    private String avatar;
    private String bio;
    private String hexColor;
    private String email;
    private Date dateOfBirth;

    Builder() {
    }

    @Override
    public Profile.Builder setName(Name name) {
      this.name = name;
      return this;
    }

    @Override
    public Profile.Builder setAvatar(String avatar) {
      this.avatar = avatar;
      return this;
    }

    @Override
    public Profile.Builder setBio(String bio) {
      this.bio = bio;
      return this;
    }

    @Override
    public Profile.Builder setHexColor(String hexColor) {
      this.hexColor = hexColor;
      return this;
    }

    @Override
    public Profile.Builder setEmail(String email) {
      this.email = email;
      return this;
    }

    @Override
    public Profile.Builder setDateOfBirth(Date dateOfBirth) {
      this.dateOfBirth = dateOfBirth;
      return this;
    }

    @Override
    public Profile build() {
      String missing = "";
      if (name == null) {
        missing += " name";
      }
      if (hexColor == null) {
        missing += " hexColor";
      }
      if (email == null) {
        missing += " email";
      }
      if (dateOfBirth == null) {
        missing += " dateOfBirth";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Profile(name, email, hexColor, dateOfBirth, bio, avatar);
    }
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Profile> {
    private final TypeAdapter<Name> nameAdapter;
    private final TypeAdapter<String> stringAdapter;
    private final TypeAdapter<Date> dateAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.nameAdapter = gson.getAdapter(Name.class);
      this.stringAdapter = gson.getAdapter(String.class);
      this.dateAdapter = gson.getAdapter(Date.class);
    }

    @Override
    public void write(JsonWriter out, Profile object) throws IOException {
      if (object == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("name");
      nameAdapter.write(out, object.name());
      out.name("avatar");
      stringAdapter.write(out, object.avatar());
      out.name("bio");
      stringAdapter.write(out, object.bio());
      out.name("hexColor");
      stringAdapter.write(out, object.hexColor());
      out.name("email");
      stringAdapter.write(out, object.email());
      out.name("dateOfBirth");
      dateAdapter.write(out, object.dateOfBirth());
      out.endObject();
    }

    @Override
    public Profile read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      Name name = null;
      String avatar = null;
      String bio = null;
      String hexColor = null;
      String email = null;
      Date dateOfBirth = null;
      in.beginObject();
      while (in.hasNext()) {
        String key = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          continue;
        }
        switch (key) {
          case "name":
            name = nameAdapter.read(in);
            break;
          case "avatar":
            avatar = stringAdapter.read(in);
            break;
          case "bio":
            bio = stringAdapter.read(in);
            break;
          case "hexColor":
            hexColor = stringAdapter.read(in);
            break;
          case "email":
            email = stringAdapter.read(in);
            break;
          case "dateOfBirth":
            dateOfBirth = dateAdapter.read(in);
            break;
          default:
            in.skipValue();
        }
      }
      in.endObject();
      return new AutoValue_Profile(name, email, hexColor, dateOfBirth, bio, avatar);
    }
  }
}
