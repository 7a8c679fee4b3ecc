/*
 * Breaks text into lines that fit a pixel width, measured with Font.stringWidth. It keeps explicit
 * newlines when the line before them fits, and prefers to break right after one of the given break
 * characters. wrapText returns an array and wrapToVector a Vector, following the same steps.
 * measureHeight, drawLines and drawWrappedText build on these and space lines by the font height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
   /**
    * System face, plain style, with size 8 (SIZE_SMALL). largeFont uses 16 (SIZE_LARGE).
    */
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font largeFont;

   public static String[] wrapText(String text, Font font, int maxWidth, String breakChars) {
      Vector lines = new Vector();
      String rest = text;
      // Holds the previous line's length, which seeds the next line's search so lines of similar
      // width take few steps.
      int lastLength = 1;

      try {
         while(!rest.equals("")) {
            int end = rest.indexOf("\n");
            // A newline is only used as the break when the text before it fits. A newline at index
            // 0 yields an empty line, and that newline is then dropped.
            if (end > 0 && font.stringWidth(rest.substring(0, end)) > maxWidth) {
               end = -1;
            }

            findBreak: {
               if (end == -1) {
                  if (font.stringWidth(rest) <= maxWidth) {
                     end = rest.length();
                  } else {
                     // Starts from the last length, capped below the text length. It then steps
                     // down if that prefix is too wide and up if it fits.
                     end = Math.min(lastLength, rest.length() - 1);
                     int step = font.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
                     if (end < rest.length()) {
                        // Step until the prefix is the widest one that still fits
                        while((font.stringWidth(rest.substring(0, end)) > maxWidth || font.stringWidth(rest.substring(0, end + 1)) <= maxWidth) && (end += step) != rest.length()) {
                        }
                     }
                  }

                  if (!breakChars.equals("")) {
                     int fitEnd = end;
                     if (end < rest.length()) {
                        // Prefer to break right after one of the break characters
                        do {
                           // Scans back from the fitting end for a break character just before the
                           // cut, so "hello world again" cut at 13 becomes "hello " (end 6). If
                           // none is found, the fitting end is restored.
                           if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
                              break findBreak;
                           }
                        } while(--end != 0);

                        end = fitEnd;
                     }
                  }
               }
            }

            lastLength = end;
            lines.addElement(rest.substring(0, end));
            if (end == rest.length()) {
               rest = "";
            } else {
               rest = rest.substring(end);
               // Drops the newline that ended this line so it does not start the next line.
               if (rest.substring(0, 1).equals("\n")) {
                  rest = rest.substring(1);
               }
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("getSubsection:").append(e).toString());
      }

      String[] result = new String[lines.size()];

      for(int i = 0; i < lines.size(); ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      System.gc();
      return result;
   }

   public static void drawLines(Graphics graphics, String[] lines, int x, int y, Font font, int color, int anchor) {
      graphics.setFont(font);
      graphics.setColor(color);

      for(int i = 0; i < lines.length; ++i) {
         graphics.drawString(lines[i], x, y + i * font.getHeight(), anchor);
      }

   }

   public static int measureHeight(String text, Font font, int maxWidth) {
      // Height is the number of wrapped lines times the font height, breaking on spaces, commas,
      // question marks and exclamation marks.
      return wrapText(text, font, maxWidth, " ,?!").length * font.getHeight();
   }

   /**
    * Follows wrapText step by step, but returns the Vector itself for drawWrappedText to walk.
    */
   private static Vector wrapToVector(String text, Font font, int maxWidth, String breakChars) {
      Vector lines = new Vector();
      String rest = text;
      int lastLength = 1;

      try {
         while(!rest.equals("")) {
            int end = rest.indexOf("\n");
            if (end > 0 && font.stringWidth(rest.substring(0, end)) > maxWidth) {
               end = -1;
            }

            findBreak: {
               if (end == -1) {
                  if (font.stringWidth(rest) <= maxWidth) {
                     end = rest.length();
                  } else {
                     end = Math.min(lastLength, rest.length() - 1);
                     int step = font.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
                     if (end < rest.length()) {
                        // Step until the prefix is the widest one that still fits
                        while((font.stringWidth(rest.substring(0, end)) > maxWidth || font.stringWidth(rest.substring(0, end + 1)) <= maxWidth) && (end += step) != rest.length()) {
                        }
                     }
                  }

                  if (!breakChars.equals("")) {
                     int fitEnd = end;
                     if (end < rest.length()) {
                        // Prefer to break right after one of the break characters
                        do {
                           if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
                              break findBreak;
                           }
                        } while(--end != 0);

                        end = fitEnd;
                     }
                  }
               }
            }

            lastLength = end;
            lines.addElement(rest.substring(0, end));
            if (end == rest.length()) {
               rest = "";
            } else {
               rest = rest.substring(end);
               if (rest.substring(0, 1).equals("\n")) {
                  rest = rest.substring(1);
               }
            }
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("getSubsection:").append(e).toString());
      }

      return lines;
   }

   public static void drawWrappedText(Graphics graphics, String text, int x, int y, int maxWidth, int anchor, int color, Font font) {
      graphics.setFont(font);
      graphics.setColor(color);
      // graphics.getFont() is the font set just above, so wrapping and drawing measure with the
      // same font.
      Vector lines = wrapToVector(text, graphics.getFont(), maxWidth, " ,?!");

      for(int i = 0; i < lines.size(); ++i) {
         graphics.drawString((String)lines.elementAt(i), x, y + graphics.getFont().getHeight() * i, anchor);
      }

      lines.removeAllElements();
   }

   public TextUtil() {
   }

   static {
      Font.getFont(0, 0, 0);
      largeFont = Font.getFont(0, 0, 16);
   }
}
