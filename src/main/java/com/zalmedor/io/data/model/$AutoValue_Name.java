package com.zalmedor.io.data.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Value part of AutoValue_Name, as AutoValue and its Gson extension would generate it: fields,
 * equality and the Gson adapter (JSON keys "first" and "last").
 */
abstract class $AutoValue_Name extends Name {

  private final String first;
  private final String last;

  $AutoValue_Name(String first, String last) {
    if (first == null) {
      throw new NullPointerException("Null first");
    }
    this.first = first;
    if (last == null) {
      throw new NullPointerException("Null last");
    }
    this.last = last;
  }

  @Override
  public String first() {
    return first;
  }

  @Override
  public String last() {
    return last;
  }

  @Override
  public String toString() {
    return "Name{first=" + first + ", last=" + last + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Name) {
      Name that = (Name) o;
      return first.equals(that.first()) && last.equals(that.last());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= first.hashCode();
    h *= 1000003;
    h ^= last.hashCode();
    return h;
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Name> {
    private final TypeAdapter<String> stringAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.stringAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter out, Name object) throws IOException {
      if (object == null) {
        out.nullValue();
        return;
      }
      out.beginObject();
      out.name("first");
      stringAdapter.write(out, object.first());
      out.name("last");
      stringAdapter.write(out, object.last());
      out.endObject();
    }

    @Override
    public Name read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      String first = null;
      String last = null;
      in.beginObject();
      while (in.hasNext()) {
        String name = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          continue;
        }
        switch (name) {
          case "first":
            first = stringAdapter.read(in);
            break;
          case "last":
            last = stringAdapter.read(in);
            break;
          default:
            in.skipValue();
        }
      }
      in.endObject();
      return new AutoValue_Name(first, last);
    }
  }
}
