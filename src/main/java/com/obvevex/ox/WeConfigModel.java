package com.obvevex.ox;

/**
 * One row of the WeConfig guide: a heading when title is true, body text otherwise.
 */
public class WeConfigModel {
    private final String text;
    private final boolean title;

    public WeConfigModel(String text, boolean title) {
        this.text = text;
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public boolean isTitle() {
        return title;
    }
}
