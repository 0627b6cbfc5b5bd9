/*
 * Walks the main menu's entries in the emulator: help, language, reset, about, more games, and the
 * scrolling of a long menu. It also checks ConfigReader, BitmapFont.wrap and ResourceLoader
 * directly. Output is captured before the start, so the URL the emulator prints can be found
 * later. Each test returns to the main menu, screen 4, which the @After step waits for, so the
 * tests can run in any order.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// each test starts and ends at the main menu
public class MenuTest {

  @BeforeClass
  public static void start() throws Exception {
    Phone.capture();
    Phone.start("memory");
    Phone.toMainMenu(Phone.LEFT_SOFT);
  }

  @After
  public void backAtMainMenu() throws Exception {
    Phone.waitFor(4);
  }

  @Test
  public void mainMenuHasItsItemsAndTitle() {
    TextRenderer[] labels = GameConfig.labels;
    // The six entries are label objects picked by string id, so a change of ids in the language
    // file shows up here.
    assertArrayEquals(new TextRenderer[] { labels[1], labels[2], labels[32], labels[33], labels[65], labels[5] },
        GameCanvas.menuItems);
    assertEquals("Play", labels[1].lines[0]);
    assertSame(labels[0], GameCanvas.centerItem);
    assertSame(labels[6], GameCanvas.topItem);
  }

  @Test
  public void helpOpensItsFourTexts() throws Exception {
    Phone.choose(1);
    Phone.waitFor(7);
    int[] texts = { 10, 47, 48, 49 };
    for (int i = 0; i < texts.length; i++) {
      Phone.choose(i);
      // Each help text has its own screen, numbered 13 to 16.
      Phone.waitFor(13 + i);
      assertSame(GameConfig.labels[texts[i]], GameCanvas.previewItem);
      Phone.press(Phone.DOWN);
      // only the rules are longer than the panel
      assertEquals(i == 0, GameCanvas.scrollPos > 0);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitFor(7);
    }
    Phone.press(Phone.RIGHT_SOFT);
  }

  @Test
  public void languageChangesEveryTextAndIsKept() throws Exception {
    Phone.choose(2);
    Phone.waitFor(8);
    Phone.choose(0);
    Phone.waitFor(10);
    Phone.choose(1);
    Phone.waitFor(8);
    assertEquals("Spielen", GameConfig.labels[1].lines[0]);
    assertEquals("Einstellungen", GameConfig.strings[42]);
    // what a restart reads back
    GameCanvas.savedIndex = 0;
    GameConfig.loadSavedLanguage();
    assertEquals(1, GameCanvas.savedIndex);
    Phone.choose(0);
    Phone.waitFor(10);
    // Going back to the first language lets the other tests find English texts.
    Phone.choose(0);
    Phone.waitFor(8);
    assertEquals("Play", GameConfig.labels[1].lines[0]);
    Phone.press(Phone.RIGHT_SOFT);
  }

  @Test
  public void resetQuestionNoGoesBack() throws Exception {
    GameSettings.levelScores[3] = 50;
    Phone.choose(2);
    Phone.waitFor(8);
    Phone.choose(2);
    Phone.waitFor(11);
    Phone.choose(0);
    Phone.waitFor(8);
    // Answering no leaves the scores untouched.
    assertEquals(50, GameSettings.levelScores[3]);
    Phone.press(Phone.RIGHT_SOFT);
  }

  @Test
  public void aboutShowsItsText() throws Exception {
    Phone.choose(3);
    Phone.waitFor(9);
    assertSame(GameConfig.labels[36], GameCanvas.previewItem);
    Phone.press(Phone.RIGHT_SOFT);
  }

  @Test
  public void moreGamesHandsTheSiteToThePhone() throws Exception {
    Phone.choose(4);
    Phone.waitFor(18);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor(4);
    Thread.sleep(200);
    // The emulator prints the URL it is asked to open, and strings[68] is that URL.
    assertTrue(Phone.printed().contains("handle the following URL: " + GameConfig.strings[68]));
    // the emulator answers that the game may go on
    assertSame(GameSettings.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void longMenuKeepsTheSelectionInItsWindow() throws Exception {
    // a padding in interface.dat that leaves room for four of the six rows
    int pad = GameCanvas.mainTextPad;
    // With this padding each row takes a quarter of the space between topY and bottomY, so
    // selecting index 5 must scroll to start at row 2; the old value is put back before the test
    // leaves.
    GameCanvas.mainTextPad = (GameCanvas.bottomY - GameCanvas.topY) / 4 - GameCanvas.menuItems[0].height;
    while (GameCanvas.selectedIndex != 5)
      Phone.press(Phone.DOWN);
    assertEquals("the last four rows", 2, GameCanvas.scrollStart);
    GameCanvas.mainTextPad = pad;
    Phone.press(Phone.DOWN);
  }

  @Test
  public void missingKeyGivesTheDefault() throws Exception {
    ConfigReader reader = new ConfigReader("/interface.dat", true, null, null, null);
    // interface.dat has this key, so the default is ignored.
    assertEquals(4, reader.readInt("arrowImageFrame", 0));
    assertEquals(-3, reader.readInt("noSuchKey", -3));
  }

  @Test
  public void wrappingKeepsLinesWithinTheWidth() {
    BitmapFont font = TextRenderer.fonts[4];
    Vector lines = font.wrap(GameConfig.strings[10], 100);
    assertTrue(lines.size() > 5);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < lines.size(); i++) {
      assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 100);
      joined.append(i == 0 ? "" : " ").append(lines.elementAt(i));
    }
    // Joining the lines with single spaces gives back the text, so wrap drops only the spaces
    // where it breaks lines.
    assertEquals(GameConfig.strings[10], joined.toString());
  }

  @Test(expected = IOException.class)
  public void missingPackEntryFails() throws Exception {
    // The pack has no entry of this name, so the loop runs to its end and the IOException follows.
    ResourceLoader.readPackEntry("/frames.pack", "31");
  }
}
