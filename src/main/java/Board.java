import java.util.Random;

/**
 * The ball field and its rules. The grid has 11 rows of 8 cells, odd rows using 7 and shifted
 * 5 px; a cell's top left is (24 + 10 column (+5 on odd rows), top + 8 row). Positions of the
 * flying ball are kept in fixed point, 10000 being one pixel.
 */
public final class Board {
   public byte[][] grid = new byte[11][8];
   public byte currentBall;
   public byte nextBall;
   public boolean[][] poppedMask = new boolean[11][8];
   public byte[][] fallingBalls = new byte[11][8];
   public int shotX = 59;
   public int shotY = 110;
   public boolean explosionsActive;
   public boolean popupsActive;
   public boolean waveActive;
   public boolean bonusActive;
   public boolean flashActive;
   public boolean countdownActive;
   public boolean flying;
   public int top = 18;
   public int shots;
   public int dropEvery = 8;
   private int colours;
   private int posX = 590000;
   private int posY = 1100000;
   private int stepX;
   private int stepY;
   private final Random random = new Random();

   /**
    * Level L fills rows 0 to 2 + L/3 (6 rows at most) with colours 1 to 3 + L/2, one more on
    * DIFICULT, 8 at most.
    */
   public void fill(int level, boolean difficult) {
      this.colours = Math.min(3 + level / 2 + (difficult ? 1 : 0), 8);
      this.grid = new byte[11][8];

      for(int row = 0; row < Math.min(3 + level / 3, 6); ++row) {
         for(int column = 0; column < 8 - row % 2; ++column) {
            this.grid[row][column] = (byte)(1 + this.random.nextInt(this.colours));
         }
      }

      this.top = 18;
      this.shots = 0;
      this.dropEvery = difficult ? 5 : 8;
      this.flying = false;
      this.bonusActive = false;
      this.currentBall = this.randomBall();
      this.nextBall = this.randomBall();
      this.posX = 590000;
      this.posY = 1100000;
      this.shotX = 59;
      this.shotY = 110;
   }

   /**
    * A colour that still stands in the grid; when none does, any colour of the level.
    */
   public byte randomBall() {
      boolean[] standing = new boolean[10];
      int count = 0;

      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8; ++column) {
            if (!standing[this.grid[row][column]]) {
               standing[this.grid[row][column]] = true;
               ++count;
            }
         }
      }

      if (standing[0]) {
         --count;
      }

      if (count == 0) {
         return (byte)(1 + this.random.nextInt(this.colours));
      }

      int pick = this.random.nextInt(count);

      byte colour;
      for(colour = 1; !standing[colour] || pick-- > 0; ++colour) {
      }

      return colour;
   }

   /**
    * Sends the current ball from the launcher along angle - 180 at 6 px a frame.
    */
   public void shoot(int angle) {
      this.flying = true;
      this.stepX = 6 * TrigTable.cos(angle - 180);
      this.stepY = 6 * TrigTable.sin(angle - 180);
   }

   /**
    * One frame of play. Returns -1 while no ball sticks, else the points the stick scored, 0 for
    * a ball that only sticks.
    */
   public int step() {
      if (this.shots == this.dropEvery - 1) {
         this.flashActive = true;
      }

      if (!this.flying) {
         return -1;
      }

      this.posX += this.stepX;
      this.posY += this.stepY;
      // The walls are x 24 and x 94, the ball's left edge at either side of the field.
      if (this.posX < 240000 || this.posX > 940000) {
         this.posX = (this.posX < 240000 ? 480000 : 1880000) - this.posX;
         this.stepX = -this.stepX;
      }

      this.shotX = this.posX / 10000;
      this.shotY = this.posY / 10000;
      return this.shotY > this.top && !this.touches() ? -1 : this.stick();
   }

   /**
    * True when a standing ball's top reaches y 92, the dead line.
    */
   public boolean overLine() {
      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8; ++column) {
            if (this.grid[row][column] != 0 && this.top + 8 * row >= 92) {
               return true;
            }
         }
      }

      return false;
   }

   private boolean touches() {
      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8; ++column) {
            if (this.grid[row][column] != 0 && this.distance(row, column) <= 81) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * The squared distance from the ball's top left to the cell's.
    */
   private int distance(int row, int column) {
      int dx = 24 + 10 * column + 5 * (row % 2) - this.shotX;
      int dy = this.top + 8 * row - this.shotY;
      return dx * dx + dy * dy;
   }

   private int stick() {
      int bestRow = 0;
      int bestColumn = 0;
      int best = Integer.MAX_VALUE;

      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8 - row % 2; ++column) {
            if (this.grid[row][column] == 0 && this.distance(row, column) < best) {
               best = this.distance(row, column);
               bestRow = row;
               bestColumn = column;
            }
         }
      }

      this.grid[bestRow][bestColumn] = this.currentBall;
      this.flying = false;
      this.poppedMask = new boolean[11][8];
      int count = this.flood(bestRow, bestColumn, this.currentBall, this.poppedMask);
      int points = 0;
      if (count >= 3) {
         this.pop();
         // The n-th popped ball scores 10 n, as the popups show.
         points = 10 * count * (count + 1) / 2 + 20 * this.drop();
      } else {
         this.poppedMask = new boolean[11][8];
      }

      if (++this.shots == this.dropEvery) {
         this.shots = 0;
         this.top += 8;
      }

      this.currentBall = this.nextBall;
      this.nextBall = this.randomBall();
      this.posX = 590000;
      this.posY = 1100000;
      this.shotX = 59;
      this.shotY = 110;
      return points;
   }

   private void pop() {
      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8; ++column) {
            if (this.poppedMask[row][column]) {
               this.grid[row][column] = 0;
            }
         }
      }

      this.explosionsActive = true;
      this.popupsActive = true;
   }

   /**
    * Moves the balls no longer joined to row 0 into fallingBalls and returns how many fell. An
    * empty grid raises bonusActive.
    */
   private int drop() {
      boolean[][] joined = new boolean[11][8];

      for(int column = 0; column < 8; ++column) {
         this.flood(0, column, 0, joined);
      }

      this.fallingBalls = new byte[11][8];
      int fallen = 0;
      int standing = 0;

      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8; ++column) {
            if (this.grid[row][column] != 0 && !joined[row][column]) {
               this.fallingBalls[row][column] = this.grid[row][column];
               this.grid[row][column] = 0;
               this.waveActive = true;
               ++fallen;
            } else if (this.grid[row][column] != 0) {
               ++standing;
            }
         }
      }

      this.bonusActive = standing == 0;
      return fallen;
   }

   /**
    * Marks the balls joined to (row, column) in seen and counts them: those of the given colour,
    * or any ball for colour 0. Even rows touch columns c - 1 and c in the rows above and below,
    * odd rows c and c + 1.
    */
   private int flood(int row, int column, int colour, boolean[][] seen) {
      if (row < 0 || row > 10 || column < 0 || column >= 8 - row % 2 || seen[row][column] || this.grid[row][column] == 0 || colour != 0 && this.grid[row][column] != colour) {
         return 0;
      }

      seen[row][column] = true;
      int shift = row % 2 == 0 ? -1 : 1;
      return 1 + this.flood(row, column - 1, colour, seen) + this.flood(row, column + 1, colour, seen) + this.flood(row - 1, column, colour, seen) + this.flood(row - 1, column + shift, colour, seen) + this.flood(row + 1, column, colour, seen) + this.flood(row + 1, column + shift, colour, seen);
   }
}
