package com.privotec.publishingsdk.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a text on the calling thread.
 */
public class HttpConnector {
    private final Map<String, String> mRequestHeaders;

    /**
     * @param requestHeaders headers sent with each request, or null for none
     */
    public HttpConnector(Map<String, String> requestHeaders) {
        mRequestHeaders = requestHeaders;
    }

    /**
     * The body on HTTP 200, null on any failure.
     */
    public String startDownload(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (mRequestHeaders != null) {
                for (Map.Entry<String, String> header : mRequestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1;) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
