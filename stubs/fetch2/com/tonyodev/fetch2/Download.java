// Stand-in for Fetch2's com.tonyodev.fetch2.Download (3.1.x API; the library is not served here),
// written from the app's callers.
package com.tonyodev.fetch2;

/**
 * A download Fetch knows of, with its current state.
 */
public interface Download {

    int getId();

    /**
     * The request's tag, or null.
     */
    String getTag();

    /**
     * The destination as a {@code file:} URI string.
     */
    String getFile();

    Status getStatus();

    long getDownloaded();

    /**
     * Size in bytes, or -1 while unknown.
     */
    long getTotal();
}
