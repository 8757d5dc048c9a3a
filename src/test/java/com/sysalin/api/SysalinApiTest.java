/*
 * Tests SysalinApi's public paths: getStreams over every provider that supports the query's media
 * type, with its progress callbacks; getStreamsFromProvider by name; and the torrent checker that
 * adds or removes Torrentio. The tests also cover a provider that throws and queries that find
 * nothing. MOVIE and TV are shared with ProvidersTest.
 */
package com.sysalin.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.providers.StreamProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.SiteStub;

/**
 * Finding streams, asking one provider and torrent checking, with their error paths, through SysalinApi on the site stand-in
 */
class SysalinApiTest {
    /**
     * Fight Club and the first Game of Thrones episode, both with TMDB and IMDb ids.
     */
    static final SearchQuery MOVIE = new SearchQuery("movie", "550", "tt0137523", "Fight Club", null, null);
    static final SearchQuery TV = new SearchQuery("tv", "1399", "tt0944947", "Game of Thrones", 1, 1);

    /**
     * Each test gets a new api, so a registered provider or torrent checker does not carry into
     * other tests.
     */
    private final SysalinApi api = new SysalinApi();

    /** Records what getStreams reports. */
    private static class Recorder implements ProgressCallback {
        /**
         * The synchronized list and concurrent map keep every event if callbacks arrive from
         * several threads at once.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final Map<String, Integer> counts = new ConcurrentHashMap<>();

        public void onProgress(String message) { events.add(message); }

        public void onProviderStart(String name) { events.add("start " + name); }

        /**
         * Completions are kept only in counts, never in events, so the last event stays a progress
         * message.
         */
        public void onProviderComplete(String name, int count) { counts.put(name, count); }

        public void onProviderError(String name, String error) { events.add("error " + name + ": " + error); }
    }

    @BeforeAll
    static void startStandIn() throws Exception {
        SiteStub.start();
    }

    @AfterEach
    void shutdown() {
        api.shutdown();
    }

    @Test
    void getStreamsAsksEveryMovieProviderAndReportsProgress() {
        Recorder recorder = new Recorder();
        List<Stream> streams = api.getStreams(MOVIE, recorder);

        Set<String> movieProviders = Set.of("2Embed", "MultiEmbed", "VidRock", "PrimeSrc", "UHDMovies", "4KHDHub", "KMMovies", "FMovies");
        assertEquals("Searching 8 providers...", recorder.events.get(0));
        // 8 movie providers with 2 streams each give 16.
        assertEquals("Found 16 total streams", recorder.events.get(recorder.events.size() - 1));
        assertEquals(movieProviders, recorder.counts.keySet());
        assertTrue(recorder.counts.values().stream().allMatch(count -> count == 2));
        assertEquals(16, streams.size());
        assertEquals(movieProviders, streams.stream().map(s -> s.getProvider().split(" - ")[0]).collect(Collectors.toSet()));
        // Exactly one start event for each provider.
        assertEquals(8, recorder.events.stream().filter(e -> e.startsWith("start ")).count());
    }

    @Test
    void getStreamsFromProviderFindsTheNameInAnyCase() {
        // The name matches in any letter case, and VidRock's tv URL includes the season and
        // episode.
        assertEquals(Set.of("https://atlas.vidrock.example/1399/1/1/playlist.m3u8", "https://orion.vidrock.example/1399/1/1/playlist.m3u8"),
                api.getStreamsFromProvider(TV, "vIDROCK").stream().map(Stream::getUrl).collect(Collectors.toSet()));
        assertTrue(api.getStreamsFromProvider(TV, "NoSuchSite").isEmpty());
        // A provider whose supportsMediaType refuses the type, as VidRockProvider does with
        // "anime", gives no streams.
        assertTrue(api.getStreamsFromProvider(new SearchQuery("anime", "1399", null, "Frieren", null, 1), "VidRock").isEmpty());
    }

    @Test
    void torrentCheckerRegistersTorrentioAndKeepsOnlyAcceptedTorrents() {
        api.setTorrentChecker(infoHash -> true);
        // The second checker replaces the first, yet Torrentio is listed once among 11 names.
        api.setTorrentChecker(infoHash -> !infoHash.startsWith("9f8e"));
        assertEquals(11, api.getProviderNames().size());
        assertEquals(1, Collections.frequency(api.getProviderNames(), "Torrentio"));

        List<Stream> movie = api.getStreamsFromProvider(MOVIE, "Torrentio");
        // The torrent whose hash starts with 9f8e is dropped by the checker; the rest keep the
        // order Torrentio gives.
        assertEquals(List.of("magnet:?xt=urn:btih:1a2b3c4d5e6f708192a3b4c5d6e7f8091a2b3c4d",
                "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567"), movie.stream().map(Stream::getUrl).collect(Collectors.toList()));
        assertEquals("1080p", movie.get(0).getQuality());
        assertEquals("Fight.Club.1999.1080p.BluRay.x264", movie.get(0).getTitle());
        assertEquals("magnet:?xt=urn:btih:aabbccddeeff00112233445566778899aabbccdd", api.getStreamsFromProvider(TV, "Torrentio").get(0).getUrl());

        // A null checker removes Torrentio from the providers.
        api.setTorrentChecker(null);
        assertFalse(api.getProviderNames().contains("Torrentio"));
    }

    @Test
    void aFailingProviderIsReportedWhileTheOthersStillAnswer() {
        // Broken accepts every media type, so getStreams asks it for TV too.
        api.registerProvider(new StreamProvider() {
            public String getName() { return "Broken"; }

            public boolean supportsMediaType(String mediaType) { return true; }

            public List<Stream> getStreams(SearchQuery query) { throw new IllegalStateException("site down"); }
        });
        Recorder recorder = new Recorder();
        List<Stream> streams = api.getStreams(TV, recorder);

        // The exception's message reaches onProviderError.
        assertTrue(recorder.events.contains("error Broken: site down"));
        assertEquals(16, streams.size());
        // Broken gets no completion entry; only the 8 working providers report one.
        assertEquals(8, recorder.counts.size());
    }

    @Test
    void queriesTheSitesDoNotHoldGiveNoStreams() {
        api.setTorrentChecker(infoHash -> true);
        Recorder recorder = new Recorder();
        // With no TMDB id, a provider such as VidRockProvider logs and returns an empty list, so
        // this counts as a completion, not an error.
        assertTrue(api.getStreams(new SearchQuery("movie", null, null, "Fight Club", null, null), recorder).isEmpty());
        assertTrue(api.getStreams(new SearchQuery("tv", "999999", "tt9999999", "Unknown Show", 2, 3), recorder).isEmpty());
        // These two calls use the overload without a callback, so the recorder does not see them.
        assertTrue(api.getStreams(new SearchQuery("anime", null, null, "Unknown Anime", null, 1)).isEmpty());
        assertTrue(api.getStreams(new SearchQuery("adult", null, null, "Unknown Title", null, null)).isEmpty());
        // The counts are keyed by name across both recorded calls: the 8 providers plus Torrentio
        // give 9.
        assertEquals(9, recorder.counts.size());
        assertFalse(recorder.events.stream().anyMatch(e -> e.startsWith("error ")));
    }
}
