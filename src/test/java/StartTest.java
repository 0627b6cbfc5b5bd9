import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

  @Test
  public void theMidletsLoopDrivesTheGame() throws Exception {
    Phone.start("memory");
    assertSame(GameSettings.midlet, GameSettings.screens);
    int before = GameSettings.now;
    // update() leaves the splash for the language list once the fonts are in
    Phone.waitFor(1);
    assertTrue(GameSettings.now > before);
    assertNotNull(TextRenderer.fonts[4]);
  }
}
