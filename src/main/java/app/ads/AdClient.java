package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdClient
{
    public static String baseUrl = "https://raw.githubusercontent.com/sample-owner/sample-repo/master/ads/";

    public static Retrofit retrofit;

    public static Retrofit getRetrofit() {

        // Built once per base URL (setBaseUrl clears it) and cached; a null or empty baseUrl leaves
        // retrofit null, so every caller must check the result.
        if (retrofit == null && baseUrl != null && !baseUrl.equals(""))
        {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();

            // Answers arrive on the main thread, which Retrofit picks by itself only on a device.
            Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        }

        return retrofit;
    }

    /**
     * The next getRetrofit builds its client for the new base URL.
     */
    public static void setBaseUrl(String link) {
        baseUrl = link;
        retrofit = null;
    }
}
