import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame animations cut from one sheet. The .lqa layout: the animation count (byte), per
 * animation its frame count (byte) and per frame the region of the sheet (x, y, width, height as
 * shorts), the offset from the drawing point (two bytes) and the duration in ms (short), then the
 * PNG of the sheet.
 */
public final class Animation {
   private int[][] frames;
   private Image sheet;

   public Animation(byte[] lqa) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(lqa));
      try {
         this.frames = new int[in.readByte()][];

         for(int animation = 0; animation < this.frames.length; ++animation) {
            int[] frame = new int[7 * in.readByte()];

            for(int index = 0; index < frame.length; ++index) {
               frame[index] = index % 7 == 4 || index % 7 == 5 ? in.readByte() : in.readShort();
            }

            this.frames[animation] = frame;
         }

         int header = lqa.length - in.available();
         this.sheet = Image.createImage(lqa, header, lqa.length - header);
      } catch (IOException e) {
         throw new RuntimeException("animation: " + e);
      }
   }

   /**
    * Draws the frame of the animation shown after elapsed ms; past the end the last frame stays.
    * The clip is set to the frame, so the clip a caller set before is lost.
    */
   public void draw(Graphics graphics, int animation, long elapsed, int x, int y, boolean flip) {
      int[] frame = this.frames[animation];

      int index;
      for(index = 0; index + 7 < frame.length && elapsed >= frame[index + 6]; index += 7) {
         elapsed -= frame[index + 6];
      }

      int left = flip ? x - frame[index + 4] - frame[index + 2] : x + frame[index + 4];
      graphics.setClip(left, y + frame[index + 5], frame[index + 2], frame[index + 3]);
      graphics.drawRegion(this.sheet, frame[index], frame[index + 1], frame[index + 2], frame[index + 3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + frame[index + 5], 20);
   }
}
