/*
 * Declares a Retrofit GET whose relative URL is the caller-supplied link.
 */
package app.ads;

import model.AdResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AdApi
{
    @GET("{link}")
    Call<AdResponse> fetch(@Path("link") String link);
}
