// Stand-in for Umeng share's com.umeng.socialize.media.UMWeb (not served by any registry reached here):
// a web page to share, with title, thumbnail and description.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** No platform client here shows the thumbnail. */
    public void setThumb(UMImage thumb) {
    }

    @Override
    public String toString() {
        return title + " " + description + " " + url;
    }
}
