/*
 * Turns a torrent listing into magnet streams. getStreams needs an IMDB id, builds a movie or
 * series URL and reads the streams array of the reply. Each entry with an info hash that the
 * TorrentChecker accepts becomes a stream whose URL is a magnet link built from the hash, whose
 * quality is read from the entry's name and whose title is the first line of the entry's title.
 * The checker is fixed at construction and asked once per torrent, in listing order.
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
 * Torrentio Provider
 * Takes the torrents of a title from the Torrentio Stremio addon by IMDB id,
 * keeping those that the caller's TorrentChecker accepts
 */
public class TorrentioProvider implements StreamProvider {
    private static final String TAG = "TorrentioProvider";
    private static final String BASE_URL = "https://torrentio.strem.fun";
    /**
     * Matches a 3- or 4-digit resolution ending in p, or 4K, in any case; for "Torrentio\n1080p"
     * it finds 1080p, and a name without either gives Unknown.
     */
    private static final Pattern QUALITY_PATTERN = Pattern.compile("(\\d{3,4}p|4K)", Pattern.CASE_INSENSITIVE);

    /**
     * The caller's hook that decides which torrents become streams
     */
    public interface TorrentChecker {
        /**
         * Whether the torrent with this info hash may become a stream
         */
        boolean accept(String infoHash);
    }

    private final NetworkClient networkClient;
    private final TorrentChecker checker;

    public TorrentioProvider(NetworkClient networkClient, TorrentChecker checker) {
        this.networkClient = networkClient;
        this.checker = checker;
    }

    @Override
    public String getName() {
        return "Torrentio";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        String imdbId = query.getImdbId();
        if (imdbId == null || imdbId.isEmpty()) {
            Logger.e(TAG, "No IMDB ID provided");
            return streams;
        }

        try {
            String streamUrl = BASE_URL + "/stream/movie/" + imdbId + ".json";
            if ("tv".equals(query.getMediaType())) {
                // Series ids take the form id:season:episode, for example tt123:2:3 for season 2,
                // episode 3, with 1 used for either one when it is absent.
                streamUrl = BASE_URL + "/stream/series/" + imdbId + ":" + (query.getSeason() != null ? query.getSeason() : 1)
                        + ":" + (query.getEpisode() != null ? query.getEpisode() : 1) + ".json";
            }
            Logger.d(TAG, "Requesting torrents from: " + streamUrl);

            String response = networkClient.get(streamUrl);
            JSONArray torrents = response == null ? null : new JSONObject(response).optJSONArray("streams");
            if (torrents == null || torrents.isEmpty()) {
                Logger.e(TAG, "No torrents for: " + imdbId);
                return streams;
            }

            for (int i = 0; i < torrents.length(); i++) {
                JSONObject torrent = torrents.getJSONObject(i);
                String infoHash = torrent.optString("infoHash", "");
                // Empty hashes are skipped before the checker is asked, so accept is only ever
                // called with a non-empty string.
                if (infoHash.isEmpty() || !checker.accept(infoHash)) {
                    continue;
                }
                // The name is "Torrentio\n<quality>"; the title's first line is the torrent's name
                String name = torrent.optString("name", getName());
                Matcher matcher = QUALITY_PATTERN.matcher(name);
                // Newlines in the name become spaces, so "Torrentio\n4k" is shown as "Torrentio
                // 4k"; a missing title gives an empty string, because split always returns at
                // least one element.
                Stream stream = new Stream(getName(), name.replace('\n', ' '), torrent.optString("title", "").split("\n")[0],
                        "magnet:?xt=urn:btih:" + infoHash, matcher.find() ? matcher.group(1) : "Unknown");
                stream.setStreamType("torrent");
                streams.add(stream);
            }
            Logger.d(TAG, "Total streams extracted: " + streams.size());
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        return streams;
    }
}
