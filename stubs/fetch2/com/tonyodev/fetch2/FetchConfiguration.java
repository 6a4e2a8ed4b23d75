// Stand-in for Fetch2's com.tonyodev.fetch2.FetchConfiguration (3.1.x API; the library is not
// served here), written from the app's callers.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.DefaultStorageResolver;
import com.tonyodev.fetch2core.Logger;
import com.tonyodev.fetch2core.StorageResolver;

/**
 * Settings a Fetch instance works by.
 */
public class FetchConfiguration {

    final StorageResolver storageResolver;
    final long progressReportingInterval;
    final int downloadConcurrentLimit;
    final Logger logger;

    private FetchConfiguration(Builder builder) {
        this.storageResolver = builder.storageResolver;
        this.progressReportingInterval = builder.progressReportingInterval;
        this.downloadConcurrentLimit = builder.downloadConcurrentLimit;
        this.logger = builder.logger;
    }

    public static class Builder {
        private StorageResolver storageResolver;
        private long progressReportingInterval = 2000;
        private int downloadConcurrentLimit = 1;
        private Logger logger;

        /**
         * Partial files go to the context's cache folder unless a storage resolver is set.
         */
        public Builder(Context context) {
            storageResolver = new DefaultStorageResolver(context, context.getCacheDir().getPath());
        }

        public Builder setStorageResolver(StorageResolver storageResolver) {
            this.storageResolver = storageResolver;
            return this;
        }

        /**
         * Least time between two progress events of a download, in milliseconds.
         */
        public Builder setProgressReportingInterval(long progressReportingInterval) {
            this.progressReportingInterval = progressReportingInterval;
            return this;
        }

        /**
         * How many downloads run at once.
         */
        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            this.downloadConcurrentLimit = downloadConcurrentLimit;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
