/*
 * Loads a whole resource into a byte array and reads it back one byte or one 16-bit value at a
 * time. createImage first rewrites the bytes into a full image file and then decodes it. position
 * and length are shared by the read methods and by the rewrite in fixPngData.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceImage {
   public byte[] data;
   public int length;
   public int position;
   private static final byte[] pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};

   public ResourceImage() {
      this.position = 0;
      this.length = 0;
   }

   public ResourceImage(String path) {
      String fullPath = null;

      try {
         // Class.getResourceAsStream resolves names without a leading slash relative to this
         // class's package, so the slash is added to make the path absolute.
         if (!path.startsWith("/")) {
            fullPath = new StringBuffer().append("/").append(path).toString();
         } else {
            fullPath = path;
         }

         InputStream input = this.getClass().getResourceAsStream(fullPath);
         ByteArrayOutputStream output = new ByteArrayOutputStream(256);
         byte[] buffer = new byte[256];

         // length only holds each chunk's byte count here. It is set to the full size once the
         // loop ends.
         while((this.length = input.read(buffer)) != -1) {
            output.write(buffer, 0, this.length);
         }

         this.data = output.toByteArray();
         input.close();
         output.close();
         this.length = this.data.length;
         this.position = 0;
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("读取文件：").append(fullPath).append("出错").toString());
      }
   }

   public final void reset() {
      this.data = null;
      this.length = 0;
      this.position = 0;
   }

   public final byte readByte() {
      return this.data[this.position++];
   }

   public final short readShort() {
      // Reads big-endian and treats each byte as unsigned, so the bytes 1 and 2 give 258.
      return (short)(((this.data[this.position++] & 255) << 8) + (this.data[this.position++] & 255));
   }

   public final void skip(int count) {
      this.position += count;
      // Running to or past the end wraps position back to 0. With length 10, skipping 2 from
      // position 8 gives 0.
      if (this.position >= this.length) {
         this.position = 0;
      }

   }

   // Restores every eighth byte and puts the PNG header back in front of the data
   private byte[] fixPngData() {
      this.length = this.data.length;
      this.position = 0;

      // Adds 5 to the bytes at indexes 7, 15, 23 and so on, changing data in place. A second call
      // on the same object would change those bytes again.
      for(int i = 7; i < this.length; i += 8) {
         this.data[i] += 5;
      }

      // Makes room for the 16-byte pngHeader in front of the data, so 100 bytes become 116.
      this.length = 16 + this.data.length;
      byte[] fixed = new byte[this.length];

      for(int i = 16; i < this.length; ++i) {
         // Copies the adjusted data through readByte from position 0.
         fixed[i] = this.readByte();
      }

      for(int i = 0; i < 16; ++i) {
         fixed[i] = pngHeader[i];
      }

      this.data = null;
      this.data = fixed;
      return this.data;
   }

   public final Image createImage() {
      this.fixPngData();
      // length now counts the 16 prepended bytes, so the whole rebuilt array is decoded.
      return Image.createImage(this.data, 0, this.length);
   }
}
