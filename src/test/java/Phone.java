import org.microemu.app.Headless;

// the game's MIDlet in MicroEmulator without a window, played with keys
final class Phone {

  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

  static void start(String rms) {
    Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "GameMidlet" });
  }

  // waits until the screen is shown and no other is on its way
  static void waitFor(int screen) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (GameCanvas.screenId != screen || GameCanvas.pendingMenu >= 0) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("screen " + screen + " not reached, at " + GameCanvas.screenId);
      Thread.sleep(20);
    }
  }

  static void press(int key) throws InterruptedException {
    GameCanvas.instance.keyPressed(key);
    // a few ticks of the loop
    Thread.sleep(4 * GameSettings.tickDelay);
  }

  // from the start to the main menu: first language, no sound, the rules
  static void toMainMenu() throws InterruptedException {
    waitFor(1);
    press(FIRE);
    waitFor(2);
    press(LEFT_SOFT);
    waitFor(13);
    press(LEFT_SOFT);
    waitFor(4);
  }
}
