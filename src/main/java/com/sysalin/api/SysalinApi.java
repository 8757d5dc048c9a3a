package com.sysalin.api;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.providers.EpornerProvider;
import com.sysalin.api.providers.FMoviesProvider;
import com.sysalin.api.providers.FourKHDHubProvider;
import com.sysalin.api.providers.HiAnimeProvider;
import com.sysalin.api.providers.KMMoviesProvider;
import com.sysalin.api.providers.MultiEmbedProvider;
import com.sysalin.api.providers.PrimeSrcProvider;
import com.sysalin.api.providers.StreamProvider;
import com.sysalin.api.providers.TorrentioProvider;
import com.sysalin.api.providers.TwoEmbedProvider;
import com.sysalin.api.providers.UHDMoviesProvider;
import com.sysalin.api.providers.VidRockProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Main API class for fetching streams
 */
public class SysalinApi {
    private final NetworkClient networkClient;
    private final List<StreamProvider> providers;
    private final ExecutorService executorService;
    private TorrentioProvider.TorrentChecker torrentChecker;
    
    public SysalinApi() {
        this.networkClient = new NetworkClient();
        this.providers = new ArrayList<>();
        this.executorService = Executors.newFixedThreadPool(10);
        
        // Register default providers
        registerProvider(new TwoEmbedProvider(networkClient));
        registerProvider(new MultiEmbedProvider(networkClient));
        registerProvider(new VidRockProvider(networkClient));
        registerProvider(new PrimeSrcProvider(networkClient));
        registerProvider(new UHDMoviesProvider(networkClient));
        registerProvider(new FourKHDHubProvider(networkClient));
        registerProvider(new KMMoviesProvider(networkClient));
        registerProvider(new FMoviesProvider(networkClient));
        registerProvider(new HiAnimeProvider(networkClient));
        registerProvider(new EpornerProvider(networkClient));
    }
    
    /**
     * Set the torrent checker and re-register the torrentio provider with it
     */
    public void setTorrentChecker(TorrentioProvider.TorrentChecker checker) {
        this.torrentChecker = checker;
        // Remove old torrentio provider if exists
        List<StreamProvider> toRemove = new ArrayList<>();
        for (StreamProvider provider : providers) {
            if (provider instanceof TorrentioProvider) {
                toRemove.add(provider);
            }
        }
        providers.removeAll(toRemove);
        
        // Register new torrentio provider with checker
        if (checker != null) {
            registerProvider(new TorrentioProvider(networkClient, checker));
        }
    }
    
    /**
     * Register a custom stream provider
     */
    public void registerProvider(StreamProvider provider) {
        providers.add(provider);
    }
    
    /**
     * Get streams from all compatible providers
     */
    public List<Stream> getStreams(SearchQuery query) {
        return getStreams(query, null);
    }
    
    /**
     * Get streams from all compatible providers with progress callback
     */
    public List<Stream> getStreams(SearchQuery query, ProgressCallback callback) {
        List<Stream> allStreams = new ArrayList<>();
        
        // Count compatible providers
        int totalProviders = 0;
        for (StreamProvider provider : providers) {
            if (provider.supportsMediaType(query.getMediaType())) {
                totalProviders++;
            }
        }
        
        if (callback != null) {
            callback.onProgress("Searching " + totalProviders + " providers...");
        }
        
        List<Future<List<Stream>>> futures = new ArrayList<>();
        
        // Launch all providers in parallel
        for (StreamProvider provider : providers) {
            if (provider.supportsMediaType(query.getMediaType())) {
                if (callback != null) {
                    callback.onProviderStart(provider.getName());
                }
                
                Future<List<Stream>> future = executorService.submit(() -> {
                    try {
                        List<Stream> providerStreams = provider.getStreams(query);
                        if (callback != null) {
                            callback.onProviderComplete(provider.getName(), 
                                providerStreams != null ? providerStreams.size() : 0);
                        }
                        return providerStreams;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onProviderError(provider.getName(), e.getMessage());
                        }
                        return new ArrayList<>();
                    }
                });
                futures.add(future);
            }
        }
        
        // Wait for all providers to complete
        for (Future<List<Stream>> future : futures) {
            try {
                List<Stream> streams = future.get(60, TimeUnit.SECONDS);
                if (streams != null) {
                    allStreams.addAll(streams);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (callback != null) {
            callback.onProgress("Found " + allStreams.size() + " total streams");
        }
        
        return allStreams;
    }
    
    /**
     * Get streams from a specific provider
     */
    public List<Stream> getStreamsFromProvider(SearchQuery query, String providerName) {
        for (StreamProvider provider : providers) {
            if (provider.getName().equalsIgnoreCase(providerName)) {
                if (provider.supportsMediaType(query.getMediaType())) {
                    try {
                        return provider.getStreams(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new ArrayList<>();
    }
    
    /**
     * Get list of registered provider names
     */
    public List<String> getProviderNames() {
        List<String> names = new ArrayList<>();
        for (StreamProvider provider : providers) {
            names.add(provider.getName());
        }
        return names;
    }
    
    /**
     * Shutdown the executor service
     */
    public void shutdown() {
        executorService.shutdown();
    }
}
