package com.obnebex.gopro.recording;

import android.content.Context;

import com.obnebex.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads troubleshoot.json. Its "display" array holds objects with "used_by_models" and "titles"
 * arrays.
 */
public class ModelIssueHelper {

    final private static Logger log = Logger.create("GPModelIssueHelper");

    /**
     * read all text content from json file
     *
     * @param context the application context
     * @return the json's text content
     */
    private static String readTroubleshootJson(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("troubleshoot.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            log.logException(ex);

        }
        // Stays null when the asset cannot be opened or read.
        return json;
    }

    /**
     * Check if a troubleshoot title exists for the specified model.
     *
     * @param context   the application context
     * @param modelCode the model to check
     * @return true if this model is in the troubleshoot json.
     */
    public static boolean isUsedByModel(Context context, String modelCode) {
        try {
            String jsonStr = readTroubleshootJson(context);
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray display = jsonObj.getJSONArray("display");

            for (int i = 0; i < display.length(); i++) {

                JSONArray models = display.getJSONObject(i).getJSONArray("used_by_models");

                for (int j = 0; j < models.length(); j++) {
                    // This is a substring test, so a listed entry also matches any longer model
                    // code that contains it.
                    if (modelCode.contains(models.getString(j)))
                        return true;
                }
            }
        } catch (JSONException e) {
            log.logException(e);
        }
        // Also reached when the JSON cannot be parsed or lacks the expected keys.
        return false;
    }

    /**
     * get the troubleshoot title for the model
     *
     * @param context   the application context
     * @param modelCode the model to check
     * @return a title
     */
    public static String getTroubleshootTitle(Context context, String modelCode) {
        // The empty title is returned when no entry matches or parsing fails.
        String title = "";
        try {
            String jsonStr = readTroubleshootJson(context);
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray display = jsonObj.getJSONArray("display");

            for (int i = 0; i < display.length(); i++) {
                JSONObject modelObjects = display.getJSONObject(i);
                JSONArray models = modelObjects.getJSONArray("used_by_models");

                for (int j = 0; j < models.length(); j++) {
                    // The first display entry whose model list matches wins, even if a later entry
                    // also matches.
                    if (modelCode.contains(models.getString(j))) {
                        JSONArray titles = modelObjects.getJSONArray("titles");
                        for (int k = 0; k < titles.length(); k++) {
                            JSONObject obj = titles.getJSONObject(k);
                            // Only the language part of the locale is compared, for example "de",
                            // never the region.
                            String language = Locale.getDefault().getLanguage();
                            if (language.equals(obj.getString("language_code"))) {
                                return obj.getString("title");
                            }
                        }
                        // if there was no title on the user locale simply take the first
                        return titles.getJSONObject(0).getString("title");
                    }
                }
            }
        } catch (JSONException e) {
            log.logException(e);
        }
        return title;
    }
}
