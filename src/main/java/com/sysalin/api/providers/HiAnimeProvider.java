/*
 * Finds anime streams with three requests that must run in order, because each needs an id from
 * the one before. The first searches by title and takes the first anime, the second lists that
 * anime's episodes to find the id of the wanted number, and the third fetches that episode's
 * sources. Each source becomes a stream that carries the episode's headers and subtitles, which
 * are parsed once and shared by all its streams. getData unwraps the data object of every reply,
 * and any failure along the way is logged and returns the streams gathered so far.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.models.Subtitle;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HiAnime Provider
 * Finds the anime by title on the hianime.to API, then takes the sources and subtitles of the episode
 */
public class HiAnimeProvider implements StreamProvider {
    private static final String TAG = "HiAnimeProvider";
    private static final String API_BASE_URL = "https://hianime.to/api/v2/hianime";

    private final NetworkClient networkClient;

    public HiAnimeProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "HiAnime";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "anime".equals(mediaType);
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
            JSONObject found = getData(API_BASE_URL + "/search?q=" + URLEncoder.encode(title, StandardCharsets.UTF_8));
            JSONArray animes = found == null ? null : found.optJSONArray("animes");
            if (animes == null || animes.isEmpty()) {
                Logger.e(TAG, "No anime found for: " + title);
                return streams;
            }
            // Only the first search hit is used, so a title that matches several series gets
            // whichever one the API lists first.
            String animeId = animes.getJSONObject(0).getString("id");

            // The season is never read; a query with no episode number asks for episode 1.
            String episodeId = findEpisodeId(animeId, query.getEpisode() != null ? query.getEpisode() : 1);
            if (episodeId == null) {
                Logger.e(TAG, "Episode not found for: " + animeId);
                return streams;
            }

            JSONObject data = getData(API_BASE_URL + "/episode/sources?animeEpisodeId="
                    + URLEncoder.encode(episodeId, StandardCharsets.UTF_8));
            if (data == null) {
                Logger.e(TAG, "No sources for episode: " + episodeId);
                return streams;
            }

            // Its tracks have the shape of the FMovies API's
            List<Subtitle> subtitles = FMoviesProvider.parseSubtitles(data.optJSONArray("tracks"));
            JSONObject headersObj = data.optJSONObject("headers");
            // Header values are copied into a plain map; getString throws when a value is not a
            // string, and the catch below then returns an empty result.
            Map<String, String> headers = new HashMap<>();
            if (headersObj != null) {
                for (String key : headersObj.keySet()) {
                    headers.put(key, headersObj.getString(key));
                }
            }

            JSONArray sources = data.optJSONArray("sources");
            for (int i = 0; sources != null && i < sources.length(); i++) {
                JSONObject source = sources.getJSONObject(i);
                String quality = source.optString("quality", "Auto");
                // A source without a url makes getString throw, which ends the loop and keeps the
                // streams already added.
                Stream stream = new Stream(getName(), getName() + " - " + quality, title, source.getString("url"), quality);
                stream.setStreamType(source.optString("type", "hls"));
                // Empty headers and subtitles are left null on the stream rather than set as empty
                // collections, which matches the null checks that readers make.
                if (!headers.isEmpty()) {
                    stream.setHeaders(headers);
                }
                if (!subtitles.isEmpty()) {
                    stream.setSubtitles(subtitles);
                }
                streams.add(stream);
            }
            Logger.d(TAG, "Total streams extracted: " + streams.size());
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }

    /**
     * GET an API URL and return its "data" object, or null when the API has none
     */
    private JSONObject getData(String url) throws IOException {
        Logger.d(TAG, "Requesting: " + url);
        String response = networkClient.get(url);
        // An error status and a reply without data both give null, so callers test a single value.
        return response == null ? null : new JSONObject(response).optJSONObject("data");
    }

    /**
     * Find the id of the episode with this number, or null
     */
    private String findEpisodeId(String animeId, int number) throws IOException {
        JSONObject data = getData(API_BASE_URL + "/anime/" + animeId + "/episodes");
        JSONArray episodes = data == null ? null : data.optJSONArray("episodes");
        for (int i = 0; episodes != null && i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            // optInt gives 0 when number is missing, so such an entry never matches a requested
            // episode of 1 or more; the first matching entry wins.
            if (episode.optInt("number") == number) {
                return episode.getString("episodeId");
            }
        }
        return null;
    }
}
