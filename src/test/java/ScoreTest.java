/*
 * Plays a single run against the "file" record store, in name order, because each test starts
 * where the one before left off. In turn it clears level 1 and opens the level list, checks that
 * scores survive a restart, keeps a best score, and resets. The last two tests call private
 * GameCanvas methods by reflection with scores set by hand. The start clears and saves every
 * score, so earlier runs leave nothing behind.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one run of the game, in order: clear level 1, the list, a restart, a worse score, a reset
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.start("file");
    Phone.toMainMenu(Phone.LEFT_SOFT);
    GameSettings.levelScores = new int[30];
    GameSettings.saveProgress();
  }

  static int call(String method) throws Exception {
    Method m = GameCanvas.class.getDeclaredMethod(method);
    m.setAccessible(true);
    // The private static methods take no arguments; their int result is unboxed here.
    return (Integer) m.invoke(null);
  }

  @Test
  public void a_levelListShowsScoresAndOpensLevels() throws Exception {
    Phone.choose(0);
    Phone.clearLevelOne();
    Phone.waitFor(17);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(6);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(5);
    assertEquals("0176", GameCanvas.levelRows[0][1].lines[0]);
    // 176 against level 1's target of 123 is 143.0 percent.
    assertEquals("143.0%", GameCanvas.levelRows[0][2].lines[0]);
    assertEquals("----", GameCanvas.levelRows[1][1].lines[0]);
    // levels played, their points, per mille of all targets
    assertEquals("01", GameCanvas.footerItems[0].lines[0]);
    assertEquals("0176", GameCanvas.footerItems[1].lines[0]);
    // The total of 176 over all 30 targets comes to 37 per mille, shown as 3.7 percent.
    assertEquals(" 03.7%", GameCanvas.footerItems[2].lines[0]);
    // one level cleared opens the rows up to level 9
    for (int i = 0; i < 12; i++)
      Phone.press(Phone.DOWN);
    // Twelve presses stop at index 8, because only rows up to level 9 can be chosen with one level
    // cleared.
    assertEquals(8, GameCanvas.selectedIndex);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor(4);
  }

  @Test
  public void b_restartKeepsTheScores() throws Exception {
    Phone.restart();
    Phone.toMainMenu(Phone.LEFT_SOFT);
    assertEquals(176, GameSettings.getLevelScore(0));
    assertEquals(1, GameSettings.levelsScored);
  }

  @Test
  public void c_worseOrFailedGameKeepsTheBest() throws Exception {
    // A higher best is set before playing, so the 176 of this game must not replace it.
    GameSettings.setLevelScore(0, 177);
    Phone.choose(0);
    Phone.clearLevelOne();
    // the results (176 beats the target: that screen first)
    Phone.waitFor(17);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(6);
    assertEquals(177, GameSettings.getLevelScore(0));
    // replay, leave: failed
    Phone.press(Phone.RIGHT_SOFT);
    Phone.leaveLevelOne();
    Phone.waitFor(6);
    assertEquals(177, GameSettings.getLevelScore(0));
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(5);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor(4);
  }

  @Test
  public void d_resetClearsTheScores() throws Exception {
    Phone.choose(2);
    Phone.waitFor(8);
    Phone.choose(2);
    Phone.waitFor(11);
    Phone.choose(1);
    Phone.waitFor(13);
    assertEquals(0, GameSettings.getLevelScore(0));
    assertEquals(0, GameSettings.totalScore);
    // saved too: level 1's score is the first int of the record
    assertEquals(0, GameSettings.readRecord("progress")[3]);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor(4);
    Phone.choose(0);
    Phone.waitFor(12);
    assertEquals(0, GameSettings.currentLevel);
  }

  @Test
  public void e_rankHasFourAnswers() throws Exception {
    for (int i = 0; i < 30; i++)
      GameSettings.setLevelScore(i, GameSettings.getLevelTarget(i));
    GameSettings.setLevelScore(29, 0);
    GameSettings.refreshScores();
    assertEquals("a level not played", 0, call("computeRank"));
    GameSettings.setLevelScore(29, 1);
    GameSettings.refreshScores();
    assertEquals("a level below its target", 1, call("computeRank"));
    GameSettings.setLevelScore(29, GameSettings.getLevelTarget(29));
    GameSettings.refreshScores();
    assertEquals("all targets", 2, call("computeRank"));
    GameSettings.setLevelScore(29, 6310);
    GameSettings.refreshScores();
    // Raising level 30's score lifts the total to the top rank.
    assertEquals("6310 in all", 3, call("computeRank"));
  }

  @Test
  public void f_rowsToChooseFollowTheLevelsPlayed() throws Exception {
    GameSettings.levelScores = new int[30];
    // With no scores, seven rows can be chosen; scores on levels 1, 6 and 10 raise this to 10, and
    // 25 scored levels raise it to 29.
    assertEquals(7, call("countSolved"));
    GameSettings.levelScores[0] = GameSettings.levelScores[5] = GameSettings.levelScores[9] = 10;
    assertEquals(10, call("countSolved"));
    for (int i = 0; i < 25; i++)
      GameSettings.levelScores[i] = 10;
    assertEquals(29, call("countSolved"));
  }
}
