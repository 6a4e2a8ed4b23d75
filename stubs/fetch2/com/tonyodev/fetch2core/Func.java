// Stand-in for Fetch2's com.tonyodev.fetch2core.Func (3.1.x API; the library is not served here),
// written from the app's callers.
package com.tonyodev.fetch2core;

/**
 * Callback with a result.
 */
public interface Func<R> {

    void call(R result);
}
