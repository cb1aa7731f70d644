/**
 * The game loop and the state that GameCanvas draws: every screen's step, chosen by screen, on
 * keys read from the input handler. OK is FIRE or the left soft key, BACK the right soft key.
 */
public final class GameState implements Runnable {
   /**
    * Negative key codes as compared with the value of input.read() in step and passed to
    * input.isHeld in play; step derives OK from FIRE or SOFT_LEFT and BACK from SOFT_RIGHT.
    */
   private static final int UP = -1;
   private static final int DOWN = -2;
   private static final int LEFT = -3;
   private static final int RIGHT = -4;
   private static final int FIRE = -5;
   private static final int SOFT_LEFT = -6;
   private static final int SOFT_RIGHT = -7;
   /**
    * Record store name passed to TrigTable.loadRecord on start and to TrigTable.saveRecord after a
    * level or a name entry.
    */
   public static final String STORE = "RBGame";
   /**
    * Starts at 2, the loading screen, so the first frames of run load the assets, the texts and
    * the record.
    */
   public int screen = 2;
   public boolean transitioning;
   public byte progress;
   public int stage;
   public boolean showBoard;
   public boolean showPlayerImage;
   public boolean showTileGrid;
   public boolean showFooter;
   public boolean showFinalBoard;
   public boolean showCountGrid;
   public boolean firstPanel;
   public boolean secondPanel;
   public boolean thirdPanel;
   public boolean showHelp;
   /**
    * Ten slots that enter replaces with a fresh array, so each screen fills its items only after
    * calling enter.
    */
   public String[] menuItems = new String[10];
   public int levelCursor;
   public int quitCursor;
   public int listCursor;
   public int difficultyCursor;
   public int pauseCursor;
   public String difficulty = "NORMAL";
   /**
    * Letters A to Z edited on screen 13; endGame resets them to AAA.
    */
   public char[] initials = "AAA".toCharArray();
   /**
    * One-based position, 1 to 3, of the initial being edited.
    */
   public int selectedColumn = 1;
   public int helpLine;
   public int helpLines;
   public int aboutLine;
   public int aboutLines;
   public int scrollStep;
   public long frames;
   /**
    * Seconds of play left: 120, or 90 on DIFICULT, one taken per 1000 ms; a cleared field scores
    * ten points for each.
    */
   public int timeLeft;
   public long bonus;
   public long clock;
   public boolean assetsLoaded;
   public GameMidlet midlet;
   public InputHandler input = new InputHandler();
   public GameCanvas canvas;
   public boolean running = true;
   /**
    * Clock value at the last enter; step measures a screen's waits from it.
    */
   private long screenStart;
   /**
    * Start of the current second of play; set when play starts or resumes and advanced 1000 ms at
    * a time.
    */
   private long secondStart;
   /**
    * Screen the help text was opened from: 15 returns to the pause menu, any other value to the
    * main menu.
    */
   private int returnScreen;

   public GameState(GameMidlet midlet) {
      this.midlet = midlet;
   }

   /**
    * About every 60 ms: the frame count, the clock, the current screen's step and a paint.
    */
   public void run() {
      while(this.running) {
         ++this.frames;
         this.clock = System.currentTimeMillis();
         this.step(this.input.read());
         this.canvas.repaint();
         this.canvas.serviceRepaints();

         try {
            // Aims at 60 ms per frame, measured from this frame's clock, but sleeps at least 1 ms:
            // a frame that took 45 ms sleeps 15, one that took 70 ms sleeps 1.
            Thread.sleep(Math.max(1L, this.clock + 60L - System.currentTimeMillis()));
         } catch (InterruptedException e) {
            // An interrupt ends the loop after this frame.
            this.running = false;
         }
      }
   }

   /**
    * Plays a sound by its id, music or effect, unless the sound is off.
    */
   public void playMusic(int id) {
      if (TrigTable.soundOn) {
         this.canvas.sound.play(id);
      }
   }

