/*
 * Plays level 1 in the emulator with the phone's key codes. The tests run in name order because
 * the second one starts from the results screen the first one leaves. It checks the points, bonus
 * and total shown, and the saved score. It then checks that hiding the canvas behind another
 * screen brings up the leave question.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start("memory");
    Phone.toMainMenu(Phone.LEFT_SOFT);
  }

  @Test
  public void a_playLevelOneToItsResults() throws Exception {
    Phone.choose(0);
    Phone.clearLevelOne();
    assertEquals(3, GameCanvas.submenuKind);
    assertEquals(3, LevelScreen.stage);
    // 116 from the groups plus 60 bonus: 3 moves left at 20 each.
    assertEquals(116 + 60, LevelScreen.points);
    // 176 beats level 1's target of 123
    Phone.waitFor(17);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(6);
    assertEquals("116", GameCanvas.pointsValue.lines[0]);
    assertEquals("60", GameCanvas.bonusValue.lines[0]);
    assertEquals("176", GameCanvas.totalValue.lines[0]);
    // "----" means no earlier best score for the level.
    assertEquals("----", GameCanvas.bestValue.lines[0]);
    assertEquals(176, GameSettings.getLevelScore(0));
  }

  @Test
  public void b_hidingTheLevelAsksToLeave() throws Exception {
    // replay from the results
    Phone.press(Phone.RIGHT_SOFT);
    Phone.startLevelOne();
    Display display = Display.getDisplay(GameSettings.midlet);
    // Showing a Form hides the canvas; the sleeps give the loop time to notice the canvas hidden
    // and then shown again.
    display.setCurrent(new Form(""));
    Thread.sleep(200);
    display.setCurrent(GameCanvas.instance);
    Thread.sleep(300);
    assertTrue(LevelScreen.messageShown);
    // yes: the level is left as failed
    Phone.press(Phone.FIRE);
    Phone.waitFor(6);
    assertEquals(0, GameCanvas.submenuKind);
  }
}
