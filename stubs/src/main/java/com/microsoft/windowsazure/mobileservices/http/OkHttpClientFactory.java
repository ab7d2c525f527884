// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.http;

import okhttp3.OkHttpClient;

/** Supplies the OkHttp client that a MobileServiceClient uses for all its HTTP calls. */
public interface OkHttpClientFactory {
    OkHttpClient createOkHttpClient();
}
