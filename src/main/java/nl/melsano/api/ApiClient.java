/*
 * Every call builds one HttpURLConnection. get and post turn their arguments into a request, and
 * send adds the Basic credentials as they are stored in the shared settings at that moment. send
 * then writes any JSON body, reads the whole answer as UTF-8 and closes the connection. The
 * callers turn that text back into objects with one shared Gson.
 */
package nl.melsano.api;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import nl.melsano.AppConfig;
import nl.melsano.database.SharedDatabase;

/**
 * Talks JSON with the API server at AppConfig.apiBase(), signed in with the user's credentials
 * (Basic authentication). A status of 400 or more is thrown as an IOException.
 */
public final class ApiClient {

    /**
     * One answer of a GET: the records changed since the asked timestamp, and the server time to
     * ask from next time.
     */
    public static final class Page<T> {
        public String timestamp;
        public List<T> data;
    }

    private static final Gson gson = new Gson();

    /**
     * path is relative to the base address, e.g. "projects?since=...".
     */
    public static <T> Page<T> get(String path, Class<T> type) throws IOException {
        // The parameterised type lets Gson fill data with T objects rather than with generic maps.
        return gson.fromJson(send("GET", path, null), TypeToken.getParameterized(Page.class, type).getType());
    }

    public static JsonObject post(String path, Object body) throws IOException {
        return gson.fromJson(send("POST", path, gson.toJson(body)), JsonObject.class);
    }

    private static String send(String method, String path, String body) throws IOException {
        // The path is appended as it is, and the base already ends in "/", so the path must not
        // begin with "/".
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.apiBase() + path).openConnection();
        connection.setRequestMethod(method);
        String credentials = SharedDatabase.sharedSettingsDao.getUserName() + ":" + SharedDatabase.sharedSettingsDao.getUserPassword();
        // NO_WRAP keeps the Base64 text free of line breaks, which a header value cannot hold.
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // This call sends the request, with any body, and waits for the status.
        int status = connection.getResponseCode();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // For failures the body is read from the error stream, so its text can go into the
        // exception below.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
        } finally {
            connection.disconnect();
        }
        String text = answer.toString("UTF-8");
        if (status >= 400) throw new IOException(method + " " + path + ": " + status + " " + text);
        return text;
    }
}
