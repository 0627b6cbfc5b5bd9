import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the sound switch and the player of the game's sounds:
// 0 the menus (looped), 5 level cleared, 6 level failed
public final class SoundToggle {
  
  public static boolean enabled;
  
  private Player player;
  
  // whether a sound is playing
  public final boolean isPlaying() {
	return (player != null) && (player.getState() == Player.STARTED);
  }
  
  public final void play(int sound) {
	// Any sound playing is closed first, so at most one player exists.
	stop();
	if (!enabled)
	  return;
	try {
	  InputStream in = getClass().getResourceAsStream("/" + sound + ".wav");
	  player = Manager.createPlayer(in, "audio/x-wav");
	  // -1 loops sound 0 until stopped; every other sound plays once.
	  player.setLoopCount((sound == 0) ? -1 : 1);
	  player.start();
	} catch (Exception ex) {
	  // no sound on this device: the game goes on silent
	  System.out.println("sound " + sound + " not played: " + ex.getMessage());
	  // Drops a player that was created before the failure.
	  stop();
	}
  }
  
  public final void stop() {
	if (player != null) {
	  player.close();
	  player = null;
	}
  }
}
