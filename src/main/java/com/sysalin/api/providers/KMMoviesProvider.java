package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * KMMovies Provider - Fetches streams through a TMDB-keyed scraper API
 * and resolves HubCloud links to Pixeldrain downloads
 */
public class KMMoviesProvider implements StreamProvider {
    private static final String TAG = "KMMoviesProvider";
    private final NetworkClient networkClient;
    
    // TMDB scraper API endpoint
    static final String API_BASE_URL = "https://scrapers.example/api/tmdb";
    static final String API_TOKEN = "YOUR_API_TOKEN";

    public KMMoviesProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public String getName() {
        return "KMMovies";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        
        try {
            // Get TMDB ID from query
            String tmdbId = query.getTmdbId();
            String mediaType = query.getMediaType();
            
            if (tmdbId == null || tmdbId.isEmpty()) {
                Logger.e(TAG, "TMDB ID is required");
                return streams;
            }
            
            Logger.d(TAG, "Fetching from KMMovies via TMDB API: " + tmdbId + " (" + mediaType + ")");
            
            // Build API URL
            String type = "tv".equals(mediaType) ? "tv" : "movie";
            String apiUrl = API_BASE_URL + "/" + type + "?id=" + tmdbId + "&scrapers=kmmovies&token=" + API_TOKEN;
            if ("tv".equals(type) && query.getSeason() != null) {
                apiUrl += "&season=" + query.getSeason() + (query.getEpisode() != null ? "&episode=" + query.getEpisode() : "");
            }
            
            Logger.d(TAG, "API URL: " + apiUrl.replace(API_TOKEN, "***"));
            
            // Fetch response
            String response = networkClient.get(apiUrl);
            if (response == null || response.isEmpty()) {
                Logger.e(TAG, "Empty response from API");
                return streams;
            }
            
            // Parse JSON response
            JSONObject json = new JSONObject(response);
            
            // Check if scrapers data exists
            if (!json.has("scrapers")) {
                Logger.e(TAG, "No scrapers data in response");
                return streams;
            }
            
            JSONObject scrapers = json.getJSONObject("scrapers");
            if (!scrapers.has("kmmovies")) {
                Logger.e(TAG, "No KMMovies data in response");
                return streams;
            }
            
            JSONObject kmmoviesData = scrapers.getJSONObject("kmmovies");
            String status = kmmoviesData.optString("status", "");
            
            if (!"found".equals(status)) {
                Logger.d(TAG, "KMMovies status: " + status);
                return streams;
            }
            
            JSONArray dataArray = kmmoviesData.optJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) {
                Logger.d(TAG, "No data found in KMMovies response");
                return streams;
            }
            
            Logger.d(TAG, "Found " + dataArray.length() + " data entries");
            
            // Process each data entry
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataItem = dataArray.getJSONObject(i);
                JSONArray downloadLinks = dataItem.optJSONArray("downloadLinks");
                
                if (downloadLinks == null || downloadLinks.length() == 0) {
                    continue;
                }
                
                Logger.d(TAG, "Processing " + downloadLinks.length() + " download links");
                
                // Process each download link and extract the actual stream URLs
                for (int j = 0; j < downloadLinks.length(); j++) {
                    try {
                        JSONObject linkObj = downloadLinks.getJSONObject(j);
                        String label = linkObj.optString("label", "Unknown");
                        String url = linkObj.optString("url", "");
                        
                        if (url.isEmpty()) {
                            continue;
                        }
                        
                        Logger.d(TAG, "Processing download link: " + label + " - " + url);
                        
                        // Extract quality from label
                        String quality = extractQuality(label);
                        
                        // Extract the actual streaming URLs from the magiclinks page
                        List<String> extractedUrls = extractStreamUrls(url);
                        Logger.d(TAG, "Extracted " + extractedUrls.size() + " stream URLs for " + quality);
                        
                        // Use the extractHubCloudLinks method for hubcloud links
                        for (String streamUrl : extractedUrls) {
                            if (streamUrl.toLowerCase(Locale.ROOT).contains("hubcloud")) {
                                List<Stream> hubCloudStreams = extractHubCloudLinks(streamUrl);
                                streams.addAll(hubCloudStreams);
                            }
                        }
                        
                    } catch (Exception e) {
                        Logger.e(TAG, "Error processing download link: " + e.getMessage());
                    }
                }
            }
            