   /**
    * Opens the pause menu over the field.
    */
   public void pause() {
      // Items come after enter, since enter clears menuItems; case 15 reads pauseCursor 0 as
      // resume, 1 as sound, 2 as help and 3 as quit.
      this.enter(15);
      this.menuItems[0] = this.canvas.texts[43];
      // The label follows the sound setting, so toggling it calls pause again to rebuild the menu.
      this.menuItems[1] = this.canvas.texts[TrigTable.soundOn ? 7 : 9];
      this.menuItems[2] = this.canvas.texts[2];
      this.menuItems[3] = this.canvas.texts[10];
   }

   private void step(int key) {
      boolean ok = key == FIRE || key == SOFT_LEFT;
      boolean back = key == SOFT_RIGHT;
      // Milliseconds since the current screen was entered.
      long elapsed = this.clock - this.screenStart;
      switch (this.screen) {
         case 0:
            this.play(ok, back);
            break;
         case 1:
            if (ok) {
               this.endGame();
            }
            break;
         case 2:
            // Runs once while assetsLoaded is false; screenStart is set after loading, so the 2000
            // ms wait excludes the load time.
            if (!this.assetsLoaded) {
               this.transitioning = true;
               this.canvas.loadComicAssets();
               this.transitioning = false;
               this.readTexts();
               TrigTable.loadRecord(STORE);
               this.screenStart = this.clock;
            } else if (elapsed > 2000L) {
               this.enter(5);
               this.menuItems[0] = this.canvas.texts[11];
            }
            break;
         case 3:
            // Any key or 2000 ms leads to the main menu.
            if (key != 0 || elapsed > 2000L) {
               this.enterMenu();
            }
            break;
         case 4:
            // Main menu rows: 0 difficulty choice, 1 ranking, 2 help, 3 about; BACK quits.
            this.listCursor = this.move(this.listCursor, key, UP, DOWN, 4);
            if (ok && this.listCursor == 0) {
               this.enter(21);
               this.menuItems[0] = this.canvas.texts[4];
               this.menuItems[1] = this.canvas.texts[5];
            } else if (ok && this.listCursor == 1) {
               this.enterRanking();
            } else if (ok) {
               this.enterScroll(this.listCursor == 2 ? 9 : 10, 4);
            } else if (back) {
               // destroyApp clears running, so run ends after this frame.
               this.midlet.destroyApp(true);
               this.midlet.notifyDestroyed();
            }
            break;
         case 5:
            if (ok || back) {
               // OK turns the sound on and BACK off; playMusic then plays only if it is on.
               TrigTable.soundOn = ok;
               this.playMusic(this.canvas.PAUSA_MUSIC);
               this.enter(3);
            }
            break;
         case 6:
            // levelCursor wraps among the highestLevel unlocked levels; level 1 opens the intro
            // panels, any other level screen 19.
            this.levelCursor = this.move(this.levelCursor, key, LEFT, RIGHT, TrigTable.highestLevel);
            if (ok) {
               this.canvas.level = (byte)(this.levelCursor + 1);
               this.canvas.score = 0L;
               this.enter(this.canvas.level == 1 ? 11 : 19);
               this.firstPanel = true;
            } else if (back) {
               this.enterMenu();
            }
            break;
         case 7:
            // Only OK on item 1 leaves the game for the menu; OK on item 0, or BACK, reopens the
            // pause menu.
            this.quitCursor = this.move(this.quitCursor, key, LEFT, RIGHT, 2);
            if (ok && this.quitCursor == 1) {
               this.canvas.loadMenuAssets();
               this.playMusic(this.canvas.PAUSA_MUSIC);
               this.enterMenu();
            } else if (ok || back) {
               this.pause();
            }
            break;
         case 9:
         case 10:
            // UP and DOWN scroll the text by a line while a page of 6 lines still fits.
            int line = this.screen == 9 ? this.helpLine : this.aboutLine;
            line = Math.max(0, Math.min((this.screen == 9 ? this.helpLines : this.aboutLines) - 6, line + (key == UP ? -1 : (key == DOWN ? 1 : 0))));
            if (this.screen == 9) {
               this.helpLine = line;
            } else {
               this.aboutLine = line;
            }

            if ((ok || back) && this.returnScreen == 15) {
               this.pause();
            } else if (ok || back) {
               this.enterMenu();
            }
            break;
         case 11:
            // Once the controls show, OK loads the game assets and moves to screen 14, where the
            // next OK starts the level.
            if (this.showHelp && ok) {
               this.canvas.loadGameAssets();
               this.enter(14);
            } else if (!this.showHelp && (ok || back)) {
               // OK steps through the three panels to the controls, BACK skips to them.
               boolean second = ok && this.firstPanel;
               boolean third = ok && this.secondPanel;
               this.enter(11);
               this.secondPanel = second;
               this.thirdPanel = third;
               this.showHelp = !second && !third;
            }
            break;
         case 12:
            if (ok || back) {
               this.enterMenu();
            }
            break;
         case 13:
            // LEFT and RIGHT wrap over the 3 columns; DOWN and UP step the letter, so DOWN on A
            // gives (0 + 25) % 26, which is Z.
            this.selectedColumn = 1 + this.move(this.selectedColumn - 1, key, LEFT, RIGHT, 3);
            this.initials[this.selectedColumn - 1] = (char)(65 + this.move(this.initials[this.selectedColumn - 1] - 65, key, DOWN, UP, 26));
            // OK moves to the next initial; on the third it stores the score, saves the record and
            // shows the ranking.
            if (ok && this.selectedColumn < 3) {
               ++this.selectedColumn;
            } else if (ok) {
               TrigTable.enterScore(new String(this.initials), this.canvas.score);
               TrigTable.saveRecord(STORE);
               this.enterRanking();
            }
            break;
         case 14:
            if (ok) {
               this.startLevel();
            }
            break;
         case 15:
            this.pauseCursor = this.move(this.pauseCursor, key, UP, DOWN, 4);
            // Resuming resets secondStart, so the second interrupted by the pause starts over;
            // pauseCursor keeps its row, since enter leaves it.
            if (back || ok && this.pauseCursor == 0) {
               this.enter(0);
               this.secondStart = this.clock;
               this.playMusic(this.canvas.GAME_MUSIC);
            } else if (ok && this.pauseCursor == 1) {
               TrigTable.soundOn = !TrigTable.soundOn;
               this.canvas.sound.stop();
               this.playMusic(this.canvas.PAUSA_MUSIC);
               this.pause();
            } else if (ok && this.pauseCursor == 2) {
               this.enterScroll(9, 15);
            } else if (ok) {
               this.enter(7);
               this.menuItems[0] = this.canvas.texts[47];
               this.menuItems[1] = this.canvas.texts[46];
            }
            break;
         case 16:
            // Level end steps: board for at least 1000 ms, then the player image on OK, the tile
            // count, and the footer; each enter(16) clears the last flag.
            if (this.showBoard && elapsed > 1000L) {
               this.enter(16);
               this.showPlayerImage = true;
            } else if (this.showPlayerImage && ok) {
               this.enter(16);
               this.showTileGrid = true;
            } else if (this.showTileGrid && this.tilesCounted(ok)) {
               this.enter(16);
               this.showFooter = true;
            } else if (this.showFooter && ok) {
               ++this.canvas.level;
               // Unlocks the new level in the level menu and saves it.
               TrigTable.highestLevel = (byte)Math.max(TrigTable.highestLevel, this.canvas.level);
               TrigTable.saveRecord(STORE);
               this.enter(19);
               this.secondPanel = true;
            }
            break;
         case 17:
            // Shared by the final result and the level intro from screen 19; with firstPanel, OK
            // goes to the second panel before the endGame branch is tried, so only BACK ends the
            // game there, while on the second panel OK or BACK does.
            if (this.showFinalBoard && elapsed > 1000L) {
               this.enter(17);
               this.showCountGrid = true;
            } else if (this.showCountGrid && this.tilesCounted(ok)) {
               this.enter(17);
               this.firstPanel = true;
            } else if (this.firstPanel && ok) {
               this.enter(17);
               this.secondPanel = true;
            } else if ((this.firstPanel || this.secondPanel) && (ok || back)) {
               this.endGame();
            } else if (this.showHelp && ok) {
               this.startLevel();
            }
            break;
         case 18:
            if (ok) {
               // Time ran out: OK here shows game over, and OK there runs endGame.
               this.enter(1);
            }
            break;
         case 19:
            if (ok) {
               this.canvas.loadGameAssets();
               this.enter(17);
               this.showHelp = true;
            }
            break;
         case 20:
            // stage counts the frames of this 1000 ms lead-in; play then starts with a fresh
            // second.
            ++this.stage;
            if (elapsed > 1000L) {
               this.enter(0);
               this.secondStart = this.clock;
            }
            break;
         case 21:
            this.difficultyCursor = this.move(this.difficultyCursor, key, UP, DOWN, 2);
            if (ok) {
               // The chosen item's text becomes difficulty; startLevel compares it with DIFICULT.
               this.difficulty = this.menuItems[this.difficultyCursor];
               this.enter(6);

               for(int level = 0; level < TrigTable.highestLevel; ++level) {
                  this.menuItems[level] = this.canvas.texts[6] + " " + (level + 1);
               }
            } else if (back) {
               this.enterMenu();
            }
      }
   }

