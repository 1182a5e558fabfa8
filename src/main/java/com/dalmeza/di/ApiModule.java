package com.dalmeza.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalmeza.Constants.Constants;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.api.MyGoogleApi;
import com.dalmeza.api.PhotonApi;
import com.dalmeza.api.SocketApi;
import com.dalmeza.di.scope.GoogleApiRetrofit;
import com.dalmeza.di.scope.LookingBusApiRetrofit;
import com.dalmeza.di.scope.PhotonApiRetrofit;
import com.dalmeza.di.scope.SocketApiRetrofit;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.UserLocation;

import java.util.List;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per server, all over the OkHttpClient from NetworkModule. Calls run
 * asynchronously on OkHttp's threads, so a Single subscribed on the main thread neither blocks it
 * nor runs its map steps (some of which write the database) there.
 */
@Module(includes = NetworkModule.class)
class ApiModule {
    private static final String GOOGLE_API = "https://maps.googleapis.com/";
    // SocketApi names a full URL on every call, so this base is never used for a request.
    private static final String SOCKET_API = "https://mbus.doublemap.com/";

    // Reads a Google directions reply ({routes: [...]}) as a list of GoogleDirection and a
    // saved-places array as a list of UserLocation.
    @Provides
    Gson provideGson() {
        return new GsonBuilder()
                .registerTypeAdapter(new TypeToken<List<GoogleDirection>>() {}.getType(),
                        new GoogleDirection.ListTypeAdapter())
                .registerTypeAdapter(new TypeToken<List<UserLocation>>() {}.getType(),
                        new UserLocation.ListTypeAdapter())
                .create();
    }

    @Provides
    @LookingBusApiRetrofit
    Retrofit provideRetrofit(OkHttpClient okHttpClient, Gson apiGson) {
        return retrofit(Constants.SERVER_API, okHttpClient, GsonConverterFactory.create(apiGson));
    }

    @Provides
    LookingBusApi provideLookingBusApi(@LookingBusApiRetrofit Retrofit retrofit) {
        return retrofit.create(LookingBusApi.class);
    }

    @Provides
    @GoogleApiRetrofit
    Retrofit provideGoogleRetrofit(OkHttpClient okHttpClient, Gson apiGson) {
        return retrofit(GOOGLE_API, okHttpClient, GsonConverterFactory.create(apiGson));
    }

    @Provides
    MyGoogleApi provideMyGoogleApi(@GoogleApiRetrofit Retrofit retrofit) {
        return retrofit.create(MyGoogleApi.class);
    }

    // Photon replies are read as plain JsonObjects, so the default Gson is enough.
    @Provides
    @PhotonApiRetrofit
    Retrofit providePhotonApiRetrofit(OkHttpClient okHttpClient) {
        return retrofit(Constants.PHOTON_API, okHttpClient, GsonConverterFactory.create());
    }

    @Provides
    PhotonApi providePhotonApi(@PhotonApiRetrofit Retrofit retrofit) {
        return retrofit.create(PhotonApi.class);
    }

    @Provides
    @SocketApiRetrofit
    Retrofit provideSocketRetrofit(OkHttpClient okHttpClient) {
        return retrofit(SOCKET_API, okHttpClient, GsonConverterFactory.create());
    }

    @Provides
    SocketApi provideSocketApi(@SocketApiRetrofit Retrofit retrofit) {
        return retrofit.create(SocketApi.class);
    }

    private static Retrofit retrofit(String baseUrl, OkHttpClient okHttpClient, GsonConverterFactory converter) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(converter)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build();
    }
}
