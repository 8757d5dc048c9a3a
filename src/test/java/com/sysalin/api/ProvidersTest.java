/*
 * Asks each provider by name through one shared SysalinApi. The data each provider reads comes
 * from the files that SiteStub serves. For each provider the tests check the URLs it returns and,
 * where they matter, its labels, quality, type, headers and subtitles. MOVIE and TV come from
 * SysalinApiTest.
 */
package com.sysalin.api;

import static com.sysalin.api.SysalinApiTest.MOVIE;
import static com.sysalin.api.SysalinApiTest.TV;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.models.Subtitle;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.SiteStub;

/**
 * Each provider, asked through SysalinApi, on the site stand-in
 */
class ProvidersTest {
    /**
     * Static and shared by every test, so shutdown runs only once, after the whole class.
     */
    private static final SysalinApi api = new SysalinApi();

    @BeforeAll
    static void startStandIn() throws Exception {
        SiteStub.start();
    }

    @AfterAll
    static void shutdown() {
        api.shutdown();
    }

    /** Asks one provider and checks the set of URLs it returns. */
    private static List<Stream> assertUrls(SearchQuery query, String provider, String... urls) {
        // The URLs are compared as a set, so a provider's order is not tested here.
        List<Stream> streams = api.getStreamsFromProvider(query, provider);
        assertEquals(Set.of(urls), streams.stream().map(Stream::getUrl).collect(Collectors.toSet()), provider);
        // The size check catches a duplicate URL, which the set comparison alone would let pass.
        assertEquals(urls.length, streams.size(), provider);
        // The list is returned so callers can check fields at fixed positions, which does rely on
        // the order.
        return streams;
    }

    @Test
    void fmoviesReadsQualityTypeProxyHeadersAndSubtitles() {
        // FMovies is checked by position: server Alpha must come before Beta.
        List<Stream> movie = api.getStreamsFromProvider(MOVIE, "FMovies");
        assertEquals(2, movie.size());
        Stream alpha = movie.get(0);
        // The provider label includes the server name, in the same "Name - server" form that
        // VidRockProvider builds.
        assertEquals("FMovies - Alpha", alpha.getProvider());
        assertEquals("1080p", alpha.getQuality());
        assertEquals("hls", alpha.getStreamType());
        assertEquals(Map.of("Referer", "https://alpha.example/"), alpha.getHeaders());
        Subtitle english = alpha.getSubtitles().get(0);
        assertEquals(List.of("English", "https://subs.alpha.example/550/en.vtt", "text/vtt"),
                List.of(english.getLanguage(), english.getUrl(), english.getMimeType()));
        assertEquals(1, alpha.getSubtitles().size());
        assertEquals(List.of("https://cdn.beta.example/550/720.mp4", "mp4"), List.of(movie.get(1).getUrl(), movie.get(1).getStreamType()));
        // A server without headers gives null, not an empty map.
        assertNull(movie.get(1).getHeaders());

        Stream episode = api.getStreamsFromProvider(TV, "FMovies").get(0);
        assertEquals("https://cdn.alpha.example/1399/1/1/master.m3u8", episode.getUrl());
        // The episode's subtitle is expected as SubRip, unlike the movie's WebVTT one.
        assertEquals("application/x-subrip", episode.getSubtitles().get(0).getMimeType());
    }

    @Test
    void kmmoviesFollowsMagiclinksAndHubCloudToPixeldrain() {
        // Both KMMovies links end at pixeldrain download URLs. The title field holds the file
        // size, not the film name.
        List<Stream> movie = assertUrls(MOVIE, "KMMovies",
                "https://pixeldrain.dev/api/file/Fc1080aa?download", "https://pixeldrain.dev/api/file/Fc1080bb?download");
        assertEquals(List.of("1080p", "2.1 GB"), List.of(movie.get(0).getQuality(), movie.get(0).getTitle()));
        List<Stream> show = assertUrls(TV, "KMMovies",
                "https://pixeldrain.dev/api/file/GotS01aa?download", "https://pixeldrain.dev/api/file/GotS01bb?download");
        assertEquals("2160p", show.get(0).getQuality());
    }

