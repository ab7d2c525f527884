/*
 * Sets up a lazily built, reused Retrofit client in the same way as the other client classes,
 * aimed at a second service that takes file uploads and one-time-code requests. Each upload call
 * sends a multipart body made of a ready-made file part plus text parts such as email and name.
 * The server's reply comes back as a string parsed by the lenient Gson. Paths are relative and
 * resolve against the base address, which must end with a slash for Retrofit to accept it.
 */
package com.sylanex.hvi.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class HVIApiClient {
  private static final String BASE_URL = "https://service-two.example/";
  private static Retrofit retrofit;
  /**
   * Lenient mode lets Gson read replies that are not strict JSON, such as unquoted values, instead
   * of failing the call.
   */
  private static Gson gson = new GsonBuilder().setLenient().create();

  private HVIApiClient() {
  }

  public static synchronized Retrofit getClient() {

    if (retrofit == null) {
      // Connect, write and read may each take up to 300 seconds, so a large upload on a slow link
      // is not cut off early.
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

  /**
   * The file parameters carry no name in their annotation, so each MultipartBody.Part passed in
   * must already hold its own form name and file name. sentOtp and verifyOtp post to the same path
   * and differ only in the extra code field.
   */
  public interface ApiInterface {
    //Logo Upload
    @Multipart
    @POST("upload/logo.php")
    Call<String> logoUpload(@Part MultipartBody.Part part, @Part("name") RequestBody name);

    //Send OTP
    @FormUrlEncoded
    @POST("otp/otp.php")
    Call<String> sentOtp(@Field("src") String src, @Field("phone") String phone);

    //OTP Verification
    @FormUrlEncoded
    @POST("otp/otp.php")
    Call<String> verifyOtp(@Field("src") String src, @Field("phone") String phone, @Field("code") String code);

    //Work Attachment
    @Multipart
    @POST("upload/attachment.php")
    Call<String> wo_attachmentupload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Inspection PDF Upload
    @Multipart
    @POST("upload/uploadreport.php")
    Call<String> inspectionPDFupload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Daily Inspection PDF Upload
    @Multipart
    @POST("upload/daily.php")
    Call<String> dailyPDFupload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //WO Pdf Upload
    @Multipart
    @POST("upload/uploadwo.php")
    Call<String> workorderPDFupload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Fuel Reciept Upload
    @Multipart
    @POST("upload/fuel.php")
    Call<String> fuelRecieptupload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Fuel Sign Upload
    @Multipart
    @POST("upload/fuel_sign.php")
    Call<String> fuelSign(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Document Upload
    @Multipart
    @POST("upload/vehicle_attachment.php")
    Call<String> documentUpload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Meeting Document Upload
    @Multipart
    @POST("upload/meeting.php")
    Call<String> meetingUpload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);

    //Incident Report Document Upload
    @Multipart
    @POST("upload/uploadincident.php")
    Call<String> incidentPDFupload(@Part MultipartBody.Part part, @Part("email") RequestBody email, @Part("name") RequestBody name);
  }

}
