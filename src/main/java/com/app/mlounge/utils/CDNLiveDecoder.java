package com.app.mlounge.utils;

import com.sysalin.api.utils.Logger;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDNLiveDecoder {

    private static final String CHARSET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/";

    private static String baseConvert(String number, int fromBase, int toBase) {
        // Create character map for the valid charset of fromBase
        String fromChars = CHARSET.substring(0, fromBase);
        String toChars = CHARSET.substring(0, toBase);

        // Convert the input number to decimal (base 10)
        number = new StringBuilder(number).reverse().toString();
        long decValue = 0;
        for (int i = 0; i < number.length(); i++) {
            int charVal = fromChars.indexOf(number.charAt(i));
            if (charVal != -1) {
                decValue += charVal * Math.pow(fromBase, i);
            }
        }

        // Convert the decimal value to the target base
        if (decValue == 0) return "0";

        StringBuilder result = new StringBuilder();
        while (decValue > 0) {
            result.insert(0, toChars.charAt((int) (decValue % toBase)));
            decValue /= toBase;
        }

        return result.toString();
    }

    public static String decode(String encoded, String delimiters, int offset, int base) {
        StringBuilder result = new StringBuilder();
        char delimiter = delimiters.charAt(base);

        Logger.d("CDNLiveDecoder", "decode() called:");
        Logger.d("CDNLiveDecoder", "  encoded length: " + encoded.length());
        Logger.d("CDNLiveDecoder", "  delimiter string: " + delimiters);
        Logger.d("CDNLiveDecoder", "  base: " + base);
        Logger.d("CDNLiveDecoder", "  actual delimiter char: '" + delimiter + "' (delimiter[" + base + "])");
        Logger.d("CDNLiveDecoder", "  offset: " + offset);
        Logger.d("CDNLiveDecoder", "  first 50 chars of encoded: " + encoded.substring(0, Math.min(50, encoded.length())));

        int i = 0;
        int segmentCount = 0;
        while (i < encoded.length()) {
            StringBuilder segment = new StringBuilder();

            // Collect characters until we find the delimiter or reach the end
            while (i < encoded.length() && encoded.charAt(i) != delimiter) {
                segment.append(encoded.charAt(i));
                i++;
            }

            if (segmentCount < 5) {
                Logger.d("CDNLiveDecoder", "  segment #" + segmentCount + ": '" + segment + "' (length: " + segment.length() + ")");
            }

            // Replace each character in the segment with the index in the delimiter string
            String processed = segment.toString();
            for (int j = 0; j < delimiters.length(); j++) {
                processed = processed.replace(String.valueOf(delimiters.charAt(j)), String.valueOf(j));
            }

            if (segmentCount < 5) {
                Logger.d("CDNLiveDecoder", "  processed #" + segmentCount + ": '" + processed + "'");
            }

            // Decode the character and append it
            if (!processed.isEmpty()) {
                try {
                    String baseConverted = baseConvert(processed, base, 10);
                    if (segmentCount < 5) {
                        Logger.d("CDNLiveDecoder", "  baseConvert result: '" + baseConverted + "'");
                    }
                    long charCode = Long.parseLong(baseConverted) - offset;
                    if (segmentCount < 5) {
                        Logger.d("CDNLiveDecoder", "  charCode: " + charCode + " -> '" + (char) charCode + "'");
                    }
                    result.append((char) charCode);
                } catch (Exception e) {
                    Logger.e("CDNLiveDecoder", "Failed to decode segment #" + segmentCount + ": '" + segment + "' -> '" + processed + "'", e);
                }
            }

            segmentCount++;

            // Skip the delimiter
            if (i < encoded.length()) i++;
        }

        Logger.d("CDNLiveDecoder", "Total segments processed: " + segmentCount);
        Logger.d("CDNLiveDecoder", "Result length before URL decode: " + result.length());

        // URL-decode the result
        try {
            String decoded = URLDecoder.decode(result.toString(), "UTF-8");
            Logger.d("CDNLiveDecoder", "Result length after URL decode: " + decoded.length());
            return decoded;
        } catch (Exception e) {
            Logger.e("CDNLiveDecoder", "URL decode failed", e);
            return result.toString();
        }
    }

    public static String extractPlaylistUrl(String html) {
        try {
            Logger.d("CDNLiveDecoder", "=== Starting extraction ===");
            Logger.d("CDNLiveDecoder", "HTML length: " + html.length());

            // Extract the eval function parameters
            Pattern pattern = Pattern.compile("\\(\"([^\"]+)\",(\\d+),\"([^\"]+)\",(\\d+),(\\d+),(\\d+)\\)\\)</script>");
            Matcher matcher = pattern.matcher(html);

            if (matcher.find()) {
                String payload = matcher.group(1); // The encoded string
                int u = Integer.parseInt(matcher.group(2));
                String delimiters = matcher.group(3);
                int offset = Integer.parseInt(matcher.group(4));
                int base = Integer.parseInt(matcher.group(5));
                int r = Integer.parseInt(matcher.group(6));

                Logger.d("CDNLiveDecoder", "✓ Found eval function with parameters:");
                Logger.d("CDNLiveDecoder", "  Payload length: " + payload.length());
                Logger.d("CDNLiveDecoder", "  u: " + u);
                Logger.d("CDNLiveDecoder", "  delimiter: " + delimiters);
                Logger.d("CDNLiveDecoder", "  offset: " + offset);
                Logger.d("CDNLiveDecoder", "  base: " + base);
                Logger.d("CDNLiveDecoder", "  r: " + r);

                String decodedPayload = decode(payload, delimiters, offset, base);
                Logger.d("CDNLiveDecoder", "✓ Decoded payload, length: " + (decodedPayload != null ? decodedPayload.length() : 0));

                if (decodedPayload != null && decodedPayload.length() > 0) {
                    Logger.d("CDNLiveDecoder", "Decoded preview: " + decodedPayload.substring(0, Math.min(500, decodedPayload.length())));
                }

                // Look for playlist URL - try multiple patterns
                Matcher urlMatcher = Pattern.compile("currentPlaylistUrl\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(decodedPayload);
                if (urlMatcher.find()) {
                    String url = urlMatcher.group(1);
                    Logger.d("CDNLiveDecoder", "✓ Found playlist URL (currentPlaylistUrl): " + url);
                    return url;
                }

                // Try to find cdn-live-tv.ru URLs
                urlMatcher = Pattern.compile("const\\s+[A-Za-z0-9_]+\\s*=\\s*['\"](https://cdn-live-tv\\.ru/[^'\"]+\\?token=[^'\"]+)['\"]").matcher(decodedPayload);
                if (urlMatcher.find()) {
                    String url = urlMatcher.group(1);
                    Logger.d("CDNLiveDecoder", "✓ Found stream URL (cdn-live-tv.ru with token): " + url);
                    return url;
                }

                // Try to find any m3u8 URLs with tokens
                urlMatcher = Pattern.compile("(https?://[^\\s'\"<>]+\\.m3u8\\?token=[^\\s'\"<>]+)").matcher(decodedPayload);
                if (urlMatcher.find()) {
                    String url = urlMatcher.group(1);
                    Logger.d("CDNLiveDecoder", "✓ Found stream URL (m3u8 with token): " + url);
                    return url;
                }

                // Last resort - any m3u8 URL
                urlMatcher = Pattern.compile("(https?://[^\\s'\"<>]+\\.m3u8[^\\s'\"<>]*)").matcher(decodedPayload);
                while (urlMatcher.find()) {
                    String url = urlMatcher.group(1);
                    // Skip URLs matching the excluded patterns
                    if (!url.contains("/thieves/") && !url.contains("flyx.m3u8")) {
                        Logger.d("CDNLiveDecoder", "✓ Found stream URL (fallback m3u8): " + url);
                        return url;
                    }
                }

                Logger.e("CDNLiveDecoder", "✗ No valid playlist URL pattern found");

                // Print all URLs found for debugging
                urlMatcher = Pattern.compile("https?://[^\\s'\"<>]+\\.m3u8[^\\s'\"<>]*").matcher(decodedPayload);
                int count = 0;
                while (urlMatcher.find() && count < 5) {
                    count++;
                    Logger.d("CDNLiveDecoder", "Debug - Found URL #" + count + ": " + urlMatcher.group());
                }
            } else {
                Logger.e("CDNLiveDecoder", "✗ eval function pattern not found");
                // Try to find if there's an eval function at all
                Matcher evalCheck = Pattern.compile("eval\\(function").matcher(html);
                if (evalCheck.find()) {
                    int start = evalCheck.start();
                    Logger.d("CDNLiveDecoder", "Found eval at: " + html.substring(start, Math.min(html.length(), start + 200)));
                }
            }
        } catch (Exception e) {
            Logger.e("CDNLiveDecoder", "Exception during extraction", e);
            e.printStackTrace();
        }

        Logger.d("CDNLiveDecoder", "=== Extraction failed ===");
        return null;
    }
}