   private void play(boolean ok, boolean back) {
      Board board = this.canvas.board;
      // A cleared field waits 2000 ms from the screenStart set when the bonus was added, then
      // shows the level end, or the final result on level 10.
      if (board.bonusActive) {
         if (this.clock - this.screenStart > 2000L) {
            // The tile count fills all 10 rows of the field, so the ceiling goes back up.
            GameCanvas.boardTop = 18;
            this.enter(this.canvas.level == 10 ? 17 : 16);
            this.showFinalBoard = this.canvas.level == 10;
            this.showBoard = this.canvas.level != 10;
         }
         return;
      }

      if (back) {
         this.pause();
         this.playMusic(this.canvas.PAUSA_MUSIC);
         return;
      }

      // 3 degrees a frame while held, kept within 15 to 165.
      if (this.input.isHeld(LEFT)) {
         this.canvas.angle = Math.max(15, this.canvas.angle - 3);
      }

      if (this.input.isHeld(RIGHT)) {
         this.canvas.angle = Math.min(165, this.canvas.angle + 3);
      }

      if (!board.flying) {
         board.countdownActive = true;
         // With no ball flying, OK fires, or the launcher fires by itself after 128 frames, about
         // 7.7 s at 60 ms a frame.
         if (ok || ++this.canvas.tickCount >= 128) {
            this.canvas.lastShotTime = this.clock;
            this.playMusic(this.canvas.KICK_FX);
            board.shoot(this.canvas.angle);
         }
      }

      int points = board.step();
      // step returns -1 while the ball flies; a stick resets the auto-fire count and plays the pop
      // sound when it scored, else the hit sound.
      if (points >= 0) {
         this.canvas.tickCount = 0;
         this.canvas.score += points;
         this.playMusic(points > 0 ? this.canvas.POP_FX : this.canvas.HIT_FX);
      }

      // The ceiling dropped by 8 px after dropEvery shots, so the canvas copy is updated and
      // marked for redraw.
      if (GameCanvas.boardTop != board.top) {
         GameCanvas.boardTop = board.top;
         this.canvas.topDirty = true;
      }

      if (board.bonusActive) {
         // Each second left is worth 10 points: 37 seconds give 370.
         this.bonus = this.timeLeft * 10;
         this.canvas.score += this.bonus;
         this.screenStart = this.clock;
      } else if (board.overLine()) {
         this.enter(1);
      } else if (this.clock - this.secondStart >= 1000L) {
         // Adding 1000 instead of taking the clock keeps the late part of a frame from being lost
         // each second.
         this.secondStart += 1000L;
         if (--this.timeLeft <= 0) {
            this.enter(18);
         }
      }
   }

