/*
 * Gets streams in two steps. One request lists the servers for a TMDB id, as a movie or as a TV
 * episode, and then one more request per server turns its key into a link. Servers are resolved
 * one after another, so n servers cost n + 1 requests. A server whose link comes back empty is
 * skipped, the stream type is guessed from the link, and errors are logged and end with the
 * streams found so far.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PrimeSrc Provider
 * Lists the servers of a title on the primesrc.me API, then resolves each server's key to its link
 */
public class PrimeSrcProvider implements StreamProvider {
    private static final String TAG = "PrimeSrcProvider";
    private static final String API_BASE_URL = "https://primesrc.me/api/v1";

    private final NetworkClient networkClient;

    public PrimeSrcProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "PrimeSrc";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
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
            // The movie URL is built first and replaced only for tv, so any other media type is
            // requested as a movie.
            String listUrl = API_BASE_URL + "/s?tmdb=" + tmdbId + "&type=movie";
            if ("tv".equals(query.getMediaType())) {
                listUrl = API_BASE_URL + "/s?tmdb=" + tmdbId + "&season=" + (query.getSeason() != null ? query.getSeason() : 1)
                        + "&episode=" + (query.getEpisode() != null ? query.getEpisode() : 1) + "&type=tv";
            }
            Logger.d(TAG, "Listing servers: " + listUrl);

            String response = networkClient.get(listUrl);
            JSONArray servers = response == null ? null : new JSONObject(response).optJSONArray("servers");
            if (servers == null || servers.isEmpty()) {
                Logger.e(TAG, "No servers for this title");
                return streams;
            }

            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                // A server without a key makes getString throw, which stops the loop and keeps the
                // streams added before it.
                String link = resolveLink(server.getString("key"));
                if (link.isEmpty()) {
                    continue;
                }
                // Unnamed servers are numbered from 1, so the third one becomes Server 3.
                String name = server.optString("name", "Server " + (i + 1));
                Stream stream = new Stream(getName(), getName() + " - " + name, query.getTitle(),
                        link, server.optString("quality", "HD"));
                // Any link without .m3u8 is labelled mp4.
                stream.setStreamType(link.contains(".m3u8") ? "hls" : "mp4");
                streams.add(stream);
            }
            Logger.d(TAG, "Total streams extracted: " + streams.size());
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }

    /**
     * Resolve a server key to its link; empty when the API has none
     */
    private String resolveLink(String key) throws Exception {
        String response = networkClient.get(API_BASE_URL + "/l?key=" + key);
        if (response == null) {
            Logger.e(TAG, "No link for server key " + key);
            return "";
        }
        // An error status and a reply without link both give "", the single value the caller skips
        // on.
        return new JSONObject(response).optString("link", "");
    }
}
