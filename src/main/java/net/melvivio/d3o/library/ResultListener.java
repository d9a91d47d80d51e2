/*
 * Callback contract delivering a single integer result to its implementer.
 */
package net.melvivio.d3o.library;

public interface ResultListener {
    void onResult(int result);
}
