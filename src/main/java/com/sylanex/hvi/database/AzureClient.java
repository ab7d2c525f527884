/*
 * Builds a new mobile service client for the fixed backend address on every call. An OkHttp
 * factory gives each HTTP client connect and read timeouts of 1200 seconds, that is twenty
 * minutes.
 */
package com.sylanex.hvi.database;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AzureClient {
    private Context context;

    public AzureClient(Context context) {
        this.context=context;
    }

    /**
     * Throws MalformedURLException when the backend address cannot be parsed as a URL.
     */
    public MobileServiceClient getAzureClient() throws MalformedURLException {
        MobileServiceClient azureClient = new MobileServiceClient(
                "https://backend.example",
                context);
        azureClient.setAndroidHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createOkHttpClient() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1200, TimeUnit.SECONDS)
                        .readTimeout(1200, TimeUnit.SECONDS)
                        .build();
                return client;
            }
        });
        return azureClient;
    }
}
