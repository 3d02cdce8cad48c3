package com.evvinia.tonglianqianbao.list;

/** A labelled value row (text, and the value shown beside it). */
public class Item {
    private final String text;
    private final String value;

    public Item(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
