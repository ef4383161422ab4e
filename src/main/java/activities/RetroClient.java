/*
 * Builds a Retrofit service for logging page visits. logVisit sends a GET to app_log.json with the
 * email, page and time as query parameters, and Gson turns the reply into a JsonObject.
 */
package activities;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the visit log service.
 */
public class RetroClient {
    private static final String ROOT_URL = "https://www.coursehub.example/";

    public interface ApiService {
        @GET("app_log.json")
        Call<JsonObject> logVisit(@Query("email") String email, @Query("visited_page") String visited_page, @Query("visited_at") String visited_at);
    }

    /**
     * Every call builds a new Retrofit instance and service proxy; nothing is cached between
     * calls.
     */
    public static ApiService getApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