    @Test
    void embedSitesGiveStreamsForAMovieAndAnEpisode() {
        assertUrls(MOVIE, "2Embed", "https://cdn.2embed.example/550/master.m3u8", "https://files.2embed.example/550/720.mp4");
        // The second 2Embed episode stream, the mp4, is expected to have quality "HD".
        assertEquals("HD", assertUrls(TV, "2Embed", "https://cdn.2embed.example/1399/1/1/master.m3u8",
                "https://files.2embed.example/1399/1/1/720.mp4").get(1).getQuality());
        assertUrls(MOVIE, "MultiEmbed", "https://hls.multiembed.example/550/index.m3u8", "https://dl.multiembed.example/550/480.mp4");
        // A low MultiEmbed variant is reported as 360p.
        assertEquals("360p", assertUrls(TV, "MultiEmbed", "https://hls.multiembed.example/1399/1/1/index.m3u8",
                "https://hls.multiembed.example/1399/1/1/low.m3u8").get(1).getQuality());
        // VidRock's two servers each give one stream; the set comparison hides the JSON key order.
        assertUrls(MOVIE, "VidRock", "https://atlas.vidrock.example/550/playlist.m3u8", "https://orion.vidrock.example/550/720.mp4");
        assertUrls(MOVIE, "PrimeSrc", "https://primevid.example/550/master.m3u8", "https://streamtape.example/550/video.mp4");
        assertUrls(TV, "PrimeSrc", "https://primevid.example/1399/1/1/master.m3u8", "https://filemoon.example/1399/1/1/master.m3u8");
    }

    @Test
    void scraperSitesGiveADownloadStreamForEachLink() {
        // UHDMovies also puts the size, "58.3GB", in the title.
        List<Stream> uhd = assertUrls(MOVIE, "UHDMovies", "https://uhd.example/fc/2160", "https://uhd.example/fc/1080");
        assertEquals(List.of("2160p", "58.3GB"), List.of(uhd.get(0).getQuality(), uhd.get(0).getTitle()));
        List<Stream> hub = assertUrls(TV, "4KHDHub", "https://4khdhub.example/got/s01/2160", "https://4khdhub.example/got/s01/1080");
        assertEquals(List.of("2160p", "1080p"), List.of(hub.get(0).getQuality(), hub.get(1).getQuality()));
    }

    @Test
    void hianimeGivesTheEpisodesSourcesWithSubtitles() {
        // Anime is looked up by title alone. SearchQuery's arguments are media type, TMDB id, IMDb
        // id, title, season and episode. With episode null the first episode is expected.
        List<Stream> first = assertUrls(new SearchQuery("anime", null, null, "Frieren", null, null), "HiAnime",
                "https://vault.hianime.example/frieren/1/master.m3u8", "https://vault.hianime.example/frieren/1/720.m3u8");
        assertEquals("https://cc.hianime.example/frieren/1/eng.vtt", first.get(0).getSubtitles().get(0).getUrl());
        assertEquals(1, first.get(0).getSubtitles().size());
        assertEquals(Map.of("Referer", "https://megacloud.example/"), first.get(0).getHeaders());
        // Episode 2 has a single source.
        List<Stream> second = assertUrls(new SearchQuery("anime", null, null, "Frieren", null, 2), "HiAnime",
                "https://vault.hianime.example/frieren/2/master.m3u8");
        // A source without subtitles gives null, not an empty list.
        assertNull(second.get(0).getSubtitles());
    }

    @Test
    void epornerGivesAnEmbedStreamForEachVideoFound() {
        // Adult search is by title only and gives one embed URL for each video found, titled after
        // that video.
        List<Stream> videos = assertUrls(new SearchQuery("adult", null, null, "Sunset Villa", null, null), "Eporner",
                "https://www.eporner.com/embed/sv1/", "https://www.eporner.com/embed/sv2/");
        assertEquals("Sunset Villa Part 1", videos.get(0).getTitle());
    }
}
