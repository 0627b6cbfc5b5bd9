import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs loopDrivesTheGame before mainMenuExitLeavesTheGame, which ends the game the
 * first test needs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

  @BeforeClass
  public static void start() {
    Phone.start("memory");
  }

  @Test
  public void loopDrivesTheGame() throws Exception {
    assertSame(GameSettings.midlet, GameSettings.game);
    int before = GameSettings.now;
    // update() leaves the splash for the language list once the fonts are in
    Phone.waitFor(1);
    assertTrue(GameSettings.now > before);
    assertNotNull(TextRenderer.fonts[4]);
    // startApp after a pause goes on with the same game
    GameCanvas canvas = GameCanvas.instance;
    GameSettings.game.startApp();
    assertSame(canvas, GameCanvas.instance);
  }

  @Test
  public void malformedSettingKeepsItsDefault() throws Exception {
    // one bad number must not stop loadConfig before the other settings
    ConfigReader reader = new ConfigReader("/res.dat", true, null, "_", null);
    reader.table.put("TICK", "50ms");
    // "50ms" is not a whole number, so the given default comes back.
    assertEquals(83, reader.readInt("TICK", 83));
    assertEquals(1, reader.readInt("WAP", 0));
  }

  @Test
  public void mainMenuExitLeavesTheGame() throws Exception {
    Phone.toMainMenu(Phone.LEFT_SOFT);
    Phone.choose(5);
    assertNotSame(GameSettings.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    int now = GameSettings.now;
    // A loop still running would move now within this wait.
    Thread.sleep(300);
    assertEquals("the loop has ended", now, GameSettings.now);
  }
}
