import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Holds the game's sounds by id, in load order. Type 0 is looped music ("audio/midi"), type 1 an
 * effect ("audio/amr"). A sound the phone cannot play is kept as silent, and no exception leaves
 * this class.
 */
public final class SoundManager {
   private final Vector players = new Vector();
   private final Vector music = new Vector();

   public int load(byte[] data, int type) {
      Player player;
      try {
         player = Manager.createPlayer(new ByteArrayInputStream(data), type == 0 ? "audio/midi" : "audio/amr");
         player.setLoopCount(type == 0 ? -1 : 1);
         player.realize();
      } catch (Throwable e) {
         player = null;
      }

      this.players.addElement(player);
      this.music.addElement(new Boolean(type == 0));
      return this.players.size() - 1;
   }

   /**
    * Plays the sound from its start. Music first stops whatever plays.
    */
   public void play(int id) {
      if (((Boolean)this.music.elementAt(id)).booleanValue()) {
         this.stop();
      }

      try {
         Player player = (Player)this.players.elementAt(id);
         player.setMediaTime(0L);
         player.start();
      } catch (Throwable e) {
         // A silent sound plays as nothing.
      }
   }

   public void stop() {
      for(int id = 0; id < this.players.size(); ++id) {
         try {
            ((Player)this.players.elementAt(id)).stop();
         } catch (Throwable e) {
            // Silent sounds have nothing to stop.
         }
      }
   }
}
