// Stand-in for Fetch2's com.tonyodev.fetch2.Status (3.1.x API; the library is not served here),
// written from the app's callers.
package com.tonyodev.fetch2;

/**
 * Where a download stands.
 */
public enum Status {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    REMOVED,
    DELETED
}
