/*
 * The shadow lets tests read what the native bridges sent back to the page. Every script passed to
 * evaluateJavascript goes to the normal shadow first, then is matched against the callback
 * pattern. On a match, the function name and the decoded argument string are appended to a shared
 * list, and calls(name) returns the arguments for one name in arrival order.
 */
package com.tl.tlbandlib.sdk;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The WebView as the band page sees it: keeps every callback the bridges call on the page. */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /**
     * The pattern matches scripts of the form var callback=NAME;callback("...") and captures NAME
     * and the quoted literal; DOTALL lets the literal span line breaks.
     */
    private static final Pattern CALLBACK = Pattern.compile("var callback=(\\w+);callback\\((\".*\")\\);", Pattern.DOTALL);
    private final List<String[]> calls = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Calling super keeps the shadow's record of the last evaluated script, which
        // TLBandModuleTest checks after the page finishes loading.
        super.evaluateJavascript(script, callback);
        Matcher m = CALLBACK.matcher(script);
        if (m.find()) {
            try {
                // Writes and the reads in calls(name) take the same lock, so a read never sees a
                // half-appended list.
                synchronized (calls) {
                    // JSONTokener turns the quoted literal into its unescaped text, so
                    // "{\"state\":2}" becomes {"state":2}.
                    calls.add(new String[] {m.group(1), (String) new JSONTokener(m.group(2)).nextValue()});
                }
            } catch (Exception e) {
                // An argument that does not parse as a string literal fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** The arguments of each call of the page's function name, in order. */
    public List<String> calls(String name) {
        // The result is a new list copied under the lock, so later callbacks do not change it.
        List<String> args = new ArrayList<>();
        synchronized (calls) {
            for (String[] c : calls) {
                if (c[0].equals(name)) {
                    args.add(c[1]);
                }
            }
        }
        return args;
    }
}
