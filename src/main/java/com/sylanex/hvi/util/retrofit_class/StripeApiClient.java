/*
 * Lazily builds one reused Retrofit client for a payment-setup service and declares two form posts
 * whose replies parse into JSON objects. Unlike the other client classes, it sets no callback
 * executor, so asynchronous answers arrive wherever Retrofit's platform default sends them.
 */
package com.sylanex.hvi.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class StripeApiClient {
  private static final String BASE_URL = "https://service-three.example/";
  private static Retrofit retrofit;
  private static Gson gson = new GsonBuilder().setLenient().create();

  private StripeApiClient() {
  }

  public static synchronized Retrofit getClient() {

    if (retrofit == null) {
      // Connect, write and read each allow 300 seconds before the call fails with a timeout.
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .build();

      retrofit = new Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build();
    }

    return retrofit;

  }

  /**
   * Every value, vehicle_count included, is sent as a string form field, so callers must format
   * numbers themselves.
   */
  public interface StripeApiInterface {
    //Create Subscription API
    @FormUrlEncoded
    @POST("createSubscription.php")
    Call<JsonObject> createSubscription(@Field("customerID") String customerID, @Field("plan_id") String plan_id,
                                        @Field("vehicle_count") String vehicle_count, @Field("customer_type") String customer_type);

    //Get Setup Intent API
    @FormUrlEncoded
    @POST("getSetupIntent.php")
    Call<JsonObject> getSetupIntent(@Field("email") String email, @Field("desc_customer") String desc_customer);
  }

}
