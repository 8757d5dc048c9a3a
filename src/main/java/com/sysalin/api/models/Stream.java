/*
 * Mutable record of one stream that providers fill and callers read. The five-argument constructor
 * sets provider, name, title, url and quality; stream type, headers and subtitles are set
 * afterwards through setters and stay null until then, which is why readers check them for null.
 * The setters keep the map or list they are given, so it is shared with whoever passed it;
 * HiAnimeProvider hands the same headers map and subtitle list to every stream of one episode.
 */
package com.sysalin.api.models;

import java.util.List;
import java.util.Map;

/**
 * A playable stream found by a provider
 */
public class Stream {
    private String provider;
    private String name;
    private String title;
    private String url;
    /**
     * Providers also store placeholders here, such as Auto, HD or Unknown, or null when the site
     * gives no quality.
     */
    private String quality;
    /**
     * Free-form label; the providers here use hls, mp4, embed and torrent.
     */
    private String streamType;
    private Map<String, String> headers;
    private List<Subtitle> subtitles;

    /** Creates an empty stream to be filled through its setters. */
    public Stream() {
    }

    /** Creates a stream with its provider, name, title, url and quality. */
    public Stream(String provider, String name, String title, String url, String quality) {
        this.provider = provider;
        this.name = name;
        this.title = title;
        this.url = url;
        this.quality = quality;
    }

    /** Name of the provider that found the stream. */
    public String getProvider() { return provider; }

    /** Sets the provider name. */
    public void setProvider(String provider) { this.provider = provider; }

    /** Display name of the stream. */
    public String getName() { return name; }

    /** Sets the display name. */
    public void setName(String name) { this.name = name; }

    /** Title of the media, or of the file behind the stream. */
    public String getTitle() { return title; }

    /** Sets the title. */
    public void setTitle(String title) { this.title = title; }

    /** The playable or downloadable URL. */
    public String getUrl() { return url; }

    /** Sets the URL. */
    public void setUrl(String url) { this.url = url; }

    /** Quality label such as 1080p. */
    public String getQuality() { return quality; }

    /** Sets the quality label. */
    public void setQuality(String quality) { this.quality = quality; }

    /** Stream type such as hls or mp4. */
    public String getStreamType() { return streamType; }

    /** Sets the stream type. */
    public void setStreamType(String streamType) { this.streamType = streamType; }

    /** HTTP headers the player must send, or null. */
    public Map<String, String> getHeaders() { return headers; }

    /** Sets the HTTP headers. */
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }

    /** Subtitle tracks, or null. */
    public List<Subtitle> getSubtitles() { return subtitles; }

    /** Sets the subtitle tracks. */
    public void setSubtitles(List<Subtitle> subtitles) { this.subtitles = subtitles; }
}
