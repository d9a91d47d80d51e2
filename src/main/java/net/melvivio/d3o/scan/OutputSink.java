/*
 * Receiver for a text label, raw bytes and a numeric key produced during scanning.
 */
package net.melvivio.d3o.scan;

public interface OutputSink {
    void write(String text, byte[] buffer, long cacheKey);
}
