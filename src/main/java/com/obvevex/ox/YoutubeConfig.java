/*
 * Holds a YouTube API key string, read through a static getter.
 */
package com.obvevex.ox;

public class YoutubeConfig {
    private static final String API_KEY_YT = "YOUR_YOUTUBE_API_KEY";

    static public String getApiKeyYt() {
        return API_KEY_YT;
    }
}
