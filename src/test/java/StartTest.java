/*
 * Follows a start from the logo and its loading bar, through the sound question answered NO, to
 * the main menu, its cursor, and BACK ending the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
   @Test
   public void startsOnTheLogoAndReachesTheMainMenuWhoseBackQuits() throws Exception {
      Game.start();
      assertEquals(2, Game.state.screen);
      Game.await(5);
      assertEquals("the bar over the logo ends full", 100, Game.state.progress);
      assertEquals("LOADING", Game.canvas.texts[45]);
      Game.press(Game.BACK);
      Game.await(3);
      assertFalse(TrigTable.soundOn);
      Game.press(Game.FIRE);
      Game.await(4);
      assertEquals("PLAY", Game.state.menuItems[0]);
      Game.press(Game.DOWN, Game.DOWN);
      assertEquals(2, Game.state.listCursor);
      // From 2, three UP presses go to 1, then 0, then wrap to 3, so the menu has four entries.
      Game.press(Game.UP, Game.UP, Game.UP);
      assertEquals("UP wraps to the last entry", 3, Game.state.listCursor);
      Game.press(Game.BACK);
      Game.waitUntil(() -> !Game.state.running);
   }
}
