/*
 * Single-method contract turning one byte array into another byte array.
 */
package unnamed;

public interface ByteTransform {
    byte[] transform(byte[] data);
}
