/*
 * Performs blocking HTTP GETs for the providers. It follows redirects, sends a fixed browser
 * User-Agent and gives up after 30 seconds to connect or 30 seconds to read. The body is decoded
 * as UTF-8 whatever charset the server declares. An error status yields null rather than an
 * exception, while network failures still throw IOException.
 */
package com.sysalin.api.network;

import com.sysalin.api.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP client shared by the providers
 */
public class NetworkClient {
    private static final String TAG = "NetworkClient";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/143.0.0.0 Safari/537.36";
    private static final int TIMEOUT_MS = 30000;

    /**
     * GET a URL and return its body, or null when the server answers with an error status
     */
    public String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            int responseCode = connection.getResponseCode();
            // A 404 or a 500 returns null rather than throwing, so every caller checks for null
            // before it parses.
            if (responseCode >= 400) {
                Logger.e(TAG, "HTTP error " + responseCode + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the early null return and any exception, so no
            // connection outlives its call.
            connection.disconnect();
        }
    }
}
