/*
 * Builds one shared Retrofit client for a form-posting web service and declares the calls it
 * accepts. Callers get the client from getClient and pass ApiInterfaceHVI to its create method to
 * obtain a working proxy. The client is made on the first request and reused afterwards, and every
 * response is parsed by one lenient Gson instance into either a JSON array or a plain string.
 */
package com.sylanex.hvi.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class DotNetApiClient {

  private static final String BASE_URL = "https://service-one.example/";
  /**
   * Null until the first getClient call and only written inside that synchronized method, so the
   * check-then-build runs once even when several threads call at the same time.
   */
  private static Retrofit retrofit;
  private static Gson gson = new GsonBuilder().setLenient().create();

  private DotNetApiClient() {
  }

  public static synchronized Retrofit getClient() {

    if (retrofit == null) {
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .build();
      retrofit = new Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        // Answers on the main thread, as Retrofit's Android platform gives them; callers touch views.
        .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
        .build();
    }

    return retrofit;

  }

  public interface ApiInterfaceHVI {
    @FormUrlEncoded
    @POST("hvimv01_login.asmx/getLoginByEmail")
    Call<JsonArray> getLoginDetail(@Field("email") String email);

    /**
     * The email travels under the form field named user, not email.
     */
    @FormUrlEncoded
    @POST("hvimv01_subscription.asmx/getSubscription")
    Call<JsonArray> getSubscriptionDetail(@Field("user") String email);

    @FormUrlEncoded
    @POST("hvimv02.asmx/getUpdateFuelBunker")
    Call<String> setUpdateFuelBunker(@Field("id") String id, @Field("master_email") String masterEmail, @Field("filling_qty") String fillingQty);

    @FormUrlEncoded
    @POST("hvimv01_login.asmx/getBlockedAndAssignedUser")
    Call<JsonArray> getEmployeeDetail(@Field("master_email") String masterEmail, @Field("user_name") String userName);

  }

}
