/*
 * Turns a title search on a video API into embed streams, for the adult media type only.
 * getStreams builds one search URL with the title URL-encoded, fetches it through the shared
 * NetworkClient and reads the videos array of the JSON reply. Each video with a non-empty embed
 * value becomes a stream whose name carries the video's length_min field and whose quality is
 * null. Every failure, from a missing title to bad JSON, is logged and ends with the streams
 * gathered so far, never with an exception.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Eporner Provider
 * Searches the eporner.com video API by title; each video found is an embed stream
 */
public class EpornerProvider implements StreamProvider {
    private static final String TAG = "EpornerProvider";
    private static final String SEARCH_URL = "https://www.eporner.com/api/v2/video/search/";

    private final NetworkClient networkClient;

    public EpornerProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "Eporner";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "adult".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String title = query.getTitle();
        if (title == null || title.isEmpty()) {
            Logger.e(TAG, "No title provided");
            return streams;
        }

        try {
            // The title is encoded so that spaces and ampersands cannot break the query; "a b",
            // for example, is sent as a+b.
            String searchUrl = SEARCH_URL + "?query=" + URLEncoder.encode(title, StandardCharsets.UTF_8) + "&format=json";
            Logger.d(TAG, "Searching: " + searchUrl);

            String response = networkClient.get(searchUrl);
            // A null body from an error status and a reply without a videos array both lead to the
            // empty result below.
            JSONArray videos = response == null ? null : new JSONObject(response).optJSONArray("videos");
            if (videos == null || videos.isEmpty()) {
                Logger.e(TAG, "No videos found for: " + title);
                return streams;
            }

            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                String embed = video.optString("embed", "");
                if (embed.isEmpty()) {
                    continue;
                }
                // The search API gives no quality
                Stream stream = new Stream(getName(), getName() + " - " + video.optString("length_min", ""),
                        video.optString("title", title), embed, null);
                stream.setStreamType("embed");
                streams.add(stream);
            }
            Logger.d(TAG, "Total streams extracted: " + streams.size());
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
