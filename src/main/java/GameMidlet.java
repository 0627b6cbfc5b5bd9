import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the start: creates the game's canvas and runs its loop
public final class GameMidlet extends MIDlet implements Runnable {
  
  public SoundToggle audio = new SoundToggle();
  
  private GameCanvas canvas;
  
  protected void startApp() {
	// after a pause the game goes on where it was
	if (canvas != null)
	  return;
	GameSettings.midlet = this;
	GameSettings.game = this;
	try {
	  GameSettings.loadLevels();
	  GameSettings.loadProgress();
	  canvas = new GameCanvas();
	  canvas.loadInterface();
	} catch (Throwable ex) {
	  ex.printStackTrace();
	}
	// Reached even when loading failed; with a null canvas the loop below ends at once.
	Display.getDisplay(this).setCurrent(canvas);
	// the loop waits until the canvas is on the screen
	GameSettings.hidden = true;
	new Thread(this).start();
  }
  
  protected void pauseApp() { }
  
  protected void destroyApp(boolean unconditional) {
	stopSound();
	canvas = null;
  }
  
  // plays sound n when the sound is on
  public final void playSound(int sound) {
	audio.play(sound);
  }
  
  public final void stopSound() {
	audio.stop();
  }
  
  // leaves the game
  public final void exit() {
	destroyApp(true);
	notifyDestroyed();
  }
  
  public void run() {
	long start = System.currentTimeMillis();
	GameCanvas current;
	// canvas is read once per pass, so destroyApp clearing it ends the loop.
	while ((current = canvas) != null) {
	  if (GameSettings.hidden) {
		GameSettings.hidden = !current.isShown();
	  } else {
		if (GameSettings.resumeMusic) {
		  GameSettings.resumeMusic = false;
		  if (!audio.isPlaying())
			playSound(0);
		}
		// Milliseconds since the loop began. It is not updated while the canvas is hidden.
		GameSettings.now = (int)(System.currentTimeMillis() - start);
		try {
		  GameCanvas.update();
		} catch (Throwable ex) {
		  ex.printStackTrace();
		}
		current.repaint();
	  }
	  try {
		Thread.sleep(GameSettings.tickDelay);
	  } catch (InterruptedException ignore) { }
	}
  }
}
