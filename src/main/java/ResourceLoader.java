import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Reads images and raw bytes by name from the root of the application's jar.
 */
public final class ResourceLoader {
   public Image loadImage(String name) {
      try {
         return Image.createImage("/" + name);
      } catch (IOException e) {
         throw new RuntimeException(name + ": " + e);
      }
   }

   public byte[] loadBytes(String name) {
      InputStream in = this.getClass().getResourceAsStream("/" + name);
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];

         for(int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
         }

         in.close();
         return out.toByteArray();
      } catch (Exception e) {
         throw new RuntimeException(name + ": " + e);
      }
   }

   /**
    * An animation is read whole, like any other resource; Animation parses it.
    */
   public byte[] loadAnimationBytes(String name) {
      return this.loadBytes(name);
   }
}
