import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundClip {
   public Player player;

   public SoundClip(String path, String contentType) {
      this.player = this.loadPlayer(path, contentType);
   }

   private Player loadPlayer(String path, String contentType) {
      Player loaded = null;

      try {
         InputStream stream = this.getClass().getResourceAsStream(path);
         (loaded = Manager.createPlayer(stream, contentType)).realize();
      } catch (MediaException e) {
      } catch (IOException e) {
      }

      return loaded;
   }

   public final void play() {
      // 400 is Player.STARTED
      if(GameScreen.soundOff || this.player == null || this.player.getState() == 400) {
			return;
		}

      this.setVolume(100);

      try {
         this.player.setLoopCount(-1);
         this.player.start();
      } catch (MediaException e) {

      }
   }

   public final void stop() {
      // 300 is Player.PREFETCHED
      if(this.player == null || this.player.getState() == 300) {
      	return;
      }

      try {
         this.player.stop();
         this.player.setMediaTime(0L);
      } catch (MediaException e) {
      }
   }

   private void setVolume(int level) {
      VolumeControl control;
      control = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");
      control.setLevel(level);
   }
}
