package com.eldetec.utils;

import android.os.Handler;
import android.os.Looper;

import com.eldetec.BuildConfig;
import com.eldetec.model.StartProcessModel;

import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's server. Its address is BuildConfig.BASEURL unless the system property
 * eldetec.baseurl names another, such as the stand-in in stubs/ on this machine.
 */
public class ApiClient {

    public interface ApiInterface {
        @GET
        Call<String> getStatus(@Url String url);

        @FormUrlEncoded
        @POST
        Call<StartProcessModel> startProcess(@Url String url, @FieldMap Map<String, String> fields);
    }

    public static ApiInterface getApiInterface() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("eldetec.baseurl", BuildConfig.BASEURL))
                // The screens' callbacks touch views, so they run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
