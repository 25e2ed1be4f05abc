package com.zalmedor.io.util;

import com.google.gson.TypeAdapterFactory;

/**
 * create() returns the generated subclass that registers the Name, Profile and Ribot adapters.
 */
public abstract class MyGsonTypeAdapterFactory implements TypeAdapterFactory {
    public static TypeAdapterFactory create() {
        return new AutoValueGson_MyGsonTypeAdapterFactory();
    }
}
