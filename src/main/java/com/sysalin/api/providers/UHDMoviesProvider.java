/*
 * Holds the request and parsing code for the TMDB scraper API, which both this provider and
 * FourKHDHubProvider use; getStreams only passes the scraper key uhdmovies and its own name.
 * getScraperStreams builds one URL from the TMDB id, the media type, the scraper key and a token,
 * and reads scrapers.<key> from the reply. When that entry's status is found, it flattens every
 * downloadLinks array of every data entry into streams. Each stream's quality comes from the
 * link's label, and its title holds the link's size.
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
 * UHDMovies Provider
 * Lists the download links of the TMDB scraper API's "uhdmovies" scraper
 */
public class UHDMoviesProvider implements StreamProvider {
    private static final String TAG = "UHDMoviesProvider";

    private final NetworkClient networkClient;

    public UHDMoviesProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "UHDMovies";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        return getScraperStreams(networkClient, query, "uhdmovies", getName());
    }

    /**
     * Make a stream of each download link that a scraper of the TMDB scraper API lists:
     * quality from its label, title its size
     */
    static List<Stream> getScraperStreams(NetworkClient networkClient, SearchQuery query, String scraper, String providerName) {
        List<Stream> streams = new ArrayList<>();
        String tmdbId = query.getTmdbId();
        if (tmdbId == null || tmdbId.isEmpty()) {
            Logger.e(TAG, scraper + ": TMDB ID is required");
            return streams;
        }

        try {
            // Every media type except tv is requested as a movie.
            String type = "tv".equals(query.getMediaType()) ? "tv" : "movie";
            String apiUrl = KMMoviesProvider.API_BASE_URL + "/" + type + "?id=" + tmdbId
                    + "&scrapers=" + scraper + "&token=" + KMMoviesProvider.API_TOKEN;
            // A season is sent only for TV, and an episode only together with a season, so a TV
            // query with neither sends only the id.
            if ("tv".equals(type) && query.getSeason() != null) {
                apiUrl += "&season=" + query.getSeason() + (query.getEpisode() != null ? "&episode=" + query.getEpisode() : "");
            }
            // The logged URL has the token replaced by ***.
            Logger.d(TAG, scraper + ": requesting " + apiUrl.replace(KMMoviesProvider.API_TOKEN, "***"));

            String response = networkClient.get(apiUrl);
            JSONObject scrapers = response == null ? null : new JSONObject(response).optJSONObject("scrapers");
            JSONObject result = scrapers == null ? null : scrapers.optJSONObject(scraper);
            // A status other than found, a missing scrapers object or a missing entry for this key
            // all count as nothing found, and they are logged at debug level rather than as
            // errors.
            if (result == null || !"found".equals(result.optString("status"))) {
                Logger.d(TAG, scraper + ": nothing found");
                return streams;
            }

            JSONArray data = result.optJSONArray("data");
            // Entries without downloadLinks and links with an empty url are skipped instead of
            // failing the whole result.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONArray links = data.getJSONObject(i).optJSONArray("downloadLinks");
                for (int j = 0; links != null && j < links.length(); j++) {
                    JSONObject link = links.getJSONObject(j);
                    String url = link.optString("url", "");
                    if (url.isEmpty()) {
                        continue;
                    }
                    String quality = KMMoviesProvider.extractQuality(link.optString("label", ""));
                    streams.add(new Stream(providerName, providerName + " - " + quality, link.optString("size", ""), url, quality));
                }
            }
            Logger.d(TAG, scraper + ": total streams extracted: " + streams.size());
        } catch (Exception e) {
            Logger.e(TAG, scraper + ": error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
