/*
 * Drives LevelScreen directly with key flags and hand-built boards, checking points, falling
 * tiles, pointer limits, a restart, failure when moves run out, and the leave question. Each test
 * writes a board for level 1 into GameSettings.levelData before it creates a new LevelScreen. The
 * emulator is started once, so the game's classes are loaded and ready.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// the rules of a level, on boards of its own
public class LevelRulesTest {

  /**
   * These are bit flags for LevelScreen.handleKey, not the phone's key codes; UP | LEFT sends two
   * of them in one call.
   */
  static final int UP = 1, DOWN = 2, RIGHT = 4, LEFT = 8, FIRE = 0x10, LEFT_SOFT = 0x20, RIGHT_SOFT = 0x40;

  LevelScreen level;

  // the game's classes need the emulator; it waits at the language list
  @BeforeClass
  public static void start() throws Exception {
    Phone.start("memory");
    Phone.waitFor(1);
  }

  // level 1 with the moves and the bottom rows of tiles given
  void load(int moves, String rows) {
    GameSettings.levelData = new byte[30 * 39];
    GameSettings.levelData[0] = (byte)moves;
    for (int i = 0; i < rows.length(); i++)
      GameSettings.levelData[39 - rows.length() + i] = (byte)(rows.charAt(i) - '0');
    GameSettings.currentLevel = 0;
    level = new LevelScreen();
  }

  void keys(int... flags) {
    for (int f : flags)
      LevelScreen.handleKey(f);
  }

  @Test
  public void groupGoesTilesFallAndClearingGivesTheBonus() {
    load(5, "100000" + "200000" + "210000");
    // Four downs reach the bottom row, where removing a group of two gives 2 points; the second
    // group adds 2 more.
    keys(DOWN, DOWN, DOWN, DOWN, FIRE);
    assertEquals(2, LevelScreen.points);
    // the 1 fell next to the other 1
    keys(DOWN, FIRE);
    assertEquals(4, LevelScreen.points);
    level.update();
    assertEquals(3, GameCanvas.submenuKind);
    assertEquals(3, LevelScreen.stage);
    // Clearing the board adds 20 for each of the 3 moves left out of 5.
    assertEquals(4 + 3 * 20, LevelScreen.points);
    assertEquals(4, GameCanvas.subPhase);
  }

  @Test
  public void singleTileStaysAndPointerStopsAtEdges() {
    load(3, "121033");
    // UP | LEFT sends the pointer to a corner, and the extra downs and rights show that it stops
    // at the edges instead of wrapping.
    keys(UP | LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
    assertEquals(0, LevelScreen.points);
    keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
    assertEquals(2, LevelScreen.points);
  }

  @Test
  public void levelFailsWhenMovesRunOut() {
    load(1, "110220");
    keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
    level.update();
    assertEquals(0, GameCanvas.submenuKind);
    assertEquals(0, LevelScreen.stage);
    assertEquals(2, LevelScreen.points);
    // State -1 together with submenuKind 0 is how a failed level shows here.
    assertEquals(-1, LevelScreen.state);
  }

  @Test
  public void leftSoftStartsAgain() {
    load(3, "110220");
    keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
    assertEquals(0, LevelScreen.points);
    keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
    assertEquals(2, LevelScreen.points);
  }

  @Test
  public void leaveQuestionNoGoesOnYesFails() {
    load(3, "110220");
    // submenuKind is set by hand to 3, so the right soft key opens the leave question.
    GameCanvas.submenuKind = 3;
    keys(RIGHT_SOFT);
    assertTrue(LevelScreen.messageShown);
    LevelScreen.handleMessageKey(RIGHT_SOFT);
    assertFalse(LevelScreen.messageShown);
    assertEquals(0, LevelScreen.state);
    keys(RIGHT_SOFT);
    LevelScreen.handleMessageKey(FIRE);
    assertFalse(LevelScreen.messageShown);
    assertEquals(0, GameCanvas.submenuKind);
    assertEquals(-1, LevelScreen.state);
  }
}