   /**
    * Steps selectedIndex a frame at a time until the canvas has placed 80 tiles, then takes it off
    * the grid so that the count stays; OK then adds 10 points a tile and returns true.
    */
   private boolean tilesCounted(boolean ok) {
      if (this.canvas.placedCount < 80) {
         ++this.canvas.selectedIndex;
         return false;
      } else {
         this.canvas.selectedIndex = -1;
         if (ok) {
            // At least 80 tiles are placed here, so 80 tiles add 800 points.
            this.canvas.score += 10 * this.canvas.placedCount;
         }

         return ok;
      }
   }

   private void startLevel() {
      boolean difficult = this.difficulty.equals("DIFICULT");
      // Resets the grid, ceiling, shot count and balls; boardTop, the redraw flags, angle 90
      // (midway between 15 and 165) and the auto-fire count must follow before screen 20 starts.
      this.canvas.board.fill(this.canvas.level, difficult);
      GameCanvas.boardTop = this.canvas.board.top;
      this.canvas.backdropDirty = true;
      this.canvas.topDirty = true;
      this.canvas.angle = 90;
      this.canvas.tickCount = 0;
      this.timeLeft = difficult ? 90 : 120;
      this.bonus = 0L;
      this.enter(20);
   }

   /**
    * Back to the menu set, then the name entry when the score beats the fifth best, else the
    * ranking.
    */
   private void endGame() {
      this.canvas.loadMenuAssets();
      this.playMusic(this.canvas.PAUSA_MUSIC);
      // Only a score strictly above the fifth stored one reaches the name entry.
      if (this.canvas.score > TrigTable.scores[4]) {
         this.enter(13);
         this.initials = "AAA".toCharArray();
         this.selectedColumn = 1;
      } else {
         this.enterRanking();
      }
   }

