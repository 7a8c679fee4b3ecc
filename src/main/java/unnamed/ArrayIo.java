/*
 * Copies int and byte arrays to and from Data streams one element at a time in the streams'
 * big-endian format, writing no length prefix.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ArrayIo {
  public ArrayIo() {
  }

  public static void writeInts(DataOutputStream out, int[] values) throws IOException {
    for (int i = 0; i < values.length; i++) {
      out.writeInt(values[i]);
    }
  }

  public static void writeBytes(DataOutputStream out, byte[] values) throws IOException {
    for (int i = 0; i < values.length; i++) {
      out.writeByte(values[i]);
    }
  }

  /**
   * The caller supplies the element count the writer used; a stream that ends early makes the read
   * throw EOFException.
   */
  public static int[] readInts(int count, DataInputStream in) throws IOException {
    int[] result = new int[count];
    for (int i = 0; i < count; i++) {
      result[i] = in.readInt();
    }
    return result;
  }

  public static byte[] readBytes(int count, DataInputStream in) throws IOException {
    byte[] result = new byte[count];
    for (int i = 0; i < count; i++) {
      result[i] = in.readByte();
    }
    return result;
  }
}
