/*
 * Builds the change log as an AlertDialog. The constructor reads the last seen version code from
 * the default shared preferences and the installed one from the package manager, and their
 * difference picks the short or the full dialog. getEntries merges both XML resources into a
 * SparseArray keyed by version code, then filters and sorts them, and format turns them into
 * escaped HTML for the message. Only handleDismiss writes the preference.
 */
package com.obnebex.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obnebex.common.RawResources;
import com.obnebex.common.ResourceStrings;
import com.obnebex.common.log.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Change log dialog. After an update it lists the releases newer than the version last seen, with
 * a button for the full log; once closed with OK it stays away until the version changes. Without
 * an update, show() opens the full log.
 *
 * The log is read from the XML resources RawResources.changelog_master and RawResources.changelog,
 * in the form {@code <changelog><release version="1.2" versioncode="12"><change>..</change>
 * </release></changelog>}; a release in changelog replaces the one with the same versioncode in
 * changelog_master.
 */
public class DialogHelper {

    private static final Logger LOG = Logger.create("DialogHelper");

    /**
     * Preference key for the version code stored by handleDismiss.
     */
    static final String PREF_LAST_VERSION_CODE = "changelog_last_version_code";

    /**
     * Marks both a missing preference and a version code that could not be read.
     */
    static final int NO_VERSION = -1;

    /**
     * Index of the dialog with the releases since the last seen version.
     */
    static final int DIALOG_NEW = 0;

    /**
     * Index of the dialog with the full log.
     */
    static final int DIALOG_FULL = 1;

    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * Read once in the constructor, so handleDismiss changes neither shouldShow nor the filter for
     * this instance.
     */
    private final int lastVersionCode;
    private int currentVersionCode = NO_VERSION;
    /**
     * 0 means no theme, and createDialog then uses the builder without one.
     */
    private int theme;

    public DialogHelper(Activity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.lastVersionCode = prefs.getInt(PREF_LAST_VERSION_CODE, NO_VERSION);
        try {
            currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure currentVersionCode stays NO_VERSION; if nothing is stored either,
            // shouldShow is false.
            LOG.warn("Could not read the version code: " + e.getMessage());
        }
    }

    public DialogHelper withTheme(int theme) {
        this.theme = theme;
        return this;
    }

    /**
     * Same as withTheme; the style id is used as the dialog theme.
     */
    public DialogHelper withStyle(int style) {
        return withTheme(style);
    }

    /**
     * True on the first start after the version changed.
     */
    public boolean shouldShow() {
        // Also true on first install, where nothing is stored. For example, stored 11 and
        // installed 12 gives true, and gives false on later starts once 12 has been stored.
        return lastVersionCode != currentVersionCode;
    }

    public void show() {
        // Without a version change the short view would list only releases newer than the
        // installed one, so the full log is opened instead.
        createDialog(shouldShow() ? DIALOG_NEW : DIALOG_FULL).show();
    }

    Dialog createDialog(int index) {
        boolean full = index == DIALOG_FULL;
        // Uses a themed builder only when a theme was set.
        AlertDialog.Builder builder = theme != 0 ? new AlertDialog.Builder(activity, theme) : new AlertDialog.Builder(activity);
        builder.setTitle(full ? ResourceStrings.changelog_full_title : ResourceStrings.changelog_title)
                .setMessage(Html.fromHtml(format(getEntries(full))))
                .setPositiveButton(ResourceStrings.changelog_ok_button, new DismissListener(this));
        // Only the short dialog gets the button that opens the full log.
        if (!full) {
            builder.setNegativeButton(ResourceStrings.changelog_show_full, new ShowDialogListener(this, DIALOG_FULL));
        }
        return builder.create();
    }

    /**
     * Stores the current version as seen.
     */
    void handleDismiss() {
        // apply writes asynchronously; NO_VERSION is stored if the version code could not be read.
        prefs.edit().putInt(PREF_LAST_VERSION_CODE, currentVersionCode).apply();
    }

    /**
     * Every release, or only those newer than the last seen version, newest first.
     */
    List<Entry> getEntries(boolean full) {
        SparseArray<Entry> releases = new SparseArray<Entry>();
        // The order matters: SparseArray.put overwrites by key, so the resource read later wins
        // for a shared versioncode.
        readReleases(RawResources.changelog_master, releases);
        readReleases(RawResources.changelog, releases);
        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < releases.size(); i++) {
            Entry entry = releases.valueAt(i);
            // Strictly newer only: with 11 last seen, 12 and 13 are listed and 11 is not; with
            // NO_VERSION every release with a code of 0 or more is listed.
            if (full || entry.priority > lastVersionCode) {
                entries.add(entry);
            }
        }
        Collections.sort(entries, new EntryComparator(this));
        return entries;
    }

    private void readReleases(int resourceId, SparseArray<Entry> releases) {
        XmlResourceParser parser = activity.getResources().getXml(resourceId);
        try {
            Entry entry = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("release".equals(parser.getName())) {
                        // A release without versioncode gets 0, so several such releases collapse
                        // into one entry, the last one read, with its changes started empty.
                        entry = new Entry(parser.getAttributeIntValue(null, "versioncode", 0),
                                parser.getAttributeValue(null, "version"));
                        releases.put(entry.priority, entry);
                    } else if ("change".equals(parser.getName()) && entry != null) {
                        entry.changes.add(parser.nextText());
                    }
                }
                // After nextText, this call moves past that end tag.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            LOG.warn("Could not read the change log: " + e.getMessage());
        } catch (IOException e) {
            LOG.warn("Could not read the change log: " + e.getMessage());
        } finally {
            // Closed in every case; releases read before a parse error are kept.
            parser.close();
        }
    }

    private String format(List<Entry> entries) {
        StringBuilder html = new StringBuilder();
        for (Entry entry : entries) {
            // Version names and change texts are HTML-escaped so angle brackets or ampersands in
            // the log appear literally instead of as markup.
            html.append("<b>")
                    .append(TextUtils.htmlEncode(activity.getString(ResourceStrings.changelog_version_format, entry.version)))
                    .append("</b><br/>");
            for (String change : entry.changes) {
                html.append("&#8226; ").append(TextUtils.htmlEncode(change)).append("<br/>");
            }
            // Leaves a blank line between releases.
            html.append("<br/>");
        }
        return html.toString();
    }
}
