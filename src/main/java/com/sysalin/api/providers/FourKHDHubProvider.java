/*
 * Movie and TV provider that only supplies its name and delegates the work: getStreams passes its
 * NetworkClient, the query, the scraper key 4khdhub and its own name to
 * UHDMoviesProvider.getScraperStreams. URL building, parsing and error handling are therefore
 * shared with UHDMovies, and a change there applies here too.
 */
package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;

import java.util.List;

/**
 * 4KHDHub Provider
 * Lists the download links of the TMDB scraper API's "4khdhub" scraper
 */
public class FourKHDHubProvider implements StreamProvider {
    private final NetworkClient networkClient;

    public FourKHDHubProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "4KHDHub";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        return UHDMoviesProvider.getScraperStreams(networkClient, query, "4khdhub", getName());
    }
}
