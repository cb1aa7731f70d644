import java.util.Vector;

/**
 * Takes the raw key codes from GameCanvas. It keeps the last key pressed until the game loop reads
 * it, and every key that is held down until it is released.
 */
public final class InputHandler {
   private int pressed;
   private final Vector held = new Vector();

   public synchronized void press(int keyCode) {
      this.pressed = keyCode;
      this.held.removeElement(new Integer(keyCode));
      this.held.addElement(new Integer(keyCode));
   }

   public synchronized void release(int keyCode) {
      this.held.removeElement(new Integer(keyCode));
   }

   /**
    * Returns the key pressed since the last read, or 0, and forgets it.
    */
   public synchronized int read() {
      int keyCode = this.pressed;
      this.pressed = 0;
      return keyCode;
   }

   public synchronized boolean isHeld(int keyCode) {
      return this.held.contains(new Integer(keyCode));
   }
}
