import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game state and its canvas, shows the canvas and starts the game loop.
 */
public final class GameMidlet extends MIDlet {
   GameState state;

   protected void startApp() {
      if (this.state == null) {
         this.state = new GameState(this);
         this.state.canvas = new GameCanvas(this.state);
         Display.getDisplay(this).setCurrent(this.state.canvas);
         new Thread(this.state).start();
      } else {
         Display.getDisplay(this).setCurrent(this.state.canvas);
      }
   }

   /**
    * Called by the host and by GameCanvas.hideNotify: a game in play opens its pause menu.
    */
   public void pauseApp() {
      if (this.state.screen == 0) {
         this.state.pause();
         this.state.canvas.sound.stop();
      }
   }

   protected void destroyApp(boolean unconditional) {
      this.state.running = false;
   }
}
