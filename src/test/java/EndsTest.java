/*
 * Plays each end of a game through the emulator: a cleared level going on to the next, the tenth
 * level cleared, a later level started from the level select, a loss on the dead line or by time,
 * and the top-five order kept by TrigTable.enterScore. Clearing is forced by leaving one pair on
 * the board and shooting a ball of its colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndsTest {
   @Test
   public void aClearedBoardCountsItsBonusAndTilesAndGoesOnToTheNextLevel() throws Exception {
      Game.toPlay();
      TrigTable.highestLevel = 1;
      // The shot pops three balls for 60 points, so the score is 60 plus a bonus of 10 for each
      // second left.
      Board board = shootTheLastPair();
      Game.await(16);
      assertTrue(board.bonusActive);
      assertEquals(Game.state.timeLeft * 10L, Game.state.bonus);
      assertEquals(60 + Game.state.bonus, Game.canvas.score);
      Game.waitUntil(() -> Game.state.showPlayerImage);
      Game.press(Game.FIRE);
      // The tiles are counted up to 80, and the count must not go on once it gets there.
      Game.waitUntil(() -> Game.canvas.placedCount == 80);
      Thread.sleep(300);
      assertEquals("the count stays at 80", 80, Game.canvas.placedCount);
      Game.press(Game.FIRE);
      assertTrue(Game.state.showFooter);
      // The 80 tiles at 10 points each add 800 to the 60 and the bonus.
      assertEquals("10 points a tile", 860 + Game.state.bonus, Game.canvas.score);
      Game.press(Game.FIRE);
      Game.await(19);
      assertEquals(2, Game.canvas.level);
      // The level is reset in memory and read back from RBGame, so a 2 can only come from the save
      // made on clearing.
      TrigTable.highestLevel = 1;
      TrigTable.loadRecord("RBGame");
      assertEquals("the level reached is saved", 2, TrigTable.highestLevel);
      Game.press(Game.FIRE);
      Game.await(17);
      assertTrue(Game.state.showHelp);
      Game.press(Game.FIRE);
      Game.await(0);
      assertEquals(18, GameCanvas.boardTop);
   }

   @Test
   public void theTenthLevelClearedCountsItsTilesFromTheFirstCellAndEndsTheGame() throws Exception {
      Game.toPlay();
      Game.canvas.level = 10;
      shootTheLastPair();
      Game.await(17);
      // On the tenth level the count starts from the first cell, so once selectedIndex reaches 8,
      // at least that many tiles are placed.
      Game.waitUntil(() -> Game.state.showCountGrid && Game.canvas.selectedIndex >= 8);
      byte index = Game.canvas.selectedIndex;
      assertTrue("a tile each frame from the first cell", Game.canvas.placedCount >= index);
      Game.waitUntil(() -> Game.canvas.placedCount == 80);
      Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
      Game.waitUntil(() -> Game.state.screen == 13 || Game.state.screen == 12);
   }

   /** Leaves one pair on the top row and shoots the matching ball at it. */
   private static Board shootTheLastPair() throws InterruptedException {
      // Replaces the running board's grid and ball directly. The FIRE press then shoots along the
      // current aim, which the tests expect to reach the pair.
      Board board = Game.canvas.board;
      byte[][] grid = new byte[11][8];
      grid[0][3] = 2;
      grid[0][4] = 2;
      board.currentBall = 2;
      board.grid = grid;
      Game.press(Game.FIRE);
      return board;
   }

   @Test
   public void aLaterLevelIsContinuedFromTheLevelSelect() throws Exception {
      Game.toMenu();
      // Level 2 is made reachable before the level select opens, so the menu offers LEVEL 2 and
      // RIGHT then FIRE starts it.
      TrigTable.highestLevel = 2;
      Game.press(Game.FIRE);
      Game.await(21);
      Game.press(Game.DOWN, Game.FIRE);
      Game.await(6);
      assertEquals("DIFICULT", Game.state.difficulty);
      assertEquals("LEVEL 2", Game.state.menuItems[1]);
      Game.press(Game.RIGHT, Game.FIRE);
      Game.await(19);
      assertTrue(Game.state.firstPanel);
      Game.press(Game.FIRE);
      Game.await(17);
      assertTrue(Game.state.showHelp);
      Game.press(Game.FIRE);
      Game.await(0);
      // A level started this way begins with no score. On this difficulty it gives 90 seconds and
      // drops the ceiling every 5 shots, against the 120 seconds of NORMAL in PlayTest.
      assertEquals(2, Game.canvas.level);
      assertEquals(0L, Game.canvas.score);
      assertEquals(90, Game.state.timeLeft);
      assertEquals(5, Game.canvas.board.dropEvery);
   }

   @Test
   public void aBallOnTheDeadLineEndsTheGameAndTheNameGoesIntoTheRanking() throws Exception {
      Game.toPlay();
      byte[][] grid = new byte[11][8];
      // A ball in the last row, with a score high enough to enter the ranking.
      grid[10][0] = 1;
      Game.canvas.score = 99999L;
      Game.canvas.board.grid = grid;
      Game.await(1);
      Game.press(Game.FIRE);
      Game.await(13);
      assertEquals("AAA", new String(Game.state.initials));
      // UP turns the first letter from A to B, RIGHT moves to the next letter, and DOWN turns that
      // letter from A back to Z.
      Game.press(Game.UP, Game.RIGHT, Game.DOWN);
      assertEquals("BZA", new String(Game.state.initials));
      assertEquals(2, Game.state.selectedColumn);
      // The painted canvas must be white at (59, 85) under the chosen letter, and not white at
      // (79, 85).
      assertEquals("the dashes under the second letter", 0xffffff, Game.pixel(59, 85));
      assertTrue(Game.pixel(79, 85) != 0xffffff);
      Game.press(Game.FIRE, Game.FIRE);
      Game.await(12);
      assertEquals("BZA 99999", Game.state.menuItems[0]);
      Game.press(Game.BACK);
      Game.await(4);
   }

   @Test
   public void timeUpEndsTheGameAndAScoreNotAboveTheFifthGoesToTheRanking() throws Exception {
      Game.toPlay();
      // enterScore places only a score above the one before it, so 300 against a fifth of 300
      // leaves the ranking as it was. Unlike the dead-line test, no screen 13 comes before screen
      // 12.
      TrigTable.scores[4] = 300L;
      Game.canvas.score = 300L;
      Game.state.timeLeft = 1;
      Game.await(18);
      Game.press(Game.FIRE);
      Game.await(1);
      Game.press(Game.FIRE);
      Game.await(12);
   }

   @Test
   public void theTopFiveKeepsItsOrderAndDropsTheSixth() {
      TrigTable.names = new String[]{"AAA", "BBB", "CCC", "DDD", "EEE"};
      TrigTable.scores = new long[]{500, 400, 300, 200, 100};
      // NEW ties CCC at 300 and goes after it, which pushes DDD to fifth and EEE out. LOW, at 100,
      // is below the new fifth of 200 and changes nothing.
      TrigTable.enterScore("NEW", 300);
      TrigTable.enterScore("LOW", 100);
      assertEquals("AAA BBB CCC NEW DDD", String.join(" ", TrigTable.names));
      assertEquals(200, TrigTable.scores[4]);
      // TOP is above all five, so every entry moves down one place and DDD falls out.
      TrigTable.enterScore("TOP", 900);
      assertEquals("TOP AAA BBB CCC NEW", String.join(" ", TrigTable.names));
   }
}
