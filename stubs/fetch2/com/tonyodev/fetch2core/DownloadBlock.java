// Stand-in for Fetch2's com.tonyodev.fetch2core.DownloadBlock (3.1.x API; the library is not
// served here), written from the app's callers, which only name the type.
package com.tonyodev.fetch2core;

/**
 * Part of a download fetched on its own connection. The stand-in fetches in one part and hands out
 * none.
 */
public interface DownloadBlock {
}
