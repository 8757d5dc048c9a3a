/*
 * Tests CDNLiveDecoder.extractPlaylistUrl on pages built by page(), which packs a script into an
 * eval(function(h,u,n,t,e,r)...) call with a chosen offset and base. The decoder is expected to
 * unpack the script and return the currentPlaylistUrl value. Without that value it should return
 * an m3u8 URL, passing over the trap host one. It should return null when there is no packed
 * script or no URL.
 */
package com.app.mlounge.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The playlist URL out of a live-TV page's packed player script
 */
class CDNLiveDecoderTest {
    private static final String DIGITS = "kLmNoPqRsT";

    /** Packs a script as the player pages do: each char plus the offset, written in the base with DIGITS, then DIGITS[base]. */
    private static String page(String script, int offset, int base) {
        StringBuilder packed = new StringBuilder();
        for (char c : script.toCharArray()) {
            // Each digit indexes DIGITS. For example, 'a' (97) with offset 29 is 126, which is
            // "240" in base 7 and is written "mok".
            for (char digit : Integer.toString(c + offset, base).toCharArray()) {
                packed.append(DIGITS.charAt(digit - '0'));
            }
            // The separator is DIGITS[base], which never occurs inside a number because every
            // digit is below base. The base must therefore stay at 9 or less.
            packed.append(DIGITS.charAt(base));
        }
        return "<html><script>eval(function(h,u,n,t,e,r){}(\"" + packed + "\",37,\"" + DIGITS + "\"," + offset + "," + base + ",12))</script></html>";
    }

    @Test
    void extractsThePlaylistUrlFromThePackedScript() {
        String url = "https://edge.live.example/ch7/index.m3u8?token=abc123";
        assertEquals(url, CDNLiveDecoder.extractPlaylistUrl(page("var player = 1; var currentPlaylistUrl = '" + url + "';", 29, 7)));
        // without that variable, the first m3u8 URL that is not a decoy
        assertEquals("https://edge.live.example/ch9/mono.m3u8", CDNLiveDecoder.extractPlaylistUrl(
                page("load('https://trap.example/thieves/a.m3u8'); load('https://edge.live.example/ch9/mono.m3u8');", 11, 9)));
    }

    @Test
    void aPageWithoutPackedScriptOrUrlGivesNull() {
        assertNull(CDNLiveDecoder.extractPlaylistUrl("<html><script>var player = 1;</script></html>"));
        // A packed script that unpacks to no URL must give null as well.
        assertNull(CDNLiveDecoder.extractPlaylistUrl(page("var player = 1;", 29, 7)));
    }
}
