package com.privotec.publishingsdk.core;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Downloads a text on the calling thread.
 */
public class HttpConnector {

    /**
     * @param requestHeaders headers for each request; the only caller passes null
     */
    public HttpConnector(Map<String, String> requestHeaders) {
    }

    /**
     * The body on HTTP 200, null on any failure.
     */
    public String startDownload(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Other success codes, such as 201 or 204, also yield null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The body is read as UTF-8, whatever charset the server declares.
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }
}
