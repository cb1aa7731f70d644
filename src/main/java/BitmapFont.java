import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font of glyphs cut from one strip image. The .ssf layout: line height (byte), gap between
 * lines (byte), glyph count (short), per glyph its char, x in the strip (short) and width (byte),
 * then the PNG of the strip. Each glyph sets the clip to its own cell, so the clip a caller set
 * before is lost. Chars without a glyph are left out.
 */
public final class BitmapFont {
   public int lineHeight;
   public int gap;
   private char[] chars;
   private short[] offsets;
   private byte[] widths;
   private Image strip;

   public BitmapFont(byte[] ssf) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(ssf));
      try {
         this.lineHeight = in.readByte();
         this.gap = in.readByte();
         int count = in.readShort();
         this.chars = new char[count];
         this.offsets = new short[count];
         this.widths = new byte[count];

         for(int index = 0; index < count; ++index) {
            this.chars[index] = in.readChar();
            this.offsets[index] = in.readShort();
            this.widths[index] = in.readByte();
         }

         this.strip = Image.createImage(ssf, 4 + 5 * count, ssf.length - 4 - 5 * count);
      } catch (IOException e) {
         throw new RuntimeException("font: " + e);
      }
   }

   private int glyph(char c) {
      for(int index = 0; index < this.chars.length; ++index) {
         if (this.chars[index] == c) {
            return index;
         }
      }

      return -1;
   }

   private int measure(char[] text, int from, int to) {
      int width = 0;

      for(int index = from; index < to; ++index) {
         int glyph = this.glyph(text[index]);
         width += glyph < 0 ? 0 : this.widths[glyph];
      }

      return width;
   }

   public int measureWidth(char[] text) {
      return this.measure(text, 0, text.length);
   }

   /**
    * One line at (x, y). Anchors: 20 top left, 17 top centre, 3 centre.
    */
   public void drawText(Graphics graphics, char[] text, int x, int y, int anchor) {
      this.drawLine(graphics, text, 0, text.length, x, y, anchor);
   }

   /**
    * The text wrapped in the box, placed in it by the anchor.
    */
   public void drawText(Graphics graphics, char[] text, int x, int y, int width, int height, int anchor) {
      this.drawText(graphics, text, x, y, width, height, anchor, 0, 1000);
   }

   /**
    * The text wrapped in the box, drawing at most lines lines from firstLine on.
    */
   public void drawText(Graphics graphics, char[] text, int x, int y, int width, int height, int anchor, int firstLine, int lines) {
      int[] breaks = this.wrap(text, width);
      int last = Math.min(breaks.length / 2, firstLine + lines);
      int step = this.lineHeight + this.gap;
      int left = (anchor & 1) != 0 ? x + width / 2 : x;
      if ((anchor & 2) != 0) {
         y += (height - (last - firstLine) * step + this.gap) / 2;
      }

      for(int line = firstLine; line < last; ++line) {
         this.drawLine(graphics, text, breaks[2 * line], breaks[2 * line + 1], left, y, anchor & 1 | 16);
         y += step;
      }
   }

   /**
    * How many lines the text takes wrapped at the width.
    */
   public int lineCount(char[] text, int width) {
      return this.wrap(text, width).length / 2;
   }

   private void drawLine(Graphics graphics, char[] text, int from, int to, int x, int y, int anchor) {
      if ((anchor & 1) != 0) {
         x -= this.measure(text, from, to) / 2;
      }

      if ((anchor & 2) != 0) {
         y -= this.lineHeight / 2;
      }

      for(int index = from; index < to; ++index) {
         int glyph = this.glyph(text[index]);
         if (glyph >= 0) {
            graphics.setClip(x, y, this.widths[glyph], this.lineHeight);
            graphics.drawImage(this.strip, x - this.offsets[glyph], y, 20);
            x += this.widths[glyph];
         }
      }
   }

   /**
    * Start and end of each line, breaking at the last space that fits; a word wider than the
    * width is cut.
    */
   private int[] wrap(char[] text, int width) {
      int[] breaks = new int[2 * text.length + 2];
      int count = 0;
      int start = 0;

      while(start < text.length) {
         int end = start;
         int lastSpace = -1;

         for(int lineWidth = 0; end < text.length && lineWidth + this.measure(text, end, end + 1) <= width; ++end) {
            if (text[end] == ' ') {
               lastSpace = end;
            }

            lineWidth += this.measure(text, end, end + 1);
         }

         if (end < text.length && text[end] != ' ' && lastSpace > start) {
            end = lastSpace;
         } else if (end == start) {
            ++end;
         }

         breaks[count++] = start;
         breaks[count++] = end;

         for(start = end; start < text.length && text[start] == ' '; ++start) {
         }
      }

      int[] result = new int[count];
      System.arraycopy(breaks, 0, result, 0, count);
      return result;
   }
}
