import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Sine and cosine of whole degrees in fixed point, 10000 being one, and the data the game keeps
 * in its record store: the highest level reached, the sound setting and the top 5.
 */
public final class TrigTable {
   private static final short[] SIN = new short[91];
   public static byte highestLevel = 1;
   public static boolean soundOn = true;
   public static String[] names = new String[]{"---", "---", "---", "---", "---"};
   public static long[] scores = new long[5];

   static {
      for(int degrees = 0; degrees <= 90; ++degrees) {
         SIN[degrees] = (short)(Math.sin(Math.toRadians(degrees)) * 10000.0D + 0.5D);
      }
   }

   public static int sin(int degrees) {
      degrees %= 360;
      if (degrees < 0) {
         degrees += 360;
      }

      if (degrees <= 90) {
         return SIN[degrees];
      } else if (degrees <= 180) {
         return SIN[180 - degrees];
      } else {
         return degrees <= 270 ? -SIN[degrees - 180] : -SIN[360 - degrees];
      }
   }

   public static int cos(int degrees) {
      return sin(degrees % 360 + 90);
   }

   /**
    * Puts the name at its place in the top 5, after the equal scores; the fifth falls out.
    */
   public static void enterScore(String name, long score) {
      int place = 5;
      while(place > 0 && score > scores[place - 1]) {
         --place;
      }

      for(int index = 4; index > place; --index) {
         names[index] = names[index - 1];
         scores[index] = scores[index - 1];
      }

      if (place < 5) {
         names[place] = name;
         scores[place] = score;
      }
   }

   public static void saveRecord(String store) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeByte(highestLevel);
         out.writeBoolean(soundOn);

         for(int index = 0; index < 5; ++index) {
            out.writeUTF(names[index]);
            out.writeLong(scores[index]);
         }

         byte[] data = bytes.toByteArray();
         RecordStore records = RecordStore.openRecordStore(store, true);
         if (records.getNumRecords() == 0) {
            records.addRecord(data, 0, data.length);
         } else {
            records.setRecord(1, data, 0, data.length);
         }

         records.closeRecordStore();
      } catch (Exception e) {
         // A phone that refuses the store keeps playing; the data is only lost at exit.
      }
   }

   public static void loadRecord(String store) {
      try {
         RecordStore records = RecordStore.openRecordStore(store, true);
         if (records.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(1)));
            highestLevel = in.readByte();
            soundOn = in.readBoolean();

            for(int index = 0; index < 5; ++index) {
               names[index] = in.readUTF();
               scores[index] = in.readLong();
            }
         }

         records.closeRecordStore();
      } catch (Exception e) {
         // With no readable record the defaults stay.
      }
   }
}
