/*
 * Plays the first shot of a new game through the emulator, from the level's starting state to the
 * ball stuck and the kick drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
   @Test
   public void aNewGameFromTheMenuAimsAndShootsABallThatSticks() throws Exception {
      Game.toPlay();
      Board board = Game.canvas.board;
      assertEquals(1, Game.canvas.level);
      assertEquals("NORMAL", Game.state.difficulty);
      assertEquals(120, Game.state.timeLeft);
      assertEquals(18, GameCanvas.boardTop);
      assertEquals(0, board.grid[3][0]);
      assertTrue(board.grid[2][0] != 0);

      // Holding LEFT for 400 ms moves the aim below 90, the straight-up angle.
      Game.hold(Game.LEFT, 400);
      assertTrue("LEFT held turns the aim left", Game.canvas.angle < 90);
      Game.press(Game.FIRE);
      Game.waitUntil(() -> board.shots == 1 && Game.canvas.tickCount == 0);
      assertFalse(board.flying);
      assertTrue(Game.canvas.lastShotTime > 0);
      // More than 400 ms after the shot, the kick's last frame must show as grey 0xaaaaaa at (57,
      // 109).
      Game.waitUntil(() -> Game.state.clock - Game.canvas.lastShotTime > 400);
      assertEquals("the left kick has played to its last frame", 0xaaaaaa, Game.pixel(57, 109));
   }
}
