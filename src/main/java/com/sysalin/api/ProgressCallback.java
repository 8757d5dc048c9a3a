package com.sysalin.api;

/**
 * Receives the progress of SysalinApi.getStreams
 */
public interface ProgressCallback {
    /** A step of the whole search. */
    void onProgress(String message);

    /** A provider has started. */
    void onProviderStart(String providerName);

    /** A provider has finished with this many streams. */
    void onProviderComplete(String providerName, int streamCount);

    /** A provider has failed. */
    void onProviderError(String providerName, String error);
}
