/*
 * Queues an asynchronous ad request on the shared Retrofit client.
 */
package app.ads;

import model.AdResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class AdLoader
{
    public static void fetch(Callback<AdResponse> callback, String path)
    {
        Retrofit retrofit = AdClient.getRetrofit();

        // Without a base URL nothing is sent and the callback never runs.
        if (retrofit != null)
        {
            AdApi api = retrofit.create(AdApi.class);
            Call<AdResponse> call = api.fetch(path);
            call.enqueue(callback);
        }
    }
}
