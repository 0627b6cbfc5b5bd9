/*
 * Runs one shared game, started once and taken towards the main menu with the right soft key, and
 * checks when sounds are asked for: at start, through the settings switch, on the results screen
 * and when the game is hidden and shown again. Each test must leave the game where
 * Phone.waitFor(4) succeeds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// on a machine without an audio device the emulator's player refuses and the game
// says so: a sound counts as asked for when it plays or that refusal is printed
public class SoundTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.capture();
    Phone.start("memory");
    Phone.toMainMenu(Phone.RIGHT_SOFT);
  }

  /**
   * Counts printed refusals of the given sound and adds one while the player is playing, so two
   * refusals plus a playing player give 3.
   */
  static int asked(int sound) {
    String printed = Phone.printed();
    int count = 0;
    // indexOf gives -1 past the last match, which +1 turns into 0 to end the loop; otherwise the
    // next search starts one character later.
    for (int at = 0; (at = printed.indexOf("sound " + sound + " not played", at) + 1) > 0;)
      count++;
    return count + (GameSettings.game.audio.isPlaying() ? 1 : 0);
  }

  @After
  public void backAtMainMenu() throws Exception {
    Phone.waitFor(4);
  }

  @Test
  public void yesToSoundPlaysTheMenuSound() {
    assertTrue(SoundToggle.enabled);
    assertTrue(asked(0) > 0);
  }

  @Test
  public void settingsSwitchTheSound() throws Exception {
    Phone.choose(2);
    Phone.waitFor(8);
    // the label follows the switch when the screen is painted
    Thread.sleep(200);
    assertSame(GameConfig.labels[3], GameCanvas.menuItems[1]);
    Phone.choose(1);
    assertFalse(SoundToggle.enabled);
    assertSame(GameConfig.labels[4], GameCanvas.menuItems[1]);
    assertFalse(GameSettings.game.audio.isPlaying());
    // nothing plays while off
    int before = asked(0);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor(4);
    assertEquals(before, asked(0));
    Phone.choose(2);
    Phone.waitFor(8);
    Phone.choose(1);
    assertTrue(SoundToggle.enabled);
    // Switching back on asks for sound 0 exactly once.
    assertEquals(before + 1, asked(0));
    Phone.press(Phone.RIGHT_SOFT);
  }

  @Test
  public void resultsPlayTheFailedSound() throws Exception {
    Phone.choose(0);
    Phone.leaveLevelOne();
    Phone.waitFor(6);
    Thread.sleep(200);
    assertEquals(1, asked(6));
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(5);
    Phone.press(Phone.RIGHT_SOFT);
  }

  @Test
  public void hiddenGamePausesAndBringsTheMusicBack() throws Exception {
    Display display = Display.getDisplay(GameSettings.midlet);
    display.setCurrent(new Form(""));
    // While another screen is shown, GameSettings.now must not advance.
    Thread.sleep(300);
    int now = GameSettings.now;
    Thread.sleep(300);
    assertEquals(now, GameSettings.now);
    int before = asked(0);
    display.setCurrent(GameCanvas.instance);
    Thread.sleep(500);
    assertTrue(GameSettings.now > now);
    assertEquals(before + 1, asked(0));
  }
}
