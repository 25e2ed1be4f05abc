/*
 * Gives Gson the type adapters for the Name, Profile and Ribot models by checking the requested
 * raw type against each in turn.
 */
package com.zalmedor.io.util;

import com.zalmedor.io.data.model.Name;
import com.zalmedor.io.data.model.Profile;
import com.zalmedor.io.data.model.Ribot;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AutoValueGson_MyGsonTypeAdapterFactory extends MyGsonTypeAdapterFactory {

  @SuppressWarnings("unchecked")
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    // isAssignableFrom also matches subclasses, so generated implementations of these models reach
    // the same adapter.
    if (Name.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Name.typeAdapter(gson);
    }
    if (Profile.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Profile.typeAdapter(gson);
    }
    if (Ribot.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Ribot.typeAdapter(gson);
    }
    // Null tells Gson this factory does not handle the type, so Gson tries its other factories.
    return null;
  }
}
