// Stand-in for Fetch2's com.tonyodev.fetch2.Request (3.1.x API; the library is not served here),
// written from the app's callers.
package com.tonyodev.fetch2;

import android.net.Uri;

/**
 * A URL to fetch into a file.
 */
public class Request {

    private final String url;
    private final String file;
    private String tag;

    public Request(String url, Uri fileUri) {
        this.url = url;
        this.file = fileUri.toString();
    }

    /**
     * Made from the URL and the file, so the same pair always gets the same id.
     */
    public int getId() {
        return (url + file).hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
