import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator inside the test's process and drives it by raw key codes,
 * as a player does.
 */
final class Game {
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int SOFT_LEFT = -6;
   static final int BACK = -7;
   static GameMidlet midlet;
   static GameState state;
   static GameCanvas canvas;

   /** A new start of the MIDlet; the one before is ended first. */
   static void start() throws Exception {
      if (midlet != null) {
         midlet.destroyApp(true);
      }
      Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "GameMidlet"});
      midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
      waitUntil(() -> midlet.state != null && midlet.state.canvas != null);
      state = midlet.state;
      canvas = state.canvas;
   }

   /** Starts and answers NO to the sound question, then leaves the splash. */
   static void toMenu() throws Exception {
      start();
      await(5);
      press(BACK);
      await(3);
      press(FIRE);
      await(4);
   }

   /** PLAY, NORMAL, LEVEL 1, the intro skipped, its controls, the objective, get ready. */
   static void toPlay() throws Exception {
      toMenu();
      press(FIRE);
      await(21);
      press(FIRE);
      await(6);
      press(FIRE);
      await(11);
      press(BACK, FIRE);
      await(14);
      press(FIRE);
      await(0);
   }

   static void press(int... keys) throws InterruptedException {
      for (int key : keys) {
         canvas.keyPressed(key);
         canvas.keyReleased(key);
         Thread.sleep(150);
      }
   }

   static void hold(int key, long millis) throws InterruptedException {
      canvas.keyPressed(key);
      Thread.sleep(millis);
      canvas.keyReleased(key);
   }

   static void await(int screen) throws InterruptedException {
      waitUntil(() -> state.screen == screen && !state.transitioning);
   }

   static void waitUntil(BooleanSupplier condition) throws InterruptedException {
      for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out on screen " + (state == null ? "none" : "" + state.screen));
         }
      }
   }

   /** The canvas painted into an image, and one of its pixels as 0xRRGGBB. */
   static int pixel(int x, int y) {
      Image image = Image.createImage(128, 149);
      canvas.paint(image.getGraphics());
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
