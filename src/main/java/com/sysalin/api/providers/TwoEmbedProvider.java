/*
 * Reads streams from an embed page's HTML rather than from an API. It builds the page URL from the
 * TMDB id, fetches it and uses Jsoup to select every anchor that has a data-link attribute inside
 * an element of class servers. Each anchor's data-link becomes the stream URL, its text the name
 * and its data-quality the quality. A null page or no matching anchors gives an empty list, and
 * other failures are logged.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 2Embed Provider
 * Reads the server list of the 2embed.cc embed page
 */
public class TwoEmbedProvider implements StreamProvider {
    private static final String TAG = "TwoEmbedProvider";
    private static final String BASE_URL = "https://www.2embed.cc";

    private final NetworkClient networkClient;

    public TwoEmbedProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "2Embed";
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
            String embedUrl = buildEmbedUrl(query, tmdbId);
            Logger.d(TAG, "Fetching embed page: " + embedUrl);
            String html = networkClient.get(embedUrl);
            if (html == null) {
                Logger.e(TAG, "Empty response from embed page");
                return streams;
            }

            // Anchors without a data-link attribute are not selected at all.
            for (Element server : Jsoup.parse(html).select(".servers a[data-link]")) {
                String link = server.attr("data-link");
                String quality = server.attr("data-quality");
                Stream stream = new Stream(getName(), getName() + " - " + server.text(), query.getTitle(),
                        link, quality.isEmpty() ? "HD" : quality);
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
     * Build the embed page URL of a movie or a TV episode
     */
    private String buildEmbedUrl(SearchQuery query, String tmdbId) {
        // Any media type other than tv uses the movie form; for TV, season and episode default to
        // 1, so a query with neither asks for the first episode.
        if (!"tv".equals(query.getMediaType())) {
            return BASE_URL + "/embed/" + tmdbId;
        }
        int season = query.getSeason() != null ? query.getSeason() : 1;
        int episode = query.getEpisode() != null ? query.getEpisode() : 1;
        return BASE_URL + "/embedtv/" + tmdbId + "&s=" + season + "&e=" + episode;
    }
}
