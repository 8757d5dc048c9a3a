/*
 * Mutable holder of one subtitle track with URL, language and MIME type, all null until their
 * setters are called; it has only the implicit no-argument constructor, so every instance starts
 * empty and is filled field by field.
 */
package com.sysalin.api.models;

/**
 * A subtitle track of a stream
 */
public class Subtitle {
    private String url;
    private String language;
    private String mimeType;

    /** URL of the subtitle file. */
    public String getUrl() { return url; }

    /** Sets the URL. */
    public void setUrl(String url) { this.url = url; }

    /** Language or label of the track. */
    public String getLanguage() { return language; }

    /** Sets the language. */
    public void setLanguage(String language) { this.language = language; }

    /** MIME type of the subtitle file. */
    public String getMimeType() { return mimeType; }

    /** Sets the MIME type. */
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
}
