/*
 * Scrapes a player page rather than calling an API. It builds the player URL from the TMDB id,
 * adding season and episode for TV, fetches the HTML and uses a regular expression to take the
 * first sources array from the page's script. That array is parsed as JSON, and each entry's file
 * becomes a stream named after its label. A missing id, a missing page or no match gives an empty
 * list; other failures are logged and return what was gathered.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MultiEmbed Provider
 * Reads the sources list from the multiembed.mov player script
 */
public class MultiEmbedProvider implements StreamProvider {
    private static final String TAG = "MultiEmbedProvider";
    private static final String BASE_URL = "https://multiembed.mov/";
    /**
     * The lazy .*? with DOTALL stops at the first closing bracket, even across lines: for sources:
     * [{file:"a"}] it captures [{file:"a"}], so the array must not contain a ] of its own.
     */
    private static final Pattern SOURCES_PATTERN = Pattern.compile("sources\\s*:\\s*(\\[.*?\\])", Pattern.DOTALL);

    private final NetworkClient networkClient;

    public MultiEmbedProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "MultiEmbed";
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
            String playerUrl = BASE_URL + "?video_id=" + tmdbId + "&tmdb=1";
            if ("tv".equals(query.getMediaType())) {
                // TV URLs add s and e, each 1 when absent; every other media type sends only the
                // id.
                playerUrl += "&s=" + (query.getSeason() != null ? query.getSeason() : 1)
                        + "&e=" + (query.getEpisode() != null ? query.getEpisode() : 1);
            }
            Logger.d(TAG, "Fetching player: " + playerUrl);

            String html = networkClient.get(playerUrl);
            // A null page is matched as an empty string, so it lands in the no-sources branch.
            Matcher matcher = SOURCES_PATTERN.matcher(html == null ? "" : html);
            if (!matcher.find()) {
                Logger.e(TAG, "No sources in player page");
                return streams;
            }

            // The script's array literal is read leniently by org.json (unquoted keys)
            JSONArray sources = new JSONArray(matcher.group(1));
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.getJSONObject(i);
                String label = source.optString("label", "Auto");
                Stream stream = new Stream(getName(), getName() + " - " + label, query.getTitle(),
                        source.getString("file"), label);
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
