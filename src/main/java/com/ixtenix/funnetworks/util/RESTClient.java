package com.ixtenix.funnetworks.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HTTP calls to the backend over HttpURLConnection.
 */
public class RESTClient {

    private static final String TAG = RESTClient.class.getSimpleName();
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    public enum RequestType {
        GET,
        POST
    }

    /**
     * Performs the request and returns the response body as a JSON object (an empty one when the
     * body is not a JSON object) with the HTTP status put in as "responseCode". The response text
     * is appended to {@code response}. Error statuses are answered the same way, from the error
     * stream. With {@code gzip} a gzip-encoded response is asked for and unpacked.
     */
    public static JSONObject getJSONObject(String url, String body, RequestType type, String userAgent,
                                           StringBuilder response, boolean gzip, Map<String, String> headers)
            throws IOException, JSONException {
        Logger.debug(TAG, type + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(type.name());
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (gzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (type == RequestType.POST && body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                text = readText(in);
            }
            response.append(text);
            Logger.debug(TAG, "response " + responseCode + ": " + text);

            JSONObject json = new JSONObject();
            try {
                Object value = new JSONTokener(text).nextValue();
                if (value instanceof JSONObject) {
                    json = (JSONObject) value;
                }
            } catch (JSONException e) {
                // not a JSON object: answered with an empty one
            }
            json.put("responseCode", responseCode);
            return json;
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
