/*
 * Checks the bitmap font's measuring, wrapping and drawing, the animation's frame choice by time,
 * the fixed-point sine and cosine, and the record round trip, on resources read by ResourceLoader.
 * Drawing goes into off-screen images, whose pixels are then read back one at a time.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the canvas's drawing and the kept data, on the real resources. */
public class AssetsTest {
   private static final ResourceLoader LOADER = new ResourceLoader();

   /**
    * The emulator is started once for the class, so the Image and RecordStore calls below run with
    * a MIDP host in place.
    */
   @BeforeClass
   public static void startHost() throws Exception {
      Game.start();
   }

   /**
    * A MIDP Graphics starts with black as its colour, so this fills the whole image black. Any lit
    * pixel after drawing then comes from the text or the frame.
    */
   private static Image black(int width, int height) {
      Image image = Image.createImage(width, height);
      image.getGraphics().fillRect(0, 0, width, height);
      return image;
   }

   /**
    * Masks off the alpha byte so pixels compare as plain 0xRRGGBB.
    */
   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }

   @Test
   public void fontMeasuresWrapsAndDrawsTheChosenLines() {
      BitmapFont font = new BitmapFont(LOADER.loadBytes("fontMenu_R3.ssf"));
      assertEquals(9, font.lineHeight);
      assertEquals(24, font.measureWidth("AB C".toCharArray()));
      assertEquals("a char without a glyph takes no room", 12, font.measureWidth("A\u00e9B".toCharArray()));
      // "AAAA BBBB" measures 54 px. At a width of 54 the first two words share a line; at 53 each
      // word needs its own line.
      assertEquals("two words fill 54 px exactly", 2, font.lineCount("AAAA BBBB CCCC".toCharArray(), 54));
      assertEquals(3, font.lineCount("AAAA BBBB CCCC".toCharArray(), 53));
      assertEquals("a word wider than the box is cut", 2, font.lineCount("AAAAAAAAAA".toCharArray(), 30));

      Image image = black(128, 40);
      // In a 30 px box the text wraps into AA and BBBB. The assertions expect only BBBB, drawn at
      // the top and lit at (19, 1), with nothing at y 12 below the 9 px line.
      font.drawText(image.getGraphics(), "AA BBBB".toCharArray(), 0, 0, 30, 40, 20, 1, 1);
      assertEquals("the second line at the top", 0xffffff, pixel(image, 19, 1));
      assertEquals("and no line below it", 0, pixel(image, 1, 12));

      Image centred = black(128, 20);
      // 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred on x 64. Lit at 58 and dark
      // at 57 and at 70 fits a 12 px span from 58 to 69.
      font.drawText(centred.getGraphics(), "AA".toCharArray(), 64, 0, 17);
      assertEquals(0xffffff, pixel(centred, 58, 1));
      assertEquals(0, pixel(centred, 57, 1));
      assertEquals(0, pixel(centred, 70, 1));
   }

   @Test
   public void animationShowsTheFrameOfTheElapsedTime() {
      Animation shoot = new Animation(LOADER.loadAnimationBytes("Ronaldinho_shoot.lqa"));
      Image image = Image.createImage(40, 40);
      // The grey of the centre pixel, a shade times 0x10101, tells which frame shows. 0 and 119 ms
      // give the first, 120 the next and 250 the last, which 100000 keeps; a negative time shows
      // the first.
      long[] times = {0, 119, 120, 250, 100000, -50};
      int[] shades = {90, 90, 130, 170, 170, 90};
      for (int index = 0; index < times.length; ++index) {
         shoot.draw(image.getGraphics(), 0, times[index], 20, 20, false);
         assertEquals("at " + times[index] + " ms", shades[index] * 0x10101, pixel(image, 20, 20));
      }
      shoot.draw(image.getGraphics(), 1, 0, 20, 20, false);
      assertEquals("the second animation", 110 * 0x10101, pixel(image, 20, 20));
   }

   @Test
   public void trigTableGivesFixedPointValuesForAnyAngle() {
      // Traced through TrigTable: sin(210) is -SIN[30] = -5000, and sin(-45) becomes 315 and gives
      // -SIN[45] = -7071. cos(-150) is sin(-60), which becomes 300 and gives -SIN[60] = -8660.
      assertEquals(0, TrigTable.sin(0));
      assertEquals(5000, TrigTable.sin(30));
      assertEquals(10000, TrigTable.sin(450));
      assertEquals(-5000, TrigTable.sin(210));
      assertEquals(-10000, TrigTable.sin(-90));
      assertEquals(-7071, TrigTable.sin(-45));
      assertEquals(10000, TrigTable.cos(0));
      assertEquals(-5000, TrigTable.cos(120));
      assertEquals(5000, TrigTable.cos(-60));
      assertEquals(-8660, TrigTable.cos(-150));
   }

   @Test
   public void recordIsWrittenAndReadBack() {
      // Uses a store of its own, so the RBGame record is left as it was. The four fields are
      // changed back after the save, so only the load can restore them.
      TrigTable.highestLevel = 7;
      TrigTable.soundOn = false;
      TrigTable.names[2] = "XYZ";
      TrigTable.scores[2] = 1234L;
      TrigTable.saveRecord("AssetsTest");
      TrigTable.highestLevel = 1;
      TrigTable.soundOn = true;
      TrigTable.names[2] = "---";
      TrigTable.scores[2] = 0L;
      TrigTable.loadRecord("AssetsTest");
      assertEquals(7, TrigTable.highestLevel);
      assertEquals(false, TrigTable.soundOn);
      assertEquals("XYZ", TrigTable.names[2]);
      assertEquals(1234L, TrigTable.scores[2]);
   }
}
