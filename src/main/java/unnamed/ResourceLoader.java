package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's UTF-8 text resources and the config values in them, and loads its images and
 * animations. A config holds "key=value" lines, "key=a,b,c" lists, and blocks: a line holding only
 * the key, its item lines, and a closing line such as "end". Keys match whole lines, so "pos1"
 * never finds "pos10". A missing key gives null, or 0 for a number.
 */
public final class ResourceLoader {

  /** The text of a resource, or "" when it is missing. */
  public static String readText(String path) {
    try {
      return new String(new ResourceImage(path).data, "UTF-8");
    }
    catch (Exception e) {
      return "";
    }
  }

  public static int toInt(String text) {
    return Integer.parseInt(text.trim());
  }

  /** The value of the line "key=value". */
  public static String readString(String text, String key) {
    String[] lines = split(text, '\n');
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith(key + "=")) {
        return lines[i].substring(key.length() + 1);
      }
    }
    return null;
  }

  public static byte readByte(String text, String key) {
    return (byte) readShort(text, key);
  }

  public static short readShort(String text, String key) {
    String value = readString(text, key);
    return value == null ? 0 : (short) toInt(value);
  }

  /** The comma-separated values of the line "key=a,b,c". */
  public static String[] readStringList(String text, String key) {
    String value = readString(text, key);
    return value == null ? null : split(value, ',');
  }

  public static byte[] readByteArray(String text, String key) {
    return toBytes(numbers(readStringList(text, key)));
  }

  /** Every line between the key's line and the end line. */
  public static String[] readStringArray(String text, String key, String end) {
    String[] lines = split(text, '\n');
    Vector items = new Vector();
    int i = 0;
    while (i < lines.length && !lines[i].equals(key)) {
      i++;
    }
    if (i == lines.length) {
      return null;
    }
    for (i++; i < lines.length && !lines[i].equals(end); i++) {
      items.addElement(lines[i]);
    }
    return strings(items);
  }

  /** The lines of a block that start with marker, without the marker. */
  public static String[] readStringArray(String text, String key, String end, String marker) {
    String[] lines = readStringArray(text, key, end);
    if (lines == null) {
      return null;
    }
    Vector items = new Vector();
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith(marker)) {
        items.addElement(lines[i].substring(marker.length()));
      }
    }
    return strings(items);
  }

  /** The numbers of a block; an item line may hold several, separated by commas. */
  public static int[] readIntArray(String text, String key, String end, String marker) {
    String[] items = readStringArray(text, key, end, marker);
    if (items == null) {
      return null;
    }
    Vector values = new Vector();
    for (int i = 0; i < items.length; i++) {
      String[] parts = split(items[i], ',');
      for (int j = 0; j < parts.length; j++) {
        values.addElement(parts[j]);
      }
    }
    return numbers(strings(values));
  }

  public static short[] readShortArray(String text, String key, String end, String marker) {
    int[] values = readIntArray(text, key, end, marker);
    if (values == null) {
      return null;
    }
    short[] result = new short[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = (short) values[i];
    }
    return result;
  }

  public static byte[] getBytes(String text, String key, String end, String marker) {
    return toBytes(readIntArray(text, key, end, marker));
  }

  /** The item lines of a block, each split at its commas into a row. */
  public static String[][] readTable(String text, String key, String end, String marker) {
    String[] items = readStringArray(text, key, end, marker);
    String[][] rows = new String[items.length][];
    for (int i = 0; i < items.length; i++) {
      rows[i] = split(items[i], ',');
    }
    return rows;
  }

  /** A copy of values with value inserted at index. */
  public static String[] appendStrings(String[] values, String value, int index) {
    String[] result = new String[values.length + 1];
    System.arraycopy(values, 0, result, 0, index);
    result[index] = value;
    System.arraycopy(values, index, result, index + 1, values.length - index);
    return result;
  }

  public static byte[] appendBytes(byte[] values, int value) {
    byte[] result = new byte[values.length + 1];
    System.arraycopy(values, 0, result, 0, values.length);
    result[values.length] = (byte) value;
    return result;
  }

  /** An image stored as ResourceImage expects it, or null when it is missing. */
  public static Image loadImage(String path) {
    try {
      return new ResourceImage(path).createImage();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * The nine pieces of a box frame, cut from path + ".png" in three rows of three: corners,
   * edges and centre, left to right and top to bottom.
   */
  public static Image[] loadImages(String path) {
    Image frame = loadImage(path + ".png");
    int w = frame.getWidth() / 3;
    int h = frame.getHeight() / 3;
    Image[] pieces = new Image[9];
    for (int i = 0; i < 9; i++) {
      pieces[i] = Image.createImage(frame, i % 3 * w, i / 3 * h, w, h, 0);
    }
    return pieces;
  }

  /**
   * The animation file in dir, its images cut up front when crop is set, placed at x, y and set
   * to frame and its sub-frame.
   */
  public static FrameAnimation loadAnimation(boolean crop, String file, String dir, int frame,
                                             int subFrame, int x, int y) {
    FrameAnimation animation = new FrameAnimation(dir + file, dir, crop);
    animation.setFrame(frame);
    animation.subFrame = subFrame;
    animation.setPosition(x, y);
    return animation;
  }

  /** The parts of text between separators, trimmed; "a,,b" gives an empty middle part. */
  private static String[] split(String text, char separator) {
    Vector parts = new Vector();
    int start = 0;
    int end;
    while ((end = text.indexOf(separator, start)) != -1) {
      parts.addElement(text.substring(start, end).trim());
      start = end + 1;
    }
    parts.addElement(text.substring(start).trim());
    return strings(parts);
  }

  private static String[] strings(Vector values) {
    String[] result = new String[values.size()];
    values.copyInto(result);
    return result;
  }

  private static int[] numbers(String[] values) {
    if (values == null) {
      return null;
    }
    int[] result = new int[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = toInt(values[i]);
    }
    return result;
  }

  private static byte[] toBytes(int[] values) {
    if (values == null) {
      return null;
    }
    byte[] result = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = (byte) values[i];
    }
    return result;
  }
}
