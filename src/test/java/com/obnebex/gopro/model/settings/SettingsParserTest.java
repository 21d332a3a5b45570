/*
 * Feeds SettingsTreeParser and SettingsStateParser small JSON inputs with missing, empty or
 * malformed parts and checks the shape of what comes back. The Names builder reduces the tree to
 * plain strings, so the whole map can be compared through toString. Each category maps to its
 * settings, and each setting to a list of its key followed by its option names.
 */
package com.obnebex.gopro.model.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnebex.gopro.model.settings.callbacks.SettingsTreeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The parsers of the older cameras' settings files: parts that are missing or empty are read as
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsParserTest {

    private static InputStream json(String text) {
        // Uses the platform default charset; the inputs are plain ASCII, so the choice does not
        // change the bytes.
        return new ByteArrayInputStream(text.getBytes());
    }

    /** A tree builder that gives each category its id and each setting its key and option names. */
    private static class Names implements SettingsTreeBuilder<String, List<String>, String> {
        public String newHint(String key, String displayName) { return key; }
        /**
         * The list starts with the key, and addOption appends each option name after it.
         */
        public List<String> newSetting(String key, String url, String displayName, int iconId) { return new ArrayList<String>(Arrays.asList(key)); }
        public String addOption(List<String> setting, int value, String name) { setting.add(name); return name; }
        /**
         * Widget type, icon and label are dropped so they never appear in the compared text.
         */
        public void setWidgetType(List<String> setting, String widgetType) { }
        public void setIconId(List<String> setting, int iconId) { }
        public void setLabel(List<String> setting, String value) { }
    }

    @Test
    public void aMasterSettingWithoutKeysHasNoOptions() {
        Map<String, ArrayList<List<String>>> tree = new SettingsTreeParser().parseCategories(
                json("[{\"id\":\"c\",\"items\":[{\"SETTING_REF\":\"A\"}]}]"),
                json("{\"master_settings\":{\"A\":{\"url\":\"a\",\"values\":[1,2]}}}"), new Names());
        // The setting shows up as [a], matching master A's url. Values 1 and 2 add no option names
        // because the master has no keys.
        assertEquals("{c=[[a]]}", tree.toString());
    }

    @Test
    public void aCategoryWithoutItemsOrWithAnItemThatIsNoObjectIsParsed() {
        Map<String, ArrayList<List<String>>> tree = new SettingsTreeParser().parseCategories(
                json("[{\"id\":\"c1\"},{\"id\":\"c2\",\"items\":[5,{\"id\":\"x\"}]}]"),
                json("{\"master_settings\":{\"A\":{\"url\":\"a\"}}}"), new Names());
        // c1 has no items, so it maps to an empty list; in c2 the number 5 is skipped and the
        // object with id x becomes a setting.
        assertEquals("{c1=[], c2=[[x]]}", tree.toString());
    }

    @Test
    public void withoutMasterSettingsTheItemsKeepTheirIds() {
        // Both a file without master_settings and one with it empty are tried; in each the item
        // keeps its own id x instead of resolving SETTING_REF A.
        for (String master : new String[]{"{}", "{\"master_settings\":{}}"}) {
            Map<String, ArrayList<List<String>>> tree = new SettingsTreeParser().parseCategories(
                    json("[{\"id\":\"c\",\"items\":[{\"SETTING_REF\":\"A\",\"id\":\"x\"}]}]"), json(master), new Names());
            assertEquals("{c=[[x]]}", tree.toString());
        }
    }

    @Test
    public void emptyStateAndUrlsObjectsAreParsed() {
        List<SettingsState> states = new SettingsStateParser().parseSettingStates(
                json("{\"dynamic_settings\":[{\"state\":{},\"urls\":{\"a\":[1]}},{\"state\":{\"m\":1},\"urls\":{}}]}"));
        assertEquals(2, states.size());
        assertTrue(states.get(0).hasUrl("a"));
        assertFalse(states.get(1).hasUrl("a"));
    }
}
