import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.app.Headless;

// the game's MIDlet in MicroEmulator without a window, played with keys
final class Phone {

  /**
   * Key codes as the canvas receives them; the soft keys match GameSettings' defaults of -6 and
   * -7.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

  private static ByteArrayOutputStream printed;

  static void start(String rms) {
    // restart uses "file" so saved records outlive the run, while the tests started with "memory"
    // share no records.
    Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "GameMidlet" });
  }

  // leaves the game and starts it again as a new run of the phone does: the
  // game's classes come back with their first values, the record stores stay
  static void restart() throws InterruptedException {
    GameSettings.game.exit();
    // Time for the old loop to see canvas cleared and end.
    Thread.sleep(500);
    GameSettings.levelScores = new int[30];
    // Static fields outlive exit in the same JVM, so the ones a fresh start relies on are set back
    // by hand.
    GameCanvas.screenId = GameCanvas.pendingMenu = GameCanvas.menuStep = GameCanvas.savedIndex = 0;
    GameCanvas.autoStart = MainCanvas.firstPaint = true;
    start("file");
  }

  // from now on, what the game and the emulator print is kept too
  static void capture() {
    printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(new Tee(System.out, printed), true));
  }

  static String printed() {
    // Uses the same lock as Tee's writes, so the copy is never taken in the middle of a write.
    synchronized (printed) {
      return printed.toString();
    }
  }

  // waits until the screen is shown and no other is on its way
  static void waitFor(int screen) throws InterruptedException {
    // Fails after 20 s instead of hanging the run.
    long end = System.currentTimeMillis() + 20000;
    // pendingMenu >= 0 means a screen change is still on its way.
    while (GameCanvas.screenId != screen || GameCanvas.pendingMenu >= 0) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("screen " + screen + " not reached, at " + GameCanvas.screenId);
      Thread.sleep(20);
    }
  }

  static void press(int... keys) throws InterruptedException {
    for (int key : keys) {
      GameCanvas.instance.keyPressed(key);
      // a few ticks of the loop
      Thread.sleep(4 * GameSettings.tickDelay);
    }
  }

  // moves the selection of a list to the item and chooses it
  static void choose(int item) throws InterruptedException {
    while (GameCanvas.selectedIndex != item)
      press(DOWN);
    press(FIRE);
  }

  // from the start to the main menu: first language, sound off (left) or on (right), the rules
  static void toMainMenu(int soundKey) throws InterruptedException {
    waitFor(1);
    press(FIRE);
    waitFor(2);
    press(soundKey);
    waitFor(13);
    press(LEFT_SOFT);
    waitFor(4);
  }

  // waits for the level to be played after its intro
  static void waitForLevel() throws InterruptedException {
    waitFor(12);
    // subPhase 3 is the level in play.
    while (GameCanvas.subPhase != 3)
      Thread.sleep(20);
  }

  // waits for level 1 and its first tutorial message, closed with fire
  static void startLevelOne() throws InterruptedException {
    waitForLevel();
    while (!LevelScreen.messageShown)
      Thread.sleep(20);
    press(FIRE);
  }

  // clears level 1 through its tutorial: 7 green (42), 9 red (72), 2 green (2), 3 moves left
  static void clearLevelOne() throws InterruptedException {
    startLevelOne();
    press(DOWN, FIRE, DOWN, DOWN, FIRE, FIRE);
    press(RIGHT, RIGHT, RIGHT, FIRE, DOWN, DOWN, RIGHT, FIRE);
  }

  // leaves level 1 at once: the question, yes
  static void leaveLevelOne() throws InterruptedException {
    startLevelOne();
    press(RIGHT_SOFT, FIRE);
  }

  /**
   * Everything printed still reaches the console while a copy is kept.
   */
  private static final class Tee extends java.io.OutputStream {
    private final PrintStream first;
    private final ByteArrayOutputStream second;

    Tee(PrintStream first, ByteArrayOutputStream second) {
      this.first = first;
      this.second = second;
    }

    public void write(int b) {
      first.write(b);
      synchronized (second) {
        second.write(b);
      }
    }
  }
}
