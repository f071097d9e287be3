/*
 * Configures RxHttp once with an OkHttp client whose connect, read and write timeouts are each 10
 * seconds; it needs to run before any request is made.
 */
package com.bravoro.helper.tthree.util;

import android.app.Application;

import com.bravoro.helper.tthree.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {

    /**
     * Sets RxHttp's client and the server base URL, a string resource.
     */
    public static void init(Application app) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(client, app.getString(R.string.server_base_url));
    }
}
