// Stand-in for Fetch2's com.tonyodev.fetch2core.StorageResolver (3.1.x API; the library is not
// served here), written from the app's callers.
package com.tonyodev.fetch2core;

/**
 * Says where Fetch keeps files while they download.
 */
public interface StorageResolver {

    /**
     * Folder for partial files; a file moves to its request's path once complete.
     */
    String getTempDirectory();
}
