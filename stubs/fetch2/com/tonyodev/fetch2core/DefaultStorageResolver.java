// Stand-in for Fetch2's com.tonyodev.fetch2core.DefaultStorageResolver (3.1.x API; the library is
// not served here), written from the app's callers.
package com.tonyodev.fetch2core;

import android.content.Context;

/**
 * Keeps partial files in the given folder.
 */
public class DefaultStorageResolver implements StorageResolver {

    private final String tempDirectory;

    public DefaultStorageResolver(Context context, String defaultTempDir) {
        this.tempDirectory = defaultTempDir;
    }

    @Override
    public String getTempDirectory() {
        return tempDirectory;
    }
}
