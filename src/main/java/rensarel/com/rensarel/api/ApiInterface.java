/*
 * Retrofit call that posts the form field test to videosapi.php and returns the reply parsed as
 * model.
 */
package rensarel.com.rensarel.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {


    @FormUrlEncoded
    @POST("videosapi.php")
    Call<model> getVideos(@Field("test")  String test);
}
