// Stand-in for Fetch2's com.tonyodev.fetch2.Error (3.1.x API; the library is not served here),
// written from the app's callers, which only name the type.
package com.tonyodev.fetch2;

/**
 * Why a request was refused or a download failed.
 */
public enum Error {
    /** A download with the same id is still queued, running or paused. */
    REQUEST_ALREADY_EXIST,
    /** The HTTP request or the file writing failed; the throwable says how. */
    DOWNLOAD_FAILED
}
