package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;

import java.util.List;

/**
 * A site that finds streams for a query
 */
public interface StreamProvider {
    /** Name the provider is registered and asked by. */
    String getName();

    /** Whether the provider handles this media type. */
    boolean supportsMediaType(String mediaType);

    /** Streams the site has for the query; empty when it has none. */
    List<Stream> getStreams(SearchQuery query);
}
