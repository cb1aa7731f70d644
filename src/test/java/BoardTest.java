/*
 * Tests Board on its own, with no emulator. Each test sets a grid by hand and shoots at an angle,
 * 90 sending the ball straight up. It steps until step returns the points for the ball that stuck,
 * then checks the grid, the flags and the score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Board's play rules, without a host. */
public class BoardTest {
   private final Board board = new Board();

   /**
    * fill sets up level 1 first, and the grid is then replaced by an empty 11 by 8 one. Each cell
    * is given as row, column and colour, 0 meaning empty.
    */
   private Board arrange(int ball, int[]... cells) {
      this.board.fill(1, false);
      this.board.grid = new byte[11][8];
      for (int[] cell : cells) {
         this.board.grid[cell[0]][cell[1]] = (byte) cell[2];
      }
      this.board.currentBall = (byte) ball;
      return this.board;
   }

   /** Shoots along the angle and steps until the ball sticks; returns the points scored. */
   private int shoot(int angle) {
      this.board.shoot(angle);
      // step returns a negative number while the ball flies. The 100-frame cap turns a ball that
      // never sticks into a failure instead of a hung test.
      for (int frame = 0; frame < 100; ++frame) {
         int points = this.board.step();
         if (points >= 0) {
            return points;
         }
      }
      throw new AssertionError("the ball never stuck");
   }

   @Test
   public void aBallSticksOnTheCeilingOrBesideABallAndTheNextComesUp() {
      arrange(2).nextBall = 3;
      assertEquals(0, shoot(90));
      assertEquals("in the nearest cell of row 0", 2, this.board.grid[0][3]);
      assertEquals(3, this.board.currentBall);
      // After the ball sticks, the shot position is back at 59, 110 and flying is false.
      assertEquals(59, this.board.shotX);
      assertEquals(110, this.board.shotY);
      assertFalse(this.board.flying);

      arrange(4, new int[]{0, 3, 1});
      assertEquals(0, shoot(90));
      assertEquals("beside the standing ball", 4, this.board.grid[0][4]);
      assertFalse(this.board.explosionsActive);
   }

   @Test
   public void aShotBouncesOffBothWalls() {
      arrange(2);
      this.board.shoot(30);
      int least = 128;
      int most = 0;
      // The widest x reached on each side shows the ball turned at each wall: the least must lie
      // in 24..29 and the most in 89..94.
      while (this.board.step() < 0) {
         least = Math.min(least, this.board.shotX);
         most = Math.max(most, this.board.shotX);
      }
      assertTrue("reaches the left wall: " + least, least >= 24 && least < 30);
      assertTrue("and the right one: " + most, most <= 94 && most > 88);
   }

   @Test
   public void threeJoinedPopAndWhatHungOnThemFalls() {
      // The shot of colour 2 stops in row 1, column 3 and joins the two 2s above it, so the three
      // pop. The 5 at row 1, column 2 is then held by nothing and falls.
      arrange(2, new int[]{0, 3, 2}, new int[]{0, 4, 2}, new int[]{1, 2, 5});
      assertEquals("10 + 20 + 30 for the pops, 20 for the fall", 80, shoot(90));
      assertTrue(this.board.poppedMask[0][3] && this.board.poppedMask[0][4] && this.board.poppedMask[1][3]);
      assertTrue(this.board.explosionsActive && this.board.popupsActive);
      assertEquals(5, this.board.fallingBalls[1][2]);
      assertTrue(this.board.waveActive);
      assertTrue("an empty grid ends the level", this.board.bonusActive);
      assertArrayEquals(new byte[8], this.board.grid[0]);

      arrange(2, new int[]{0, 3, 2}, new int[]{0, 4, 3}, new int[]{0, 5, 3});
      // Here the shot makes only two of colour 2 with the one at 0, 3, so nothing pops and no
      // points are scored.
      assertEquals("two of a colour stay", 0, shoot(90));
      assertFalse(this.board.poppedMask[1][3] || this.board.bonusActive);
   }

   @Test
   public void levelsFillRowsAndColoursAndBallsComeFromTheStandingColours() {
      this.board.fill(1, false);
      // Level 1 fills rows 0 to 2 with colours 1 to 3 and leaves row 3 empty. Column 7 of an odd
      // row stays empty.
      for (int column = 0; column < 8; ++column) {
         assertTrue(this.board.grid[2][column] >= 1 && this.board.grid[2][column] <= 3);
         assertEquals(0, this.board.grid[3][column]);
      }
      assertEquals("odd rows hold 7", 0, this.board.grid[1][7]);
      this.board.fill(10, true);
      assertTrue(this.board.grid[5][0] != 0 && this.board.grid[6][0] == 0);

      // Over 200 draws randomBall gives only the colours standing on the grid, here 2 and 6. On an
      // empty grid it gives the colours 1 to 3 of level 1.
      boolean[] seen = new boolean[10];
      arrange(1, new int[]{0, 0, 2}, new int[]{4, 4, 6});
      for (int draw = 0; draw < 200; ++draw) {
         seen[this.board.randomBall()] = true;
      }
      assertArrayEquals(new boolean[]{false, false, true, false, false, false, true, false, false, false}, seen);

      seen = new boolean[10];
      arrange(1);
      for (int draw = 0; draw < 200; ++draw) {
         seen[this.board.randomBall()] = true;
      }
      assertArrayEquals("any colour of level 1 on an empty grid",
            new boolean[]{false, true, true, true, false, false, false, false, false, false}, seen);
   }

   @Test
   public void theCeilingDropsEveryFewShotsTowardsTheDeadLine() {
      arrange(1, new int[]{9, 0, 1});
      assertFalse(this.board.overLine());
      // One shot short of the drop, a single step shows the flash. The next shot brings top to 26
      // and restarts the count at 0, so row 9 reaches y 92 and overLine turns true.
      this.board.shots = 7;
      this.board.step();
      assertTrue("flashes while one shot remains", this.board.flashActive);
      shoot(90);
      assertEquals(26, this.board.top);
      assertEquals(0, this.board.shots);
      assertTrue("row 9 now reaches y 92", this.board.overLine());

      // With true as the second argument, level 1 drops the ceiling every 5 shots.
      this.board.fill(1, true);
      assertEquals(5, this.board.dropEvery);
   }
}
