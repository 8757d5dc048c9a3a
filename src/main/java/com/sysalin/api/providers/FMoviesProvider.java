package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.models.Subtitle;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FMovies Provider
 * Uses fmovies4u.com API for fetching streams
 */
public class FMoviesProvider implements StreamProvider {
    private static final String TAG = "FMoviesProvider";
    private static final String API_BASE_URL = "https://fmovies4u.com/api";
    
    private final NetworkClient networkClient;

    public FMoviesProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "FMovies";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        
        try {
            String apiUrl = buildApiUrl(query);
            Logger.d(TAG, "Requesting streams from: " + apiUrl);
            
            // Make API request with browser-like headers
            String response = makeApiRequest(apiUrl, buildRefererUrl(query));
            
            if (response == null || response.isEmpty()) {
                Logger.e(TAG, "Empty response from API");
                return streams;
            }
            
            JSONObject jsonResponse = new JSONObject(response);
            
            if (!jsonResponse.optBoolean("success", false)) {
                Logger.e(TAG, "API returned success=false");
                return streams;
            }
            
            JSONArray sources = jsonResponse.optJSONArray("sources");
            if (sources == null || sources.length() == 0) {
                Logger.e(TAG, "No sources in response");
                return streams;
            }
            
            for (int i = 0; i < sources.length(); i++) {
                try {
                    JSONObject source = sources.getJSONObject(i);
                    String provider = source.optString("provider", "Unknown");
                    JSONArray urls = source.optJSONArray("url");
                    JSONArray tracks = source.optJSONArray("tracks");
                    
                    if (urls == null || urls.length() == 0) {
                        continue;
                    }
                    
                    List<Subtitle> subtitles = parseSubtitles(tracks);
                    
                    for (int j = 0; j < urls.length(); j++) {
                        JSONObject urlObj = urls.getJSONObject(j);
                        String link = urlObj.optString("link", "");
                        String type = urlObj.optString("type", "hls");
                        String quality = urlObj.optString("quality", "HD");
                        
                        if (link.isEmpty()) {
                            continue;
                        }
                        
                        Stream stream = new Stream();
                        stream.setUrl(link);
                        stream.setProvider(getName() + " - " + provider);
                        stream.setStreamType(type);
                        stream.setQuality(quality);
                        stream.setName(quality + " - " + provider);
                        stream.setTitle(query.getTitle());
                        
                        // Extract headers from proxy URL if present
                        Map<String, String> headers = extractHeadersFromProxyUrl(link);
                        if (headers != null && !headers.isEmpty()) {
                            stream.setHeaders(headers);
                        }
                        
                        // Add subtitles if available
                        if (!subtitles.isEmpty()) {
                            stream.setSubtitles(subtitles);
                        }
                        
                        streams.add(stream);
                        Logger.d(TAG, "Added stream: " + provider + " - " + quality + " (" + type + ")");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error processing source: " + e.getMessage());
                }
            }
            
            Logger.d(TAG, "Total streams extracted: " + streams.size());
            
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        
        return streams;
    }

    /**
     * Build API URL for fetching sources
     */
    private String buildApiUrl(SearchQuery query) {
        StringBuilder urlBuilder = new StringBuilder(API_BASE_URL);
        
        String tmdbId = query.getTmdbId();
        if (tmdbId == null || tmdbId.isEmpty()) {
            Logger.e(TAG, "No TMDB ID provided");
            return null;
        }
        
        if ("tv".equals(query.getMediaType())) {
            Integer season = query.getSeason();
            Integer episode = query.getEpisode();
            
            if (season == null) season = 1;
            if (episode == null) episode = 1;
            
            urlBuilder.append("/tv/").append(tmdbId).append("/").append(season).append("/").append(episode);
        } else {
            urlBuilder.append("/movie/").append(tmdbId);
        }
        
        return urlBuilder.toString();
    }

    /**
     * Build referer URL based on media type
     */
    private String buildRefererUrl(SearchQuery query) {
        StringBuilder refBuilder = new StringBuilder("https://fmovies4u.com/embed/");
        
        String tmdbId = query.getTmdbId();
        if (tmdbId == null || tmdbId.isEmpty()) {
            return "https://fmovies4u.com/";
        }
        
        if ("tv".equals(query.getMediaType())) {
            Integer season = query.getSeason();
            Integer episode = query.getEpisode();
            
            if (season == null) season = 1;
            if (episode == null) episode = 1;
            
            refBuilder.append("tv/").append(tmdbId).append("/").append(season).append("/").append(episode).append("?autoPlay=false");
        } else {
            refBuilder.append("movie/").append(tmdbId).append("?autoPlay=false");
        }
        
        return refBuilder.toString();
    }

    /**
     * Make API request with browser-like headers
     */
    private String makeApiRequest(String urlString, String referer) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            
            // Request headers
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Referer", referer);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/143.0.0.0 Safari/537.36");
            connection.setRequestProperty("sec-ch-ua", "\"Google Chrome\";v=\"143\", \"Chromium\";v=\"143\", \"Not A(Brand\";v=\"24\"");
            connection.setRequestProperty("sec-ch-ua-mobile", "?0");
            connection.setRequestProperty("sec-ch-ua-platform", "\"Windows\"");
            
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            
            int responseCode = connection.getResponseCode();
            Logger.d(TAG, "API response code: " + responseCode);
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                
                return response.toString();
            } else {
                Logger.e(TAG, "HTTP error: " + responseCode);
                return null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "API request failed: " + e.getMessage(), e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Extract headers from proxy URL
     */
    private Map<String, String> extractHeadersFromProxyUrl(String proxyUrl) {
        Map<String, String> headers = new HashMap<>();
        
        try {
            // Headers are passed as a JSON object after "&headers="
            if (proxyUrl.contains("&headers=")) {
                int headersIndex = proxyUrl.indexOf("&headers=");
                String headersJson = proxyUrl.substring(headersIndex + 9);
                
                // URL decode if needed
                headersJson = URLDecoder.decode(headersJson, "UTF-8");
                
                // Parse JSON headers
                JSONObject headersObj = new JSONObject(headersJson);
                
                if (headersObj.names() != null) {
                    for (int i = 0; i < headersObj.names().length(); i++) {
                        String key = headersObj.names().getString(i);
                        headers.put(key, headersObj.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "Could not extract headers from proxy URL: " + e.getMessage());
        }
        
        return headers;
    }

    /**
     * Parse subtitles from tracks array
     */
    static List<Subtitle> parseSubtitles(JSONArray tracks) {
        List<Subtitle> subtitles = new ArrayList<>();
        
        if (tracks == null || tracks.length() == 0) {
            return subtitles;
        }
        
        try {
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                
                String kind = track.optString("kind", "");
                if (!"captions".equals(kind) && !"subtitles".equals(kind)) {
                    continue;
                }
                
                String file = track.optString("file", track.optString("url", ""));
                String label = track.optString("label", "Unknown");
                String lang = track.optString("srclang", track.optString("language", "en"));
                
                if (file.isEmpty()) {
                    continue;
                }
                
                Subtitle subtitle = new Subtitle();
                subtitle.setUrl(file);
                subtitle.setLanguage(label.isEmpty() ? lang : label);
                subtitle.setMimeType(determineMimeType(file));
                
                subtitles.add(subtitle);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error parsing subtitles: " + e.getMessage());
        }
        
        return subtitles;
    }

    /**
     * Determine subtitle MIME type from URL
     */
    private static String determineMimeType(String url) {
        if (url == null) {
            return "text/vtt";
        }
        
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.contains(".srt")) {
            return "application/x-subrip";
        } else if (lowerUrl.contains(".vtt")) {
            return "text/vtt";
        } else if (lowerUrl.contains(".ass") || lowerUrl.contains(".ssa")) {
            return "text/x-ssa";
        } else if (lowerUrl.contains(".ttml")) {
            return "application/ttml+xml";
        }
        
        return "text/vtt";
    }
}
