// Stand-in for Fetch2's com.tonyodev.fetch2core.Logger (3.1.x API; the library is not served
// here), written from the app's implementation in DownloadHelper.
package com.tonyodev.fetch2core;

/**
 * Receives Fetch's log lines.
 */
public interface Logger {

    void setEnabled(boolean enabled);

    void d(String message);

    void d(String message, Throwable throwable);

    void e(String message);

    void e(String message, Throwable throwable);
}
