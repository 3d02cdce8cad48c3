/*
 * Plain data holder for one push message: title, content, link, a kind code and a timestamp, each
 * with a getter and a setter.
 */
package com.evvinia.tonglianqianbao.adapter;

public class PushMessage {
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
    private String title = null;
    private String content = null;
    private String link = null;
    /**
     * Defaults to 0, which equals KIND_FIRST. setKind accepts any int, not only the three
     * constants.
     */
    private int kind = 0;
    /**
     * A boxed Long, so it stays null until setTimestamp is called, and unboxing it before then
     * throws NullPointerException.
     */
    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

}
