// Stand-in for Fetch2's com.tonyodev.fetch2core.Func2 (3.1.x API; the library is not served here),
// written from the app's callers.
package com.tonyodev.fetch2core;

/**
 * Callback with a result that may be null.
 */
public interface Func2<R> {

    void call(R result);
}
