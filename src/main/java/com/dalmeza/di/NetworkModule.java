package com.dalmeza.di;

import android.app.Application;

import java.io.File;

import dagger.Module;
import dagger.Provides;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The one OkHttpClient shared by every Retrofit in ApiModule, with its response cache and request
 * logging.
 */
@Module
class NetworkModule {
    private static final String CACHE_DIR = "okhttp_cache";
    private static final long CACHE_SIZE = 10 * 1024 * 1024; // 10 MB

    // BASIC logs each request line and the response code and time, but no headers or bodies,
    // which carry passwords and tokens.
    @Provides
    HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    @Provides
    File provideCacheFile(Application context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    @Provides
    Cache provideCache(File cacheFile) {
        return new Cache(cacheFile, CACHE_SIZE);
    }

    @Provides
    OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor, Cache cache) {
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();
    }
}
