import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {

  @Test
  public void playLevelOneToItsResults() throws Exception {
    Phone.start("memory");
    Phone.toMainMenu(Phone.LEFT_SOFT);
    Phone.choose(0);
    Phone.clearLevelOne();
    assertEquals(3, GameCanvas.submenuKind);
    assertEquals(3, LevelScreen.stage);
    assertEquals(116 + 60, LevelScreen.points);
    // 176 beats level 1's target of 123
    Phone.waitFor(17);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(6);
    assertEquals("116", GameCanvas.levelValue.lines[0]);
    assertEquals("60", GameCanvas.scoreValue.lines[0]);
    assertEquals("176", GameCanvas.movesValue.lines[0]);
    assertEquals("----", GameCanvas.timeValue.lines[0]);
    assertEquals(176, GameSettings.getLevelScore(0));
  }
}