   private void enterMenu() {
      this.enter(4);

      // Texts 0 to 3 are the four rows listCursor moves over.
      for(int index = 0; index < 4; ++index) {
         this.menuItems[index] = this.canvas.texts[index];
      }
   }

   private void enterRanking() {
      this.enter(12);

      for(int index = 0; index < 5; ++index) {
         this.menuItems[index] = TrigTable.names[index] + " " + TrigTable.scores[index];
      }
   }

   /**
    * Help (9) or about (10), returning to from. The scale steps 560 / (lines - 6), 0 when the
    * text fits in its 6 lines.
    */
   private void enterScroll(int screen, int from) {
      this.enter(screen);
      this.returnScreen = from;
      // Help is text 19 and about text 24, both wrapped at 81 px with the menu font; 14 lines give
      // a scale step of 560 / 8 = 70.
      int lines = this.canvas.menuFont.lineCount(this.canvas.texts[screen == 9 ? 19 : 24].toCharArray(), 81);
      this.scrollStep = lines > 6 ? 560 / (lines - 6) : 0;
      if (screen == 9) {
         this.helpLines = lines;
         this.helpLine = 0;
      } else {
         this.aboutLines = lines;
         this.aboutLine = 0;
      }
   }

   /**
    * Clears the flags of the last screen, so a new comic panel slides in again.
    */
   private void enter(int screen) {
      this.screen = screen;
      // Cursors and scroll lines are kept; only the panel flags, items and timers start over.
      this.showBoard = this.showPlayerImage = this.showTileGrid = this.showFooter = false;
      this.showFinalBoard = this.showCountGrid = this.firstPanel = this.secondPanel = this.thirdPanel = this.showHelp = false;
      this.menuItems = new String[10];
      this.stage = 0;
      this.screenStart = this.clock;
      // Puts the canvas slide and panel positions back to their start, so the next panel moves in
      // from there.
      this.canvas.slideX = -109;
      this.canvas.panelX = 128;
      // Hides the tile marker and clears the tile count for the next counting screen.
      this.canvas.selectedIndex = -1;
      this.canvas.placedCount = 0;
   }

   /**
    * The cursor one step back on less, one on more, wrapping round count entries.
    */
   private int move(int cursor, int key, int less, int more, int count) {
      // count must be above 0; with 4 entries, less on 0 gives 3 and more on 3 gives 0.
      if (key == less) {
         return (cursor + count - 1) % count;
      } else {
         return key == more ? (cursor + 1) % count : cursor;
      }
   }

   private void readTexts() {
      // Decoded with the platform's default charset.
      String all = new String(this.canvas.loader.loadBytes("texts.txt"));
      int start = 0;

      // Each of the 50 texts must end with a line feed; if one is missing, indexOf returns -1 and
      // substring throws. A carriage return before the feed stays in the text.
      for(int line = 0; line < 50; ++line) {
         int end = all.indexOf(10, start);
         this.canvas.texts[line] = all.substring(start, end);
         start = end + 1;
      }
   }
}
