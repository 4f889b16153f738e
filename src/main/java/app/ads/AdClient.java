package app.ads;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdClient
{
    public static String baseUrl = "https://raw.githubusercontent.com/sample-owner/sample-repo/master/ads/";

    public static Retrofit retrofit;

    public static Retrofit getRetrofit() {

        // Built once and cached; a null or empty baseUrl leaves retrofit null, so every caller
        // must check the result.
        if (retrofit == null && baseUrl != null && !baseUrl.equals(""))
        {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();

            retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        }

        return retrofit;
    }

    /**
     * Has no effect once getRetrofit has built the client.
     */
    public static void setBaseUrl(String link) {
        baseUrl = link;
    }
}
