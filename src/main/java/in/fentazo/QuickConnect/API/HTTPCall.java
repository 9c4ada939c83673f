package in.fentazo.QuickConnect.API;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain GET and POST over OkHttp; each returns the reply body, or null when the request fails.
 */
public class HTTPCall {

    /**
     * One client shared by every instance, so all calls reuse the same connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public String GET(String url) {
        return call(new Request.Builder().url(url).build());
    }

    public String POST(String url, RequestBody body) {
        return call(new Request.Builder().url(url).post(body).build());
    }

    private String call(Request request) {
        try (Response response = client.newCall(request).execute()) {
            // A reply outside 2xx also gives null, the same as a network failure.
            // Try-with-resources closes the response either way.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
