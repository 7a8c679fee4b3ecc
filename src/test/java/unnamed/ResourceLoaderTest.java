/*
 * Checks ResourceLoader's lookups against one shared text of key lines and blocks. A key matches
 * only a whole key, never a prefix of a longer one, and a block runs from its key line to an end
 * line. It keeps only the items with the given mark, or every line when no mark is given. Missing
 * keys give null, 0 or an empty text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceLoaderTest {
  /**
   * pos10=9 comes first, so a lookup of pos1 must skip it. pos1 is both a value line and a block
   * header, and that block's marked items, 1,2,3 and -4, span two lines.
   */
  private static final String TEXT = "pos10=9\npos1=5, 6\nname\n=a\n@b\n=\nend\npos1\n=1,2,3\n=-4\nend\n"
      + "rows\n=x,1\n=y,2\nend\n";

  @Test
  public void keysMatchWholeLinesAndBlocksKeepTheirMarkedItems() {
    assertEquals("5, 6", ResourceLoader.readString(TEXT, "pos1"));
    assertEquals(9, ResourceLoader.readShort(TEXT, "pos10"));
    assertArrayEquals(new String[] {"5", "6"}, ResourceLoader.readStringList(TEXT, "pos1"));
    assertArrayEquals(new byte[] {5, 6}, ResourceLoader.readByteArray(TEXT, "pos1"));
    assertArrayEquals(new short[] {1, 2, 3, -4},
                      ResourceLoader.readShortArray(TEXT, "pos1", "end", "="));
    assertArrayEquals(new String[] {"a", ""}, ResourceLoader.readStringArray(TEXT, "name", "end", "="));
    assertArrayEquals(new String[] {"b"}, ResourceLoader.readStringArray(TEXT, "name", "end", "@"));
    assertArrayEquals(new String[] {"=a", "@b", "="}, ResourceLoader.readStringArray(TEXT, "name", "end"));
    assertArrayEquals(new String[][] {{"x", "1"}, {"y", "2"}},
                      ResourceLoader.readTable(TEXT, "rows", "end", "="));
  }

  @Test
  public void missingKeysGiveNullOrZero() {
    assertNull(ResourceLoader.readString(TEXT, "pos"));
    assertEquals(0, ResourceLoader.readByte(TEXT, "po"));
    assertNull(ResourceLoader.readStringList(TEXT, "name"));
    assertNull(ResourceLoader.readShortArray(TEXT, "pos10", "end", "="));
    assertNull(ResourceLoader.readStringArray(TEXT, "nothing", "end"));
    assertEquals("", ResourceLoader.readText("/no/such.txt"));
  }
}
