/*
 * Builds the help topic list from the help_topics.json asset. readHelpTopicsJson loads the whole
 * file as a UTF-8 string. getHelpTopics then walks the "topics" array and, for each entry, takes
 * the object keyed by the device language, or the English one, and turns its title, description
 * and link into a HelpTopic.
 */
package com.obnebex.gopro.recording;

import android.content.Context;

import com.obnebex.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpTopicsHelper {

    final private static Logger log = Logger.create("HelpTopicsHelper");

    public static List<HelpTopic> getHelpTopics(Context context) {
        List<HelpTopic> topics = new ArrayList<>();
        try {
            String jsonStr = readHelpTopicsJson(context);
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray topicsJson = jsonObj.getJSONArray("topics");
            for (int i = 0; i < topicsJson.length(); i++) {
                JSONObject tmp = topicsJson.getJSONObject(i);
                JSONObject obj;
                // Keys are bare language codes, e.g. "de" for a German locale; a topic that has
                // neither that key nor "en" throws.
                if (tmp.has(Locale.getDefault().getLanguage())) {
                    // If a json object exist for the locale, use it
                    obj = tmp.getJSONObject(Locale.getDefault().getLanguage());
                } else {
                    // else the default by-catch is English
                    obj = tmp.getJSONObject(Locale.ENGLISH.getLanguage());
                }
                HelpTopic topic = new HelpTopic(obj.getString("title"), obj.getString("description"), obj.getString("link"));
                topics.add(topic);
            }
        } catch (JSONException e) {
            // A parse error ends the loop early, but topics added before it are still returned, so
            // the result can be partial or empty.
            log.logException(e);
        }
        return topics;
    }

    /**
     * read all text content from json file
     *
     * @param context the application context
     * @return the json's text content
     */
    private static String readHelpTopicsJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("help_topics.json");

            // The buffer is sized from available() and filled by a single read call before
            // decoding; on IOException the method returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            log.logException(ex);

        }
        return json;
    }
}
