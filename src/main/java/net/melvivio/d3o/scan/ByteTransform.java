/*
 * Contract for reversible byte-array transforms parameterised by an integer key.
 */
package net.melvivio.d3o.scan;

public interface ByteTransform {
    byte[] encode(byte[] data, int key);
    byte[] decode(byte[] data, int key);
}
