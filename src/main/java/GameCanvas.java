/*
 * Draws every screen of a ball-shooting puzzle game on a 128x149 canvas, and loads and frees the
 * images, fonts, animations and sounds those screens use. paint branches on state.screen to a draw
 * method for that screen, and several screens show a progress bar instead while
 * state.transitioning is set. The playing field is built from an off-screen back buffer that is
 * redrawn only when backdropDirty or topDirty is set; balls, effects and the HUD are then drawn
 * over it on each frame. Shared state lives in GameState (screen, cursors, panel flags, clock,
 * progress) and Board (grid, balls, effect flags), and many draw methods advance or clear those
 * flags, so each paint call also steps an animation. loadGameAssets and loadMenuAssets swap
 * between the menu/comic asset set and the game asset set, switching on state.assetsLoaded, and
 * report progress by repainting synchronously.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
   /**
    * Aim angle in degrees, starting at 90. drawShotAnimations picks the shoot animation by
    * comparing it with 90, and drawSpotlight turns it into a drawing direction by subtracting 180.
    */
   public int angle;
   /**
    * Vertical pixel offset of the falling wave in drawWaveBoard. It is static, so it is shared by
    * every instance, and it returns to 0 when a wave ends.
    */
   public static int scrollOffset = 0;
   /**
    * drawCountdownDigit shows 8 - tickCount / 16, so for example tickCount 40 shows 6 and
    * tickCount 127 shows 1.
    */
   public int tickCount = 0;
   /**
    * Starts at 10. drawGameDialog shows texts[29] when this equals 6 and texts[28] otherwise.
    */
   public byte level;
   public Board board;
   public long score;
   public BitmapFont menuFont;
   public BitmapFont numberFont;
   public BitmapFont smallFont;
   /**
    * 128x149 off-screen image that holds the field backdrop and ceiling. drawField copies it to
    * the screen on each frame, and drawFlash copies it again over the board area.
    */
   public Image backBuffer;
   public Image logo;
   private Image ronalImage;
   public Image gameLogo;
   public Image menuLogo;
   private Image signals;
   private GameState state;
   /**
    * Nine ball images indexed by color - 1, so color values run from 1 to 9. Color 0 means an
    * empty cell, and callers skip it.
    */
   private Image[] ballImages;
   private Image techo;
   private Image malla;
   private Image alpha;
   private Image alpha2;
   private Image cuadro_text;
   private Image bocadillo;
   private Image[] comic;
   private Image fillTile;
   private Image diego;
   private Image circle;
   private Image menuBackground;
   private Image gameInterface;
   private Image ronalFace;
   /**
    * drawScorePopups draws only while this is below 3. This file only initialises it to 0.
    */
   private byte popupStage;
   /**
    * Counts explosion frames from 0 up to 8. drawField resets it to 0 when it clears
    * board.explosionsActive.
    */
   private byte explosionFrame;
   /**
    * Height in pixels that score popups have risen, from 0 to 10, raised by one on each paint
    * while popups are active.
    */
   private byte popupOffset;
   private String popupText;
   /**
    * Holds 50 display strings read by fixed index throughout the draw methods. This file only
    * allocates the array.
    */
   public String[] texts;
   /**
    * Cell number, counted as row * 8 + column from the bottom row up, that the tile-fill loops in
    * drawLevelDone and drawGameDialog compare against.
    */
   public byte selectedIndex;
   /**
    * Raised once per paint in which the selectedIndex cell falls inside the drawn rows. When it
    * equals 80, the counting text is replaced by a closing text.
    */
   public byte placedCount;
   public SoundManager sound;
   /**
    * These five handles start as small constants and are overwritten by the values
    * SoundManager.load returns in loadSounds. paint also compares state.stage with HIT_FX, using
    * whichever value the field holds at that moment.
    */
   public int PAUSA_MUSIC = 0;
   public int KICK_FX = 1;
   public int HIT_FX = 2;
   public int POP_FX = 3;
   public int GAME_MUSIC = 4;
   /**
    * The comic image slides in from x -109 by 5 per paint, and the text box moves in from x 128 by
    * 5. Both snap to 9 once slideX + 5 would pass 9; from -109 that happens on the 24th paint.
    */
   public int slideX;
   public int panelX;
   public Animation shootAnim;
   public Animation explosionAnim;
   /**
    * Time base for the shoot animation, which is played at state.clock minus this value.
    */
   public long lastShotTime;
   /**
    * Set when an explosion starts so that explosionAnim plays from time zero.
    */
   public long startTime;
   /**
    * When true, drawField rebuilds the backdrop in backBuffer on its next call and then clears the
    * flag.
    */
   public boolean backdropDirty;
   /**
    * When true, drawField redraws the ceiling into backBuffer, so the ceiling can change without
    * rebuilding the whole backdrop.
    */
   public boolean topDirty;
   /**
    * Phase of the wave animation. While true, balls move up 4 pixels per frame; after that they
    * fall 7 pixels per frame.
    */
   public static boolean moveDown = true;
   /**
    * Y of the top ball row. drawCeiling fills (boardTop - 18) / 8 rows above it, so the starting
    * value of 18 leaves no ceiling rows.
    */
   public static int boardTop;
   public ResourceLoader loader;

   /**
    * Sets the starting values, builds a Board with an 11x8 grid, draws the current and next balls
    * from Board.randomBall, and loads the fonts, logos, sounds and back buffer. Ball and field
    * images are not loaded here; loadGameAssets loads them.
    */
   public GameCanvas(GameState state) {
      this.angle = 90;
      this.level = 10;
      this.score = 0L;
      this.popupStage = 0;
      this.explosionFrame = 0;
      this.popupOffset = 0;
      this.popupText = "";
      this.selectedIndex = 0;
      this.placedCount = 0;
      this.slideX = -109;
      this.panelX = 128;
      this.state = state;
      this.board = new Board();
      // 11 rows of 8 entries. drawBallGrid reads all 8 entries on even rows and only the first 7
      // on odd rows.
      byte[][] grid = new byte[][]{
         {1, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0}
      };
      this.board.grid = grid;
      this.texts = new String[50];
      this.board.currentBall = this.board.randomBall();
      this.board.nextBall = this.board.randomBall();
      // Set before the dirty flags are raised so that the first drawCeiling uses a defined top.
      boardTop = 18;
      this.backdropDirty = true;
      this.topDirty = true;
      this.loader = new ResourceLoader();
      // Creates menuFont and backBuffer, which nearly every screen uses, before the canvas is
      // shown in full-screen mode.
      this.loadCoreAssets();
      this.setFullScreenMode(true);
   }

   /**
    * Selects the drawing for state.screen. Screens 1, 3, 7, 15, 17, 18 and 19 draw only the
    * progress bar while state.transitioning is set. Screen 2 draws its own bar over the logo,
    * screen 20 draws the field only in one stage, and values with no case paint nothing.
    */
   public final void paint(Graphics graphics) {
      switch (this.state.screen) {
         case 0:
            this.drawField(graphics);
            return;
         case 1:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.drawGameOver(graphics);
            return;
         case 2:
            if (this.state.transitioning) {
               this.drawLogoScreen(graphics);
               // Same bar geometry as drawProgressBar, drawn over the logo. The fill is 81 *
               // progress / 100 pixels wide, so progress 50 gives 40 pixels.
               graphics.setClip(21, 74, 86, 10);
               graphics.setColor(240, 169, 17);
               graphics.drawRect(21, 74, 85, 9);
               // The clip is narrowed to 84 pixels so the fill stays inside the orange frame.
               graphics.setClip(21, 74, 84, 10);
               graphics.setColor(247, 200, 56);
               graphics.fillRect(23, 76, 81 * this.state.progress / 100, 6);
               return;
            }

            this.drawLogoScreen(graphics);
            return;
         case 3:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.drawSplashScreen(graphics);
            return;
         case 4:
            this.drawListMenu(graphics);
            return;
         case 5:
            this.drawSingleItemMenu(graphics);
            return;
         case 6:
            this.drawLevelSelect(graphics);
            return;
         case 7:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.drawQuitConfirm(graphics);
            return;
         case 9:
            this.drawHelpScreen(graphics);
            return;
         case 10:
            this.drawAboutScreen(graphics);
            return;
         case 11:
            this.drawIntroComic(graphics);
            return;
         case 12:
            this.drawRankingList(graphics);
            return;
         case 13:
            this.drawResultScreen(graphics);
            return;
         case 14:
            this.drawIntroText(graphics);
            return;
         case 15:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.drawField(graphics);
            // Pause draws the whole field first, then covers it with the menu.
            this.drawPauseMenu(graphics);
            return;
         case 16:
            this.drawLevelDone(graphics);
            return;
         case 17:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.drawGameDialog(graphics);
            return;
         case 18:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.slideInBubble(graphics, (byte)3, this.texts[38]);
            this.drawFooterText(graphics, false);
            return;
         case 19:
            if (this.state.transitioning) {
               this.drawProgressBar(graphics, this.state.progress);
               return;
            }

            this.drawConfirmDialog(graphics);
            return;
         case 20:
            // The field is drawn only when state.stage equals the current HIT_FX value. In every
            // other stage this screen paints nothing.
            if (this.state.stage == this.HIT_FX) {
               this.drawField(graphics);
               return;
            }

            return;
         case 21:
            this.drawDifficultyMenu(graphics);
            return;
         default:
            return;
      }
   }

   /**
    * Composes one frame of play. The cached backdrop is rebuilt only when flagged, and the frame
    * then draws the grid, flash, explosion and popup steps, HUD, aim guide, countdown, current
    * ball and shot animation. A wave or bonus overlay is drawn last.
    */
   private void drawField(Graphics graphics) {
      if (this.backdropDirty) {
         // Each getGraphics call returns a new Graphics object, so the clip is set on a separate
         // object from the later draws. Those draws rely on their own clipping.
         this.backBuffer.getGraphics().setClip(0, 0, 128, 149);
         this.backBuffer.getGraphics().drawImage(this.gameInterface, 0, 0, 20);
         this.backBuffer.getGraphics().drawImage(this.ronalFace, 104, 100 - this.ronalFace.getHeight() / 2, 20);
         this.drawDiegoImage(this.backBuffer.getGraphics());
         this.drawSignal(this.backBuffer.getGraphics(), 3, 109, 119);
         this.backdropDirty = false;
      }

      if (this.topDirty) {
         // Drawn after the backdrop so ceiling rows sit on top of the interface image.
         this.drawCeiling(this.backBuffer.getGraphics());
         this.topDirty = false;
      }

      // Copying the full buffer with anchor 20 (TOP | LEFT) at 0,0 wipes whatever the previous
      // frame left.
      graphics.drawImage(this.backBuffer, 0, 0, 20);
      this.drawBallGrid(graphics, 24);
      this.drawFlash(graphics);
      if (this.board.explosionsActive) {
         // Frame 0 fixes the time base. The counter is raised before each draw, so frames 1 to 8
         // are drawn, and the next call resets it and clears the board flag.
         if (this.explosionFrame == 0) {
            this.startTime = System.currentTimeMillis();
         }

         if (this.explosionFrame < 8) {
            this.explosionFrame++;
            this.drawExplosions(graphics);
         } else {
            this.explosionFrame = 0;
            this.board.explosionsActive = false;
         }
      }

      if (this.board.popupsActive) {
         // Popups rise one pixel per paint. The 11th call after the start resets the offset and
         // clears board.popupsActive.
         if (this.popupOffset < 10) {
            this.popupOffset++;
            this.drawScorePopups(graphics);
         } else {
            this.popupOffset = 0;
            this.board.popupsActive = false;
         }
      }

      this.drawTimeHud(graphics);
      this.drawScore(graphics);
      this.drawSpotlight(graphics);
      this.drawCountdownDigit(graphics);
      this.drawCurrentBall(graphics);
      this.drawShotAnimations(graphics);
      // A running wave takes priority: the bonus text is drawn only when no wave is active.
      if (this.board.waveActive) {
         this.drawWaveBoard(graphics);
      } else if (this.board.bonusActive) {
         this.drawBonusText(graphics);
      }
   }

   /**
    * Picks one view by flag in priority order: a running wave, the board, the player image alone,
    * the filling tile grid, and then the footer bubble. The first two views cover the field with
    * tiles.
    */
   private void drawLevelDone(Graphics graphics) {
      if (this.board.waveActive) {
         this.drawField(graphics);
         this.drawTiles(graphics);
      } else {
         if (this.state.showBoard) {
            this.drawField(graphics);
            this.drawTiles(graphics);
            return;
         }

         if (this.state.showPlayerImage) {
            this.drawPlayerImage(graphics);
            return;
         }

         int y;
         if (this.state.showTileGrid) {
            byte row = -1;

            // Walks rows upward from y 100 in 8-pixel steps while y - 8 >= boardTop. With boardTop
            // 18, that gives the ten rows y = 100, 92 ... 28, so selectedIndex can match cells 0
            // to 79.
            for(y = 100; y - 8 >= boardTop; y -= 8) {
               ++row;

               for(int column = 0; column < 8; ++column) {
                  // Only the one cell equal to selectedIndex is filled, at x 24 + column * 10. The
                  // break leaves the column loop, but the row loop goes on.
                  if (row * 8 + column == this.selectedIndex) {
                     graphics.setClip(24 + column * 10, y - 10, 10, 10);
                     graphics.drawImage(this.fillTile, 24 + column * 10, y - 10, 20);
                     ++this.placedCount;
                     break;
                  }
               }
            }

            this.drawPlayerImage(graphics);
            if (this.placedCount != 80) {
               // Builds texts[26] followed by " 10 x " and the count. For example, placedCount 7
               // gives texts[26] + " 10 x 7".
               String text = this.texts[26] + " " + 10 + " x " + this.placedCount;
               this.menuFont.drawText(graphics, text.toCharArray(), 42, 49 + 4 * this.menuFont.lineHeight, 20);
               return;
            }

            // Once the count reaches 80, the closing text is drawn one line lower than the
            // counting text, plus the font gap.
            y = 49 + 5 * this.menuFont.lineHeight + this.menuFont.gap;
            this.menuFont.drawText(graphics, this.texts[27].toCharArray(), 42, y, 20);
         } else if (this.state.showFooter) {
            this.slideInBubble(graphics, (byte)3, this.texts[37]);
            this.drawFooterText(graphics, false);
         }
      }
   }

   /**
    * Covers the whole canvas with the alpha tile. The loops run to x 128 and y 149 inclusive, and
    * the clip trims any tile that overhangs.
    */
   private void drawTiles(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);

      for(int x = 0; x <= 128; x += this.alpha.getWidth()) {
         for(int y = 0; y <= 149; y += this.alpha.getHeight()) {
            graphics.drawImage(this.alpha, x, y, 20);
         }
      }
   }

   /**
    * Chooses by flag in priority order: the final board, the filling tile grid, two comic bubbles
    * with both footer labels, and then a full-screen text page. The text index depends on level.
    */
   private void drawGameDialog(Graphics graphics) {
      byte row;
      if (this.state.showFinalBoard) {
         this.drawField(graphics);
      } else if (this.state.showCountGrid) {
         row = -1;

         int y;
         for(y = 100; y - 8 >= boardTop; y -= 8) {
            ++row;

            for(int column = 0; column < 8; ++column) {
               if (row * 8 + column == this.selectedIndex) {
                  graphics.setClip(24 + column * 10, y - 10, 10, 10);
                  graphics.drawImage(this.fillTile, 24 + column * 10, y - 10, 20);
                  ++this.placedCount;
                  break;
               }
            }
         }

         this.drawPlayerImage(graphics);
         // Here the text sits at three line heights below y 49, and both the counting and closing
         // texts use the same spot.
         y = 49 + 3 * this.menuFont.lineHeight;
         String text;
         if (this.placedCount != 80) {
            text = this.texts[26] + " " + 10 + " x " + this.placedCount;
            this.menuFont.drawText(graphics, text.toCharArray(), 42, y, 20);
         } else {
            text = this.texts[27];
            this.menuFont.drawText(graphics, text.toCharArray(), 42, y, 20);
         }
      } else if (this.state.firstPanel) {
         this.slideInBubble(graphics, (byte)4, this.texts[39]);
         this.drawFooterText(graphics, true);
      } else if (this.state.secondPanel) {
         this.slideInBubble(graphics, (byte)3, this.texts[40]);
         this.drawFooterText(graphics, true);
      } else if (this.state.showHelp) {
         this.drawTiledArea(graphics, 0, 0, 128, 149);
         if (this.level == 6) {
            row = 29;
         } else {
            row = 28;
         }

         this.menuFont.drawText(graphics, this.texts[row].toCharArray(), 10, 20, 108, 109, 20, 0, 10);
         // Runs on every paint of this branch, so the record is written once per frame for as long
         // as the text page stays up.
         TrigTable.saveRecord(GameState.STORE);
         this.drawFooterText(graphics, false);
      }
   }

   /**
    * Intro sequence driven by state flags: two sliding comic panels with both footer labels, a
    * bubble with only the left label, and then a text page. The text page shows the progress bar
    * while a transition runs.
    */
   private void drawIntroComic(Graphics graphics) {
      if (this.state.firstPanel) {
         this.slideInPanel(graphics, (byte)0, this.texts[34]);
         this.drawFooterText(graphics, true);
      } else if (this.state.secondPanel) {
         this.slideInPanel(graphics, (byte)1, this.texts[35]);
         this.drawFooterText(graphics, true);
      } else if (this.state.thirdPanel) {
         this.slideInBubble(graphics, (byte)2, this.texts[36]);
         this.drawFooterText(graphics, false);
      } else if (this.state.showHelp) {
         if (this.state.transitioning) {
            this.drawProgressBar(graphics, this.state.progress);
            return;
         }

         this.drawTiledArea(graphics, 0, 0, 128, 149);
         this.menuFont.drawText(graphics, this.texts[30].toCharArray(), 5, -8, 118, 129, 20, 0, 10);
      }

   }

   /**
    * The left label sits at x 10. The right label is right-aligned with a 10-pixel margin at x =
    * 128 - width - 10, so a 30-pixel label starts at 88.
    */
   private void drawFooterText(Graphics graphics, boolean showRight) {
      this.menuFont.drawText(graphics, this.texts[43].toCharArray(), 10, 130, 20);
      if (showRight) {
         String rightText = this.texts[44];
         this.menuFont.drawText(graphics, rightText.toCharArray(), 128 - this.menuFont.measureWidth(rightText.toCharArray()) - 10, 130, 20);
      }

   }

   /**
    * Uses comic 5 with texts[41] in the first panel and texts[42] in the second, and draws nothing
    * if neither flag is set. Only the first panel checks for a running transition.
    */
   private void drawConfirmDialog(Graphics graphics) {
      byte textIndex;
      if (this.state.firstPanel) {
         if (this.state.transitioning) {
            this.drawProgressBar(graphics, this.state.progress);
            return;
         }

         textIndex = 41;
      } else {
         if (!this.state.secondPanel) {
            return;
         }

         textIndex = 42;
      }

      this.slideInPanel(graphics, (byte)5, this.texts[textIndex]);
      this.drawFooterText(graphics, false);
   }

   private void drawLogoScreen(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, 128, 149);
      // Anchor 3 (HCENTER | VCENTER) centres the logo on the canvas midpoint 64,74.
      graphics.drawImage(this.logo, 64, 74, 3);
   }

   private void drawSplashScreen(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, 128, 149);
      graphics.drawImage(this.gameLogo, 64, 74, 3);
   }

   /**
    * The left and right arrow signals around the centred levelCursor entry are drawn only when
    * menuItems[0] is set. Anchor 17 is TOP | HCENTER.
    */
   private void drawLevelSelect(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);
      this.drawMenuLogo(graphics);
      if (this.state.menuItems[0] != null) {
         this.drawSignal(graphics, 0, 9, 99);
         this.drawSignal(graphics, 1, 110, 99);
         this.menuFont.drawText(graphics, this.state.menuItems[this.state.levelCursor].toCharArray(), 64, 99, 17);
      }

      this.drawSignal(graphics, 3, 10, 130);
   }

   /**
    * Same layout as drawLevelSelect, but it shows the quitCursor entry and adds a second corner
    * signal (frame 4) at the bottom right.
    */
   private void drawQuitConfirm(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);
      this.drawMenuLogo(graphics);
      if (this.state.menuItems[0] != null) {
         this.drawSignal(graphics, 0, 9, 99);
         this.drawSignal(graphics, 1, 110, 99);
         this.menuFont.drawText(graphics, this.state.menuItems[this.state.quitCursor].toCharArray(), 64, 99, 17);
      }

      this.drawSignal(graphics, 3, 10, 130);
      this.drawSignal(graphics, 4, 109, 130);
   }

   /**
    * Shows up to four entries, 29 pixels apart, from y 24. y moves on only for non-null entries,
    * so a missing entry leaves no blank row.
    */
   private void drawListMenu(Graphics graphics) {
      byte y = 24;
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);

      for(int index = 0; index < 4; ++index) {
         if (this.state.menuItems[index] != null) {
            String item;
            if (this.state.listCursor == index) {
               item = "  " + this.state.menuItems[index] + "  ";
               // The selected entry gets the frame 1 marker at x 18. Both branches pad the text
               // with the same spaces, so the width does not change with selection.
               this.drawSignal(graphics, 1, 18, y);
               this.menuFont.drawText(graphics, item.toCharArray(), 64, y, 17);
            } else {
               item = "  " + this.state.menuItems[index] + "  ";
               this.menuFont.drawText(graphics, item.toCharArray(), 64, y, 17);
            }

            y += 29;
         }
      }

      this.drawSignal(graphics, 3, 10, 130);
      this.drawSignal(graphics, 2, 109, 130);
   }

   /**
    * Shows only menuItems[0], centred. The right footer label is right-aligned to x 116.
    */
   private void drawSingleItemMenu(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);

      for(byte index = 0; index < 1; ++index) {
         if (this.state.menuItems[index] != null) {
            String item = "  " + this.state.menuItems[index] + "  ";
            this.menuFont.drawText(graphics, item.toCharArray(), 64, 74, 17);
         }
      }

      this.menuFont.drawText(graphics, this.texts[46].toCharArray(), 10, 130, 20);
      String rightText = this.texts[47];
      this.menuFont.drawText(graphics, rightText.toCharArray(), 116 - this.menuFont.measureWidth(rightText.toCharArray()), 130, 20);
   }

   private void drawDifficultyMenu(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);
      this.menuFont.drawText(graphics, this.texts[33].toCharArray(), 18, 24, 92, 119, 20, 0, 2);
      // Starts the options three spaced lines below y 24. For example, with lineHeight 12 the
      // first option is at 24 + 3 * 22 = 90.
      int y = 24 + 3 * (this.menuFont.lineHeight + 10);

      for(int index = 0; index < 2; ++index) {
         if (this.state.menuItems[index] != null) {
            String item;
            if (this.state.difficultyCursor == index) {
               item = "  " + this.state.menuItems[index] + "  ";
               this.drawSignal(graphics, 1, 18, y);
               this.menuFont.drawText(graphics, item.toCharArray(), 28, y, 20);
            } else {
               item = "  " + this.state.menuItems[index] + "  ";
               this.menuFont.drawText(graphics, item.toCharArray(), 28, y, 20);
               // Shade unselected options unless the difficult mode is active
               if (!this.state.difficulty.equals("DIFICULT")) {
                  // Clips to the label plus 30 pixels, then lays alpha2 tiles from x 28 across the
                  // label's height so the tiles cover the text.
                  graphics.setClip(28, y, this.menuFont.measureWidth(item.toCharArray()) + 30, this.menuFont.lineHeight);

                  for(int x = 28; x <= this.menuFont.measureWidth(item.toCharArray()) + this.alpha2.getWidth(); x += this.alpha2.getWidth()) {
                     graphics.drawImage(this.alpha2, x, y, 20);
                  }
               }
            }

            y += this.menuFont.lineHeight + 10;
         }
      }

      this.drawSignal(graphics, 3, 10, 130);
      this.drawSignal(graphics, 2, 109, 130);
   }

   /**
    * Title one line below the top border, then up to five entries 15 pixels apart. The list stops
    * at the first null entry.
    */
   private void drawRankingList(Graphics graphics) {
      int y = 5 + this.menuFont.lineHeight;
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);
      String title = "  " + this.texts[8] + "  ";
      this.menuFont.drawText(graphics, title.toCharArray(), 64, y, 17);

      for(int index = 0; index < 5 && this.state.menuItems[index] != null; ++index) {
         y += 15;
         String item = "  " + this.state.menuItems[index] + "  ";
         this.menuFont.drawText(graphics, item.toCharArray(), 64, y, 17);
      }

      this.drawSignal(graphics, 3, 10, 130);
   }

   private void drawResultScreen(Graphics graphics) {
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);
      String text = " " + this.score + " ";
      this.menuFont.drawText(graphics, text.toCharArray(), 64, 54, 17);
      // The three initials sit at x 44, 64 and 84. The "--" marker goes under column
      // selectedColumn, counted from 1, so column 2 puts it at 44 + 20 = 64.
      text = "" + this.state.initials[0];
      this.menuFont.drawText(graphics, text.toCharArray(), 44, 74, 17);
      text = "" + this.state.initials[1];
      this.menuFont.drawText(graphics, text.toCharArray(), 64, 74, 17);
      text = "" + this.state.initials[2];
      this.menuFont.drawText(graphics, text.toCharArray(), 84, 74, 17);
      this.menuFont.drawText(graphics, "--".toCharArray(), 44 + (this.state.selectedColumn - 1) * 20, 84, 17);
      this.drawSignal(graphics, 3, 10, 130);
   }

   /**
    * Scrolling text box with a scroll scale on the line x 108 from y 32 to 93. The marker's y is
    * 32 + scrollStep * helpLine / 10, so scrollStep 30 and helpLine 4 put it at 44.
    */
   private void drawHelpScreen(Graphics graphics) {
      graphics.setClip(10, 20, 109, 109);
      this.drawTiledArea(graphics, 10, 20, 109, 109);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(10, 20, 108, 108);
      graphics.drawRect(11, 21, 106, 106);
      graphics.drawLine(108, 32, 108, 93);
      // At helpLines - 6 the marker is pinned to the bottom of the scale at y 88.
      if (this.state.helpLine == this.state.helpLines - 6) {
         graphics.drawRect(103, 88, 10, 5);
      } else {
         // A negative product would put the marker above the scale, so it is held at y 32.
         if (32 + this.state.scrollStep * this.state.helpLine / 10 < 32) {
            graphics.drawRect(103, 32, 10, 5);
         } else {
            graphics.drawRect(103, 32 + this.state.scrollStep * this.state.helpLine / 10, 10, 5);
         }
      }

      this.drawSignal(graphics, 6, 104, 26);
      this.drawSignal(graphics, 5, 104, 94);
      // Passes helpLine as the first line to draw and 6, the same count subtracted in the
      // end-of-scale check above.
      this.menuFont.drawText(graphics, this.texts[19].toCharArray(), 20, 15, 81, 81, 20, this.state.helpLine, 6);
      this.drawSignal(graphics, 3, 14, 117);
      this.drawSignal(graphics, 4, 107, 117);
   }

   private void drawIntroText(Graphics graphics) {
      graphics.setClip(0, 0, 128, 149);
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(5, 5, 118, 139);
      graphics.drawRect(6, 6, 116, 137);
      this.menuFont.drawText(graphics, this.texts[21].toCharArray(), 15, 29, 98, 119, 20, 0, 6);
      this.drawSignal(graphics, 3, 10, 130);
      this.drawSignal(graphics, 2, 109, 130);
   }

   /**
    * The field that paint drew first is covered with the alpha tiles. Pause entries then go in a
    * 109x109 box at y 30 + index * 20, and the list stops at the first null entry.
    */
   private void drawPauseMenu(Graphics graphics) {
      this.drawTiles(graphics);
      this.drawTiledArea(graphics, 10, 20, 109, 109);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(10, 20, 108, 108);
      graphics.drawRect(11, 21, 106, 106);

      for(int index = 0; index < 4 && this.state.menuItems[index] != null; ++index) {
         byte top = 30;
         String item;
         if (this.state.pauseCursor == index) {
            item = "  " + this.state.menuItems[index] + "  ";
            this.drawSignal(graphics, 1, 15, top + index * 20);
            this.menuFont.drawText(graphics, item.toCharArray(), 30, top + index * 20, 20);
         } else {
            item = "  " + this.state.menuItems[index] + "  ";
            this.menuFont.drawText(graphics, item.toCharArray(), 30, top + index * 20, 20);
         }
      }

      this.drawSignal(graphics, 3, 14, 117);
      this.drawSignal(graphics, 2, 107, 117);
   }

   /**
    * Same scroll-scale layout as drawHelpScreen, driven by aboutLine and texts[24]. There is no
    * clamp at the top of the scale.
    */
   private void drawAboutScreen(Graphics graphics) {
      graphics.setClip(10, 20, 109, 109);
      this.drawTiledArea(graphics, 10, 20, 109, 109);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(10, 20, 108, 108);
      graphics.drawRect(11, 21, 106, 106);
      graphics.drawLine(108, 32, 108, 93);
      // At aboutLines - 6 the marker is pinned to the bottom of the scale, as in drawHelpScreen.
      if (this.state.aboutLine == this.state.aboutLines - 6) {
         graphics.drawRect(103, 88, 10, 5);
      } else {
         graphics.drawRect(103, 32 + this.state.scrollStep * this.state.aboutLine / 10, 10, 5);
      }

      this.drawSignal(graphics, 6, 104, 26);
      this.drawSignal(graphics, 5, 104, 94);
      this.menuFont.drawText(graphics, this.texts[24].toCharArray(), 20, 15, 81, 81, 20, this.state.aboutLine, 6);
      this.drawSignal(graphics, 3, 14, 117);
      this.drawSignal(graphics, 4, 107, 117);
   }

   /**
    * Clips to the area and repeats menuBackground in 80-pixel steps from its top-left corner, and
    * the clip trims the excess.
    */
   private void drawTiledArea(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x, y, width, height);

      for(int tileY = y; tileY <= height + 80; tileY += 80) {
         for(int tileX = x; tileX <= width + 80; tileX += 80) {
            graphics.drawImage(this.menuBackground, tileX, tileY, 20);
         }
      }

   }

   /**
    * Balls are 10 pixels wide, and rows are 8 pixels apart so they overlap. Row r is drawn at
    * boardTop + 8 * r and column c at left + 10 * c, plus 5 on odd rows.
    */
   private void drawBallGrid(Graphics graphics, int left) {
      int y = boardTop;
      graphics.setClip(left, boardTop, 80, 82);

      for(int row = 0; row <= 10; ++row) {
         int column;
         // Odd rows are shifted by half a ball and hold one ball less
         if (row / 2 * 2 == row) {
            for(column = 0; column < 8; ++column) {
               if (this.board.grid[row][column] != 0) {
                  this.drawBall(column * 10 + left, y, this.board.grid[row][column], graphics);
               }
            }
         } else {
            for(column = 0; column < 7; ++column) {
               if (this.board.grid[row][column] != 0) {
                  this.drawBall(column * 10 + left + 5, y, this.board.grid[row][column], graphics);
               }
            }
         }

         y += 8;
      }

      // The next ball is previewed at 24,115, outside the board clip.
      graphics.setClip(20, 115, 18, 30);
      this.drawBall(24, 115, this.board.nextBall, graphics);
   }

   /**
    * Plays explosionAnim at each cell flagged in board.poppedMask, using the ball grid layout. The
    * animation is anchored at the ball's centre: x column * 10 + 29 on even rows, +34 on odd rows,
    * and y 5 below the row top.
    */
   private void drawExplosions(Graphics graphics) {
      int y = boardTop;
      graphics.setClip(24, boardTop, 80, 82);

      for(int row = 0; row <= 10; ++row) {
         byte cell = 10;
         int column;
         if (row / 2 * 2 == row) {
            for(column = 0; column < 8; ++column) {
               if (this.board.poppedMask[row][column]) {
                  this.explosionAnim.draw(graphics, 0, this.state.clock - this.startTime, column * cell + 24 + 5, y + cell / 2, false);
               }
            }
         } else {
            for(column = 0; column < 7; ++column) {
               if (this.board.poppedMask[row][column]) {
                  this.explosionAnim.draw(graphics, 0, this.state.clock - this.startTime, column * cell + 24 + cell, y + cell / 2, false);
               }
            }
         }

         y += 8;
      }

   }

   /**
    * Numbers popped cells in row-major order and draws count * 10 above each, so the third popped
    * ball reads 30. Each value rises with popupOffset.
    */
   private void drawScorePopups(Graphics graphics) {
      int count = 0;
      int y = boardTop;
      graphics.setClip(24, boardTop, 80, 82);
      if (this.popupStage < 3) {
         for(int row = 0; row <= 10; ++row) {
            byte cell = 10;
            int column;
            if (row / 2 * 2 == row) {
               for(column = 0; column < 8; ++column) {
                  if (this.board.poppedMask[row][column]) {
                     ++count;
                     this.drawPopupValue(column * cell + 24, y, count, graphics);
                  }
               }
            } else {
               for(column = 0; column < 7; ++column) {
                  if (this.board.poppedMask[row][column]) {
                     ++count;
                     this.drawPopupValue(column * cell + 24 + cell / 2, y, count, graphics);
                  }
               }
            }

            y += 8;
         }
      }

   }

   /**
    * Draws (boardTop - 18) / 8 rows upward from boardTop - 10. For example, boardTop 34 gives two
    * rows: techo at y 24 for the first and eight malla tiles at y 14 for the second.
    */
   private void drawCeiling(Graphics graphics) {
      byte x = 24;
      int y = boardTop - 10;
      int rows = (boardTop - 18) / 8;
      graphics.setClip(24, 18, 80, boardTop);

      for(int row = 0; row < rows; ++row) {
         int column;
         if (row == 0) {
            graphics.drawImage(this.techo, x, y, 20);
         } else {
            for(column = 0; column < 8; ++column) {
               graphics.drawImage(this.malla, x, y, 20);
               x += 10;
            }
         }

         x = 24;
         y -= 10;
      }

   }

   /**
    * Recolours the board to value 9 in place: both balls and every non-empty cell. The board stays
    * that way after the screen. The record is saved on every paint of this screen.
    */
   private void drawGameOver(Graphics graphics) {
      this.board.currentBall = 9;
      this.board.nextBall = 9;

      for(int row = 0; row <= 10; ++row) {
         for(int column = 0; column < 8; ++column) {
            if (this.board.grid[row][column] != 0) {
               this.board.grid[row][column] = 9;
            }
         }
      }

      this.drawField(graphics);
      this.drawGameOverText(graphics);
      TrigTable.saveRecord(GameState.STORE);
   }

   /**
    * Draws board.fallingBalls moving by scrollOffset. Row 1 sits at top + 5, and any other row r
    * sits at top + 14 + (r - 2) * 8, so row 0 is at top - 2. x is 29 + column * 10, plus 5 on odd
    * rows.
    */
   private void drawWaveBoard(Graphics graphics) {
      int top = boardTop;
      byte column = 0;
      graphics.setClip(24, boardTop, 80, 82);

      for(int row = 0; row <= 10; ++row) {
         if (moveDown) {
            for(column = 0; column < 8; ++column) {
               if (this.board.fallingBalls[row][column] != 0) {
                  this.drawBall(29 + column * 10 + (row % 2 == 0 ? 0 : 5), row == 1 ? top + 5 + scrollOffset : top + 10 + (row - 2) * 8 + 4 + scrollOffset, this.board.fallingBalls[row][column], graphics);
               }
            }
         } else {
            for(column = 0; column < 8; ++column) {
               if (this.board.fallingBalls[row][column] != 0) {
                  this.drawBall(29 + column * 10 + (row % 2 == 0 ? 0 : 5), row == 1 ? top + 5 + scrollOffset : top + 10 + (row - 2) * 8 + 4 + scrollOffset, this.board.fallingBalls[row][column], graphics);
               }
            }
         }
      }

      // Balls first rise a little, then fall off the screen
      scrollOffset = moveDown ? scrollOffset - 4 : scrollOffset + 7;
      // From 0, the offset reaches -8 after two frames. Rising by 7 from -8, it passes 149 after
      // 23 frames (reaching 153), and that ends the wave and resets both static fields.
      if (scrollOffset <= -8) {
         moveDown = false;
      }

      if (scrollOffset >= 149) {
         this.board.waveActive = false;
         scrollOffset = 0;
         moveDown = true;
      }

   }

   private void drawScore(Graphics graphics) {
      String text = "" + this.score;
      this.menuFont.drawText(graphics, text.toCharArray(), 24, 3, 20);
   }

   /**
    * Time label at 79,3. The clip is then reset to the full canvas for the draws that follow.
    */
   private void drawTimeHud(Graphics graphics) {
      String text = this.texts[17] + this.state.timeLeft;
      this.menuFont.drawText(graphics, text.toCharArray(), 79, 3, 20);
      graphics.setClip(0, 0, 128, 149);
   }

   /**
    * Key events are only passed to state.input; game logic reads them from there.
    */
   public final void keyPressed(int keyCode) {
      this.state.input.press(keyCode);
   }

   public final void keyReleased(int keyCode) {
      this.state.input.release(keyCode);
   }

   private void drawCurrentBall(Graphics graphics) {
      graphics.setClip(51, 102, 20, 20);
      // board.shotX and shotY place the flying ball, and drawBall replaces this clip with the
      // ball's own 10x10 box.
      this.drawBall(this.board.shotX, this.board.shotY, this.board.currentBall, graphics);
   }

   private void drawShotAnimations(Graphics graphics) {
      // At angle 90 and above, animation 0 plays with the time since the last shot. Below 90,
      // animation 1 plays with the same time.
      if (this.angle >= 90) {
         // Both animations are anchored at 64,118.
         this.shootAnim.draw(graphics, 0, this.state.clock - this.lastShotTime, 64, 118, false);
      } else {
         this.shootAnim.draw(graphics, 1, this.state.clock - this.lastShotTime, 64, 118, false);
      }

   }

   /**
    * Draws the digit once for each time board.countdownActive is set and then clears the flag. A
    * digit shows only on paints that follow a new request for one.
    */
   private void drawCountdownDigit(Graphics graphics) {
      if (this.board.countdownActive) {
         String text = "" + (8 - this.tickCount / 16);
         graphics.setClip(106, 74, this.circle.getWidth(), this.circle.getHeight());
         graphics.drawImage(this.circle, 106, 74, 20);
         this.numberFont.drawText(graphics, text.toCharArray(), 105 + this.circle.getWidth() / 2, 67 + this.circle.getHeight() / 2, 20);
         this.board.countdownActive = false;
         graphics.setClip(0, 0, 128, 149);
      }

   }

   private void drawGameOverText(Graphics graphics) {
      this.menuFont.drawText(graphics, this.texts[20].toCharArray(), 64, 74, 17);
   }

   /**
    * Each ball is clipped to its own 10x10 box before drawing. color must be 1 to 9 to index
    * ballImages.
    */
   private void drawBall(int x, int y, int color, Graphics graphics) {
      graphics.setClip(x, y, 10, 10);
      graphics.drawImage(this.ballImages[color - 1], x, y, 20);
   }

   /**
    * Keeps the text in popupText and draws it popupOffset pixels above the row top.
    */
   private void drawPopupValue(int x, int y, int count, Graphics graphics) {
      this.popupText = "" + count * 10;
      this.menuFont.drawText(graphics, this.popupText.toCharArray(), x, y - this.popupOffset, 20);
   }

   /**
    * TrigTable values are scaled by 10000, so each product is divided back down. direction is
    * angle - 180, so angle 90 gives -90 with cos 0 and sin -10000, and the guide points straight
    * up from 64,115.
    */
   private void drawSpotlight(Graphics graphics) {
      int direction = this.angle - 180;
      byte baseRadius = 5;
      short lines = 18;
      byte tipLength = 20;
      // Base points lie 5 pixels either side of the pivot, at right angles to the aim. At angle 90
      // that gives left 69,115 and right 59,115.
      int leftX = 64 + baseRadius * TrigTable.cos(direction + 90) / 10000;
      int leftY = 115 + baseRadius * TrigTable.sin(direction + 90) / 10000;
      int rightX = 64 + baseRadius * TrigTable.cos(direction - 90) / 10000;
      int rightY = 115 + baseRadius * TrigTable.sin(direction - 90) / 10000;
      graphics.setClip(24, boardTop, 80, 149);
      graphics.setColor(255, 255, 255);

      // Eighteen lines from each base point to points 0 to 17 pixels along the aim fill a wedge.
      // The tip at 20 pixels is then joined to both base points to close the outline.
      for(int step = 0; step < lines; ++step) {
         graphics.drawLine(leftX, leftY, 64 + step * TrigTable.cos(direction) / 10000, 115 + step * TrigTable.sin(direction) / 10000);
         graphics.drawLine(rightX, rightY, 64 + step * TrigTable.cos(direction) / 10000, 115 + step * TrigTable.sin(direction) / 10000);
      }

      int tipX = 64 + tipLength * TrigTable.cos(direction) / 10000;
      int tipY = 115 + tipLength * TrigTable.sin(direction) / 10000;
      graphics.setColor(255, 255, 255);
      graphics.drawLine(tipX, tipY, leftX, leftY);
      graphics.drawLine(tipX, tipY, rightX, rightY);
   }

   private void drawSignal(Graphics graphics, int frame, int x, int y) {
      // Signals share one strip image of 9x9 frames
      graphics.setClip(x, y, 9, 9);
      // Shifting the strip left by 9 * frame brings the wanted frame under the clip. For example,
      // frame 3 draws the strip at x - 27.
      graphics.drawImage(this.signals, x - 9 * frame, y, 20);
   }

   private void drawMenuLogo(Graphics graphics) {
      // menuLogo is null until loadComicAssets runs and again after releaseComicAssets, so the
      // logo is skipped in those phases.
      if (this.menuLogo != null) {
         graphics.drawImage(this.menuLogo, 64, 49, 3);
      }

   }

   private void drawFlash(Graphics graphics) {
      if (this.board.flashActive) {
         // On odd frames the board area is restored from the back buffer and the balls are redrawn
         // 2 pixels to the right. The flag is cleared after one paint either way.
         if (this.state.frames % 2L != 0L) {
            graphics.setClip(24, boardTop, 80, 82);
            graphics.drawImage(this.backBuffer, 0, 0, 20);
            this.drawBallGrid(graphics, 26);
         }

         this.board.flashActive = false;
      }

   }

   /**
    * Covers the field with tiles, shows the time only when timeLeft is 28 or less, and shows the
    * bonus line only when the bonus is positive.
    */
   private void drawBonusText(Graphics graphics) {
      String text = this.texts[17] + " " + this.state.timeLeft;
      this.drawTiles(graphics);
      if (this.state.timeLeft <= 28) {
         this.menuFont.drawText(graphics, text.toCharArray(), 64, 74, 3);
      }

      if (this.state.bonus > 0L) {
         text = " BONUS " + this.state.bonus;
         this.menuFont.drawText(graphics, text.toCharArray(), 64, 94, 3);
      }

   }

   private void drawPlayerImage(Graphics graphics) {
      String text = this.texts[25];
      // Centres the image horizontally, with its bottom edge on y 49. For example, a 60-pixel-wide
      // image starts at x 34.
      graphics.setClip((128 - this.ronalImage.getWidth()) / 2, 49 - this.ronalImage.getHeight(), this.ronalImage.getWidth(), this.ronalImage.getHeight());
      graphics.drawImage(this.ronalImage, (128 - this.ronalImage.getWidth()) / 2, 49 - this.ronalImage.getHeight(), 20);
      this.menuFont.drawText(graphics, text.toCharArray(), 64, 49 + 2 * this.menuFont.lineHeight, 3);
   }

   /**
    * Slides the comic image in from the left at y 31 and the text box in from the right at y 87, 5
    * pixels per paint. Both stop at x 9, and smallFont lays out the text inside the box.
    */
   private void slideInPanel(Graphics graphics, byte comicIndex, String text) {
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      if (this.slideX + 5 > 9) {
         this.slideX = 9;
         this.panelX = 9;
      } else {
         this.slideX += 5;
         this.panelX -= 5;
      }

      graphics.setClip(this.slideX, 31, 109, 51);
      graphics.drawImage(this.comic[comicIndex], this.slideX, 31, 20);
      graphics.setClip(this.panelX, 87, 109, 30);
      graphics.drawImage(this.cuadro_text, this.panelX, 87, 20);
      this.smallFont.drawText(graphics, text.toCharArray(), this.panelX + 3, 87, 103, 30, 3);
   }

   /**
    * Same slide as slideInPanel, but higher up: the comic is at y 24 and a 45-pixel-high speech
    * bubble is at y 75.
    */
   private void slideInBubble(Graphics graphics, byte comicIndex, String text) {
      this.drawTiledArea(graphics, 0, 0, 128, 149);
      if (this.slideX + 5 > 9) {
         this.slideX = 9;
         this.panelX = 9;
      } else {
         this.slideX += 5;
         this.panelX -= 5;
      }

      graphics.setClip(this.slideX, 24, 109, 51);
      graphics.drawImage(this.comic[comicIndex], this.slideX, 24, 20);
      graphics.setClip(this.panelX, 75, 109, 45);
      graphics.drawImage(this.bocadillo, this.panelX, 75, 20);
      this.smallFont.drawText(graphics, text.toCharArray(), this.panelX, 75, 109, 45, 3);
   }

   private void drawDiegoImage(Graphics graphics) {
      graphics.setClip(11, 98, this.diego.getWidth(), this.diego.getHeight());
      graphics.drawImage(this.diego, 11, 98, 20);
   }

   /**
    * Fill width is percent * 81 / 100, so 100 fills all 81 pixels. Any exception while drawing is
    * caught and ignored, so paint still returns normally.
    */
   private void drawProgressBar(Graphics graphics, byte percent) {
      try {
         String text = this.texts[45];
         graphics.setClip(0, 0, 128, 149);
         this.drawTiledArea(graphics, 0, 0, 128, 149);
         graphics.setColor(255, 255, 255);
         graphics.drawRect(5, 5, 118, 139);
         graphics.drawRect(6, 6, 116, 137);
         graphics.setClip(21, 74, 86, 10);
         graphics.setColor(240, 169, 17);
         graphics.drawRect(21, 74, 85, 9);
         graphics.setClip(21, 74, 84, 10);
         graphics.setColor(247, 200, 56);
         graphics.fillRect(23, 76, percent * 81 / 100, 6);
         this.menuFont.drawText(graphics, text.toCharArray(), 21, 74 - 2 * this.menuFont.lineHeight, 20);
      } catch (Exception e) {
      }

   }

   /**
    * Loads what every screen needs before any asset swap: logos, the three bitmap fonts, signal
    * strip, menu background and sounds. It ends by creating the 128x149 back buffer.
    */
   private void loadCoreAssets() {
      this.logo = this.loader.loadImage("logo.png");
      this.gameLogo = this.loader.loadImage("logoJuego.png");
      this.menuFont = new BitmapFont(this.loader.loadBytes("fontMenu_R3.ssf"));
      this.numberFont = new BitmapFont(this.loader.loadBytes("numeros.ssf"));
      this.smallFont = new BitmapFont(this.loader.loadBytes("small.ssf"));
      this.signals = this.loader.loadImage("senales.png");
      this.menuBackground = this.loader.loadImage("fondoMenu.png");
      this.sound = new SoundManager();
      this.loadSounds();
      this.backBuffer = Image.createImage(128, 149);
   }

   /**
    * Progress steps add up to 100: 10 and then ten steps of 9. Comics 0 to 2 are loaded only when
    * absent, and 3 to 5 are reloaded on every call. Setting assetsLoaded last is what enables
    * loadGameAssets.
    */
   public final void loadComicAssets() {
      this.alpha2 = this.loader.loadImage("alpha2.png");
      this.advanceProgress((byte)10);
      this.menuLogo = this.loader.loadImage("logoMenu.png");
      this.advanceProgress((byte)9);
      if (this.comic == null) {
         this.comic = new Image[6];
      }

      this.advanceProgress((byte)9);
      if (this.comic[0] == null) {
         this.comic[0] = this.loader.loadImage("comicInicio1.png");
      }

      this.advanceProgress((byte)9);
      if (this.comic[1] == null) {
         this.comic[1] = this.loader.loadImage("comicInicio2.png");
      }

      this.advanceProgress((byte)9);
      if (this.comic[2] == null) {
         this.comic[2] = this.loader.loadImage("comicInicio3.png");
      }

      this.advanceProgress((byte)9);
      this.comic[3] = this.loader.loadImage("comicInterlevel.png");
      this.advanceProgress((byte)9);
      this.comic[4] = this.loader.loadImage("comicFin1.png");
      this.advanceProgress((byte)9);
      this.comic[5] = this.loader.loadImage("comicCargarGuardar.png");
      this.advanceProgress((byte)9);
      this.cuadro_text = this.loader.loadImage("cuadro_text.png");
      this.advanceProgress((byte)9);
      this.bocadillo = this.loader.loadImage("bocadillo.png");
      this.advanceProgress((byte)9);
      this.state.assetsLoaded = true;
   }

   /**
    * Twenty steps of 5 bring progress from 0 to 100. The ballImages array is created only once and
    * its slots are refilled on each call. state.clock is reset at the end so animation times start
    * from the finished load.
    */
   private void loadBallAssets() {
      if (this.ballImages == null) {
         this.ballImages = new Image[9];
      }

      this.advanceProgress((byte)5);
      this.ballImages[0] = this.loader.loadImage("pelota_roja.png");
      this.advanceProgress((byte)5);
      this.ballImages[1] = this.loader.loadImage("pelota_azul.png");
      this.advanceProgress((byte)5);
      this.ballImages[2] = this.loader.loadImage("pelota_amarilla.png");
      this.advanceProgress((byte)5);
      this.ballImages[3] = this.loader.loadImage("pelota_verde.png");
      this.advanceProgress((byte)5);
      this.ballImages[4] = this.loader.loadImage("pelota_violeta.png");
      this.advanceProgress((byte)5);
      this.ballImages[5] = this.loader.loadImage("pelota_blanca.png");
      this.advanceProgress((byte)5);
      this.ballImages[6] = this.loader.loadImage("pelota_negra.png");
      this.advanceProgress((byte)5);
      this.ballImages[7] = this.loader.loadImage("pelota_naranja.png");
      this.advanceProgress((byte)5);
      this.ballImages[8] = this.loader.loadImage("pelota_oscura.png");
      this.advanceProgress((byte)5);
      this.techo = this.loader.loadImage("techo.png");
      this.advanceProgress((byte)5);
      this.malla = this.loader.loadImage("malla.png");
      this.advanceProgress((byte)5);
      this.alpha = this.loader.loadImage("alpha.png");
      this.advanceProgress((byte)5);
      this.fillTile = this.loader.loadImage("tileRelleno.png");
      this.advanceProgress((byte)5);
      this.ronalImage = this.loader.loadImage("ronaldinhoOK.png");
      this.advanceProgress((byte)5);
      this.diego = this.loader.loadImage("diego.png");
      this.advanceProgress((byte)5);
      this.circle = this.loader.loadImage("circulo.png");
      this.advanceProgress((byte)5);
      this.gameInterface = this.loader.loadImage("interfaz_juego.png");
      this.advanceProgress((byte)5);
      this.ronalFace = this.loader.loadImage("caretoRonal.png");
      this.shootAnim = new Animation(this.loader.loadAnimationBytes("Ronaldinho_shoot.lqa"));
      this.advanceProgress((byte)5);
      this.explosionAnim = new Animation(this.loader.loadAnimationBytes("explosions.lqa"));
      this.advanceProgress((byte)5);
      this.state.clock = System.currentTimeMillis();
   }

   /**
    * The flag passed to load is 1 for the three .amr effects and 0 for the two .mid tracks. The
    * handles it returns replace the starting constants.
    */
   private void loadSounds() {
      this.KICK_FX = this.sound.load(this.loader.loadBytes("chutar.amr"), 1);
      this.HIT_FX = this.sound.load(this.loader.loadBytes("golpe.amr"), 1);
      this.POP_FX = this.sound.load(this.loader.loadBytes("pop.amr"), 1);
      this.GAME_MUSIC = this.sound.load(this.loader.loadBytes("mainMusic.mid"), 0);
      this.PAUSA_MUSIC = this.sound.load(this.loader.loadBytes("transicion.mid"), 0);
   }

   /**
    * Frees only alpha2, menuLogo and the first three comic pages. comic[3] to comic[5], cuadro_text
    * and bocadillo stay in memory. assetsLoaded becomes false, which is what lets loadGameAssets
    * run again later.
    */
   private void releaseComicAssets() {
      this.alpha2 = null;
      this.menuLogo = null;
      this.comic[0] = null;
      this.comic[1] = null;
      this.comic[2] = null;
      this.state.assetsLoaded = false;
   }

   /**
    * Frees the game images and both animations, but keeps the ballImages array itself for reuse by
    * loadBallAssets.
    */
   private void releaseBallAssets() {
      this.ballImages[0] = null;
      this.ballImages[1] = null;
      this.ballImages[2] = null;
      this.ballImages[3] = null;
      this.ballImages[4] = null;
      this.ballImages[5] = null;
      this.ballImages[6] = null;
      this.ballImages[7] = null;
      this.ballImages[8] = null;
      this.techo = null;
      this.malla = null;
      this.alpha = null;
      this.fillTile = null;
      this.ronalImage = null;
      this.diego = null;
      this.circle = null;
      this.gameInterface = null;
      this.ronalFace = null;
      this.shootAnim = null;
      this.explosionAnim = null;
   }

   /**
    * serviceRepaints makes the queued paint finish before the next blocking load starts, so the
    * bar visibly advances. progress is a byte, and the loaders add exactly 100 in total.
    */
   private void advanceProgress(byte amount) {
      this.state.progress += amount;
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Runs only while assetsLoaded is true. transitioning makes paint show the bar during loading,
    * and releaseComicAssets clears assetsLoaded, so this and loadMenuAssets alternate.
    */
   public final void loadGameAssets() {
      if (this.state.assetsLoaded) {
         this.state.transitioning = true;
         this.state.progress = 0;
         this.releaseComicAssets();
         this.loadBallAssets();
         this.state.playMusic(this.GAME_MUSIC);
         this.state.transitioning = false;
      }

   }

   /**
    * The reverse swap runs only while assetsLoaded is false. loadComicAssets sets it back to true
    * at the end.
    */
   public final void loadMenuAssets() {
      if (!this.state.assetsLoaded) {
         this.state.transitioning = true;
         this.state.progress = 0;
         this.releaseBallAssets();
         this.loadComicAssets();
         this.state.transitioning = false;
      }

   }

   /**
    * When the canvas is hidden, the MIDlet's pauseApp is called.
    */
   public final void hideNotify() {
      this.state.midlet.pauseApp();
   }
}
