/*
 * Turns a TMDB id into VidRock streams. getStreams builds one API URL for a movie or an episode
 * and fetches it through the shared NetworkClient. It reads the reply as a JSON object keyed by
 * server name and makes one Stream for each server whose entry has a non-empty url. Every failure
 * is logged and ends in an empty or partial list; getStreams never throws.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * VidRock Provider
 * Uses the vidrock.net API, which answers one source per server name
 */
public class VidRockProvider implements StreamProvider {
    private static final String TAG = "VidRockProvider";
    private static final String API_BASE_URL = "https://vidrock.net/api";

    private final NetworkClient networkClient;

    public VidRockProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "VidRock";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        // Only these two exact lower-case values pass, so "anime", "adult" or null are refused.
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String tmdbId = query.getTmdbId();
        if (tmdbId == null || tmdbId.isEmpty()) {
            Logger.e(TAG, "No TMDB ID provided");
            return streams;
        }

        try {
            String apiUrl = API_BASE_URL + "/movie/" + tmdbId;
            if ("tv".equals(query.getMediaType())) {
                // A missing season or episode becomes 1, so a tv query for 1399 with neither asks
                // /tv/1399/1/1.
                apiUrl = API_BASE_URL + "/tv/" + tmdbId + "/" + (query.getSeason() != null ? query.getSeason() : 1)
                        + "/" + (query.getEpisode() != null ? query.getEpisode() : 1);
            }
            Logger.d(TAG, "Requesting streams from: " + apiUrl);

            String response = networkClient.get(apiUrl);
            // A null body gives an empty list, with no exception.
            if (response == null) {
                Logger.e(TAG, "Empty response from API");
                return streams;
            }

            JSONObject servers = new JSONObject(response);
            // The order of the streams is the JSONObject's key order, not necessarily the order in
            // the reply.
            for (String server : servers.keySet()) {
                // A server without a source for this title answers null
                JSONObject source = servers.optJSONObject(server);
                // optString gives "" for an absent url, so a missing or empty url skips that
                // server as well.
                if (source == null || source.optString("url").isEmpty()) {
                    continue;
                }
                // The provider label carries the server name, e.g. "VidRock - atlas". Quality
                // falls back to "HD" and type to "hls".
                Stream stream = new Stream(getName(), getName() + " - " + server, query.getTitle(),
                        source.getString("url"), source.optString("quality", "HD"));
                stream.setStreamType(source.optString("type", "hls"));
                streams.add(stream);
            }
            Logger.d(TAG, "Total streams extracted: " + streams.size());
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
