/*
 * Drives a started game through pausing, the quit question, help scrolling and the kept record,
 * using the Game helper's key presses and its waits for a screen number. Each test begins with a
 * new start through toPlay or toMenu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class AroundTest {
   @Test
   public void hidingPausesWithTheTimeHeldAndTheMenuTogglesTheSound() throws Exception {
      Game.toPlay();
      Game.canvas.hideNotify();
      // The time is read only once the pause screen is up. It must not have moved 2.2 s later, so
      // the countdown is held while the canvas is hidden.
      Game.await(15);
      int time = Game.state.timeLeft;
      Thread.sleep(2200);
      assertEquals(time, Game.state.timeLeft);
      Game.press(Game.DOWN, Game.FIRE);
      assertTrue(TrigTable.soundOn);
      assertEquals("SOUND ON", Game.state.menuItems[1]);
      Game.press(Game.FIRE);
      assertFalse(TrigTable.soundOn);
      assertEquals("SOUND OFF", Game.state.menuItems[1]);
      Game.press(Game.DOWN, Game.FIRE);
      Game.await(9);
      Game.press(Game.BACK);
      Game.await(15);
      Game.press(Game.BACK);
      Game.await(0);
      // Once play is back, the countdown goes on from the held value and reaches one below it.
      Game.waitUntil(() -> Game.state.timeLeft == time - 1);
   }

   @Test
   public void quitAsksFirstAndYesLeadsBackToTheMainMenu() throws Exception {
      Game.toPlay();
      Game.press(Game.BACK);
      Game.await(15);
      // The first FIRE on NO returns to the screen before. The question is then opened again and
      // answered with RIGHT then FIRE, which must lead to screen 4 with the assets loaded.
      Game.press(Game.UP, Game.FIRE);
      Game.await(7);
      assertEquals("NO", Game.state.menuItems[0]);
      Game.press(Game.FIRE);
      Game.await(15);
      Game.press(Game.FIRE);
      Game.await(7);
      Game.press(Game.RIGHT, Game.FIRE);
      Game.await(4);
      assertTrue(Game.state.assetsLoaded);
   }

   @Test
   public void helpScrollsBetweenItsFirstAndLastPage() throws Exception {
      Game.toMenu();
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      Game.await(9);
      // The help text is wrapped at 81 px, and lines - 6 is the last line the scroll can start on.
      // scrollStep is 560 divided by that, so 26 lines give 560 / 20 = 28.
      int lines = Game.canvas.menuFont.lineCount(Game.canvas.texts[19].toCharArray(), 81);
      assertEquals(lines, Game.state.helpLines);
      assertEquals(560 / (lines - 6), Game.state.scrollStep);
      Game.press(Game.UP);
      assertEquals(0, Game.state.helpLine);
      // The loop presses DOWN one more time than the lines - 6 steps need, so helpLine must stop
      // at lines - 6 and not pass it.
      for (int line = 0; line <= lines - 6; ++line) {
         Game.press(Game.DOWN);
      }
      assertEquals(lines - 6, Game.state.helpLine);
      Game.press(Game.FIRE);
      Game.await(4);
   }

   @Test
   public void theRecordIsReadBackByANewStart() throws Exception {
      Game.toMenu();
      // The record is saved under the store name the game itself uses and the statics are then
      // reset. Only a load by the new start in toMenu can bring back level 4 and the REC entry.
      TrigTable.highestLevel = 4;
      TrigTable.enterScore("REC", 777L);
      TrigTable.saveRecord("RBGame");
      TrigTable.highestLevel = 1;
      TrigTable.names = new String[]{"---", "---", "---", "---", "---"};
      TrigTable.scores = new long[5];
      Game.toMenu();
      assertEquals(4, TrigTable.highestLevel);
      Game.press(Game.DOWN, Game.FIRE);
      Game.await(12);
      assertTrue(Arrays.asList(Game.state.menuItems).contains("REC 777"));
   }
}
