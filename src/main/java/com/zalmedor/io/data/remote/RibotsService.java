package com.zalmedor.io.data.remote;

import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.MyGsonTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit service of the Ribot models (Gson adapters from MyGsonTypeAdapterFactory). It declares
 * no endpoint yet, so it sends nothing.
 */
public interface RibotsService {

    class Creator {
        public static RibotsService newRibotsService() {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                    MyGsonTypeAdapterFactory.create()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Fin.ENDPOINT_API)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            return retrofit.create(RibotsService.class);
        }
    }
}
