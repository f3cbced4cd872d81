package rensarel.com.rensarel.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Where the video server answers; it must end with "/". Points at this machine by default.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    public static ApiInterface getApi() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
