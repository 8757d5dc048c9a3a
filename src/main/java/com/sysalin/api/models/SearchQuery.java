/*
 * Immutable holder of one search. The constructor stores all six values without checks and the
 * getters return them unchanged, so each provider tests for null any value it needs. Providers
 * read the media type to choose between a movie and a TV URL, and most of them use 1 for a season
 * or episode that is null.
 */
package com.sysalin.api.models;

/**
 * What to find streams for: a media type ("movie", "tv", "anime", "adult") and the ids, title and episode
 */
public class SearchQuery {
    private final String mediaType;
    private final String tmdbId;
    private final String imdbId;
    private final String title;
    private final Integer season;
    private final Integer episode;

    /** Creates a query; ids, title, season and episode may be null. */
    public SearchQuery(String mediaType, String tmdbId, String imdbId, String title, Integer season, Integer episode) {
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.imdbId = imdbId;
        this.title = title;
        this.season = season;
        this.episode = episode;
    }

    /** Media type of the query. */
    public String getMediaType() { return mediaType; }

    /** TMDB id, or null. */
    public String getTmdbId() { return tmdbId; }

    /** IMDB id, or null. */
    public String getImdbId() { return imdbId; }

    /** Title, or null. */
    public String getTitle() { return title; }

    /** Season number, or null. */
    public Integer getSeason() { return season; }

    /** Episode number, or null. */
    public Integer getEpisode() { return episode; }
}