            Logger.d(TAG, "Total streams extracted: " + streams.size());
            
        } catch (Exception e) {
            Logger.e(TAG, "Error getting streams: " + e.getMessage(), e);
        }
        
        return streams;
    }
    
    /**
     * Extract streaming URLs from magiclinks page
     */
    private List<String> extractStreamUrls(String magiclinksUrl) {
        List<String> urls = new ArrayList<>();
        
        try {
            Logger.d(TAG, "Fetching magiclinks page: " + magiclinksUrl);
            String html = networkClient.get(magiclinksUrl);
            
            // Parse HTML with JSoup
            Document doc = Jsoup.parse(html);
            Elements buttons = doc.select(".download-buttons a.download-button");
            
            Logger.d(TAG, "Found " + buttons.size() + " download buttons");
            
            for (Element button : buttons) {
                String href = button.attr("href");
                String text = button.text().trim();
                
                if (href != null && !href.isEmpty()) {
                    if (!href.contains("t.me") && !text.equalsIgnoreCase("TELEGRAM")) {
                        urls.add(href);
                        Logger.d(TAG, "Found stream: " + text + " - " + href);
                    }
                }
            }
            
        } catch (Exception e) {
            Logger.e(TAG, "Error extracting stream URLs: " + e.getMessage(), e);
        }
        
        return urls;
    }
    
    /**
     * Extract quality from label
     */
    static String extractQuality(String label) {
        Pattern qualityPattern = Pattern.compile("(\\d+p|4K|2K)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = qualityPattern.matcher(label);
        
        if (matcher.find()) {
            String q = matcher.group(1);
            if (q.equalsIgnoreCase("4K")) return "2160p";
            if (q.equalsIgnoreCase("2K")) return "1440p";
            return q;
        }
        
        return "Unknown";
    }
    
    /**
     * Get stream name based on URL pattern
     */
    private String getStreamName(String url) {
        if (url.contains("zipzap.lol/nf/index.php")) {
            return "Watch Online 2";
        } else if (url.contains("zipzap.lol/online.php")) {
            return "Watch Online";
        } else if (url.contains("zipzap.lol/ultrafast.php")) {
            return "Ultra Fast Download";
        } else if (url.contains("zipzap.lol/download99.php")) {
            return "Zip-Zap";
        } else if (url.contains("zipzap.lol/clouddownload.php")) {
            return "One Click";
        } else if (url.contains("flexplayer.buzz") || url.toLowerCase().contains("skydrop")) {
            return "Skydrop";
        } else if (url.contains("transfer.it")) {
            return "Transfer.it";
        } else if (url.contains("dotflix")) {
            return "DotFlix";
        }
        
        // Try to extract domain name
        try {
            Pattern domainPattern = Pattern.compile("https?://([^/]+)");
            Matcher matcher = domainPattern.matcher(url);
            if (matcher.find()) {
                String domain = matcher.group(1);
                return domain.replaceFirst("^www\\.", "");
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return "Direct Link";
    }

    /**
     * Extract download links from HubCloud
     */
    private List<Stream> extractHubCloudLinks(String url) {
        List<Stream> streams = new ArrayList<>();
        try {
            String finalUrl = url;
            
            if (!url.contains("hubcloud.php")) {
                String html = networkClient.get(url);
                Document doc = Jsoup.parse(html);

                Element downloadBtn = doc.selectFirst("#download");
                if (downloadBtn == null) {
                    downloadBtn = doc.selectFirst("a[href*='hubcloud.php']");
                }
                
                if (downloadBtn == null) {
                    Logger.e(TAG, "HubCloud download element not found");
                    return streams;
                }

                String downloadHref = downloadBtn.attr("href");
                if (!downloadHref.startsWith("http")) {
                    URL urlObj = new URL(url);
                    String baseUrl = urlObj.getProtocol() + "://" + urlObj.getHost();
                    finalUrl = baseUrl + "/" + downloadHref.replaceFirst("^/", "");
                } else {
                    finalUrl = downloadHref;
                }
            }

            String downloadHtml = networkClient.get(finalUrl);
            Document doc = Jsoup.parse(downloadHtml);

            String size = doc.selectFirst("i#size") != null ? doc.selectFirst("i#size").text() : "";
            String header = doc.selectFirst("div.card-header") != null ? doc.selectFirst("div.card-header").text() : "";
            
            int quality = extractQualityNumber(header);
            String displayTitle = cleanTitle(header);

            Elements buttons = doc.select("div.card-body h2 a.btn");
            if (buttons.isEmpty()) {
                Logger.e(TAG, "No download buttons found");
                return streams;
            }

            for (Element el : buttons) {
                String link = el.attr("href");
                String text = el.text();

                if (link == null || link.isEmpty()) continue;

                // Only process Pixeldrain links
                if (text.contains("Pixeldrain") || link.contains("pixeldra")) {
                    // Convert pixeldrain.net to pixeldrain.dev API endpoint
                    Pattern pattern = Pattern.compile("pixeldrain\\.(net|dev)/u/([a-zA-Z0-9]+)");
                    Matcher matcher = pattern.matcher(link);
                    if (matcher.find()) {
                        String fileId = matcher.group(2);
                        link = "https://pixeldrain.dev/api/file/" + fileId + "?download";
                    }
                    
                    Stream stream = new Stream();
                    stream.setProvider("KMMovies");
                    stream.setName("KMMovies - Hubcloud" + (quality > 0 ? " - " + quality + "p" : ""));
                    stream.setTitle(size);
                    stream.setUrl(link);
                    stream.setQuality(quality > 0 ? quality + "p" : "1080p");
                    streams.add(stream);
                }
            }

            return streams;
        } catch (Exception e) {
            Logger.e(TAG, "Error extracting HubCloud links: " + e.getMessage());
            return streams;
        }
    }
    
    /**
     * Clean the title by extracting essential video quality information
     */
    private String cleanTitle(String title) {
        if (title == null || title.isEmpty()) {
            return "Unknown";
        }
        
        String cleaned = title.replaceAll("(?i)^4kHDHub\\.com[-_ ]?", "");
        
        Pattern pattern = Pattern.compile("(\\d{3,4}[pP]|4K|BluRay|WEB-DL|WEBRip|HEVC|x264|x265)");
        Matcher matcher = pattern.matcher(cleaned);
        
        StringBuilder extracted = new StringBuilder();
        while (matcher.find()) {
            if (extracted.length() > 0) {
                extracted.append(".");
            }
            extracted.append(matcher.group());
        }
        
        return extracted.length() > 0 ? extracted.toString() : cleaned;
    }
    
    /**
     * Extract quality number from text
     */
    private int extractQualityNumber(String text) {
        if (text == null) return 1080;
        if (text.contains("2160") || text.contains("4K")) return 2160;
        Pattern pattern = Pattern.compile("(\\d{3,4})p");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return 1080;
    }
}
