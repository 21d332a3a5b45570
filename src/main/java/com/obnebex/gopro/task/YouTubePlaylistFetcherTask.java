/*
 * Fetches one page of a playlist's items from the YouTube Data API v3 playlistItems endpoint on a
 * background thread and returns them as a sorted set. doInBackground passes its strings to
 * loadPlaylist, which appends the query to the shared URI builder, calls fetchUrl for the raw body
 * and turns each entry of the JSON items array into a PlaylistItem. The class is abstract, so it
 * is used through a subclass. Failures are logged, and the result holds whatever items were
 * parsed, possibly none.
 */
package com.obnebex.gopro.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.model.playlist.PlaylistItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task to fetch a youtube playlist
 *
 */
public abstract class YouTubePlaylistFetcherTask extends AsyncTask<String, Integer, TreeSet<PlaylistItem>> {

    private static final Logger log = Logger.create("YouTubePlaylistFetcherTask");

    /**
     * Query parameters are appended to this shared builder and never removed, so each call adds to
     * the same URI. The server is the system property playlist.address (host[:port]) when set.
     */
    protected Uri.Builder baseUriBuilder = Uri.parse("https://" + System.getProperty("playlist.address", "www.googleapis.com")
            + "/youtube/v3/playlistItems").buildUpon();

    /**
     * Reads the whole body over HTTPS with a TLS context built from the default key and trust
     * managers; if TLS is unavailable, the connection keeps its default socket factory. Lines are
     * joined without separators, which leaves JSON intact. An HTTP error status makes
     * getInputStream throw IOException to the caller, while a read error partway is logged and the
     * partial text is returned.
     */
    public String fetchUrl(String apiUrl) throws IOException {
        URL url = new URL(apiUrl);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // nothing to do
        }

        StringBuilder apiResponse = new StringBuilder();
        InputStream in = urlConnection.getInputStream();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        try {
            String chunk = null;
            while((chunk = reader.readLine()) != null) {
                apiResponse.append(chunk);
            }
        } catch(IOException e) {
            log.warn("Unable to read server response: " +e.getMessage());
        }

        try {
            urlConnection.disconnect();
        } catch (Exception e) {
            log.warn("Unable to disconnect: " + e.getMessage());
        }

        return apiResponse.toString();
    }

    /**
     * Expects the playlist id first and an optional page token second; a null or empty id returns
     * an empty set without any request. Results go into a TreeSet, so they are ordered, and
     * duplicates are dropped, by PlaylistItem's comparison.
     */
    protected TreeSet<PlaylistItem> loadPlaylist(String... playlistParams) {
        TreeSet<PlaylistItem> responseFeed = new TreeSet<PlaylistItem>();
        String playlistId = playlistParams[0];
        if(playlistId == null || playlistId.length() == 0) {
            return responseFeed;
        } else {
            // A token is used only when exactly two strings are given and the second is non-null.
            if(playlistParams.length == 2) {
                String nextPage = playlistParams[1];
                if(nextPage != null) {
                    baseUriBuilder.appendQueryParameter("pageToken", nextPage);
                }
            }
            baseUriBuilder.appendQueryParameter("playlistId", playlistId)
                    .appendQueryParameter("part", "snippet")
                    .appendQueryParameter("maxResults", Integer.toString(20))
                    .appendQueryParameter("key", "YOUR_YOUTUBE_API_KEY");
            try {
                String serverResponse = fetchUrl(baseUriBuilder.build().toString());
                if(serverResponse != null) {
                    JSONObject feedObject;
                    try {
                        feedObject = new JSONObject(serverResponse);
                        // A body without an items array throws here and leaves the set empty.
                        JSONArray itemArray = feedObject.getJSONArray("items");

                        for(int i = 0; i < itemArray.length(); i++) {
                            JSONObject item = itemArray.getJSONObject(i);
                            // Each entry is parsed on its own, so an entry with bad JSON or a bad
                            // date is skipped and the rest are kept.
                            try {
                                PlaylistItem playlistItem = new PlaylistItem(item);
                                responseFeed.add(playlistItem);
                            } catch (JSONException e) {
                                log.warn("Unable to parse JSON: " + e.getMessage());
                            } catch(ParseException parsEx) {
                                log.warn("Unable to parse date: " + parsEx.getMessage());
                            }
                        }
                    } catch(JSONException e) {
                        log.warn("Unable to parse JSON: " + e.getMessage());
                    }
                }
            } catch(IOException e) {
                // Network errors from fetchUrl end with an empty set, since nothing was parsed
                // yet.
                log.warn(e.getMessage());
            }
        }
        return responseFeed;
    }

    @Override
    protected TreeSet<PlaylistItem> doInBackground(String[] playlistParams) {
        return loadPlaylist(playlistParams);
    }

}
