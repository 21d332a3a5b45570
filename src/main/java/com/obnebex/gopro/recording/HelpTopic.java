/*
 * Immutable value object holding a help topic's title, description and link strings exactly as the
 * constructor receives them. It does no parsing or checking, so any of the three may be null.
 */
package com.obnebex.gopro.recording;

/**
 * One help topic from help_topics.json: its title, a short description and the page it links to.
 */
public class HelpTopic {

    private final String title;
    private final String description;
    private final String link;

    public HelpTopic(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
