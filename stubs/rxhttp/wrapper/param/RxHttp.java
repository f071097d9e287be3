// Stand-in for RxHttp, written for this project from its callers: only the members it calls
// (form POST over okhttp, JSON body parsed with gson, delivered as an RxJava3 Observable).
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RxHttp {
    private static final Gson GSON = new Gson();
    private static OkHttpClient sClient;
    private static String sBaseUrl = "";

    private final String mUrl;
    private final FormBody.Builder mForm = new FormBody.Builder();

    private RxHttp(String url) {
        mUrl = url;
    }

    public static void init(OkHttpClient client, String baseUrl) {
        sClient = client;
        sBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    public static RxHttp postForm(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new RxHttp(path);
        }
        if (sBaseUrl.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        } else if (!sBaseUrl.isEmpty() && !sBaseUrl.endsWith("/") && !path.startsWith("/")) {
            path = "/" + path;
        }
        return new RxHttp(sBaseUrl + path);
    }

    /** A null value is sent as an empty field. */
    public RxHttp add(String key, Object value) {
        mForm.add(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /**
     * Posts the form when subscribed (on Schedulers.io()), then emits the parsed body and
     * completes. A non-2xx answer, a network failure or an unparsable body goes to onError.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        final Request request = new Request.Builder().url(mUrl).post(mForm.build()).build();
        return Observable.<T>create(emitter -> {
            OkHttpClient client = sClient != null ? sClient : new OkHttpClient();
            Call call = client.newCall(request);
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + request.url());
                }
                ResponseBody body = response.body();
                T result = GSON.fromJson(body == null ? "" : body.string(), type);
                if (result == null) {
                    throw new IOException("Empty body from " + request.url());
                }
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                // After disposal the error is dropped instead of reaching RxJavaPlugins.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
