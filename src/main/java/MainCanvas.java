/*
 * Reads the game's settings from the "/res.dat" config into static fields of GameConfig,
 * GameSettings and GameCanvas, and works out the screen size the rest of the game draws to. It
 * turns the two optional soft commands into ordinary key presses and hands each paint after the
 * first to the renderFrame hook. loadConfig has to run after the constructor's full-screen call,
 * because it reads the canvas size and the fixed soft-key codes it sets are the ones commandAction
 * replays.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas implements CommandListener {
  public static int screenWidth;
  public static int screenHeight;
  public static boolean softKeysSwapped = false;
  public static Command leftCommand = new Command("", Command.OK, 1);
  public static Command rightCommand = new Command("", Command.SCREEN, 2);

  public Graphics cachedGraphics = null;
  public static boolean firstPaint = true;

  public MainCanvas() {
	setFullScreenMode(true);
  }
 
  public final void loadConfig() {
	try {
	  // Any exception from here on is printed and the remaining keys are skipped, so settings read
	  // earlier stay in place.
	  ConfigReader cfgReader = new ConfigReader("/res.dat", true, null, "_", null);
	  
	  GameConfig.multiLanguage = (cfgReader.table.get("LANGUAGES") != null);
	  if (GameConfig.multiLanguage) {
		GameConfig.languages = 
		  ConfigReader.split(cfgReader.getString("LANGUAGES"), ',');
		GameConfig.loadSavedLanguage();
	  }
	  
	  GameSettings.tickBase = 6;
	  // With tickBase 6, the default delay is 1000/12 = 83 ms.
	  GameSettings.tickDelay = cfgReader.readInt("TICK", 
		1000/(2 * GameSettings.tickBase));
	  GameSettings.limit = cfgReader.readInt("LIMIT", GameSettings.limit);
	  GameSettings.sleepDelay = cfgReader.readInt("DEFSLP", 
		GameSettings.sleepDelay);
	  GameSettings.slowDrawing = 
		(cfgReader.readInt("SlowDrawing", 0) != 0);
	  
	  GameConfig.settings.put("VVC", cfgReader.getString("VVC"));
	  
	  GameSettings.spText = cfgReader.getString("SP");
	  GameSettings.smType = cfgReader.readInt("SMTYPE", 0);
	  
	  GameSettings.noStopSound = 
		(cfgReader.readInt("intNoStopSnd", 0) != 0);
	  
	  GameConfig.settings.put("PME", cfgReader.getString("PME"));
	  
	  GameSettings.leftSoftKey = 
		cfgReader.readInt("LSK1", GameSettings.leftSoftKey);
	  GameSettings.rightSoftKey = 
		cfgReader.readInt("RSK1", GameSettings.rightSoftKey);
	  // The alternate keys default to the primary codes that were just read, so a config without
	  // LSK2 or RSK2 gives the same codes twice.
	  GameSettings.leftSoftKeyAlt = 
		cfgReader.readInt("LSK2", GameSettings.leftSoftKey);
	  GameSettings.rightSoftKeyAlt = 
		cfgReader.readInt("RSK2", GameSettings.rightSoftKey);
	  
	  GameCanvas.hasExtras = (cfgReader.readInt("WAP", 0) == 1);
	  if (GameCanvas.hasExtras) {
		GameCanvas.serverUrl = (String)cfgReader.table.get("URL");
		if (GameCanvas.serverUrl == null)
		  GameCanvas.serverUrl = "http://wap.gamestudio.example";
	  }
	  
	  GameConfig.settings.put("LRU", cfgReader.getString("LRU"));
	  
	  GameCanvas.hasNetwork = (cfgReader.readInt("SMS", 0) == 1);
	  GameCanvas.pairSeparator = 
		cfgReader.getString("MID");
	  
	  if (cfgReader.readInt("noFullScr", 0) == 0)
		setFullScreenMode(true);
	  else
		setFullScreenMode(false);
	  
	  // When CL is 1, the CLLG value decides whether the left and right commands swap roles.
	  if (cfgReader.readInt("CL", 0) == 1) {
		softKeysSwapped = (cfgReader.readInt("CLLG", 0) == 1);
		addSoftCommands();
	  }
	  
	  // The size is read only after the full-screen mode above is set, so it matches that mode;
	  // the add offsets are then applied on top of it.
	  screenWidth = getWidth();
	  screenHeight = getHeight();
	  screenWidth += cfgReader.readInt("addScreenWidth", 0);
	  screenHeight += cfgReader.readInt("addScreenHeight", 0);

	  int userWidth = cfgReader.readInt("ScreenWidth", screenWidth);
	  int userHeight = cfgReader.readInt("ScreenHeight", screenHeight);
	  
	  // ScreenWidth and ScreenHeight default to the adjusted size, so when present they replace it
	  // entirely.
	  if ((userWidth != screenWidth) || (userHeight != screenHeight))
	  {
		screenWidth = userWidth;
		screenHeight = userHeight;
	  }
	  
	  // Each of the four entries gets a third of the width as its coefficient, for example 80 on a
	  // 240-pixel screen.
	  GameConfig.screens[0] = GameCanvas.checkAppProperty(GameSettings.midlet, 
		GameConfig.settings, (String)GameConfig.settings.get("VVC"),
		screenWidth/3);
	  GameConfig.screens[1] = GameCanvas.checkAppProperty(GameSettings.midlet, 
		GameConfig.settings, (String)GameConfig.settings.get("PME"), 
		screenWidth/3);
	  GameConfig.screens[2] = TextRenderer.readSetting(GameSettings.midlet, 
		GameConfig.settings, "JSM", screenWidth/3);
	  GameConfig.screens[3] = GameCanvas.checkAppProperty(GameSettings.midlet, GameConfig.settings,
		(String)GameConfig.settings.get("LRU"), screenWidth/3);
	  
	  GameSettings.fixedSoftButtons = 
		(cfgReader.readInt("FIXED_SOFTBUTTONS", 0) == 1);
	  if (GameSettings.fixedSoftButtons) 
		GameSettings.landscape = screenWidth > screenHeight;
	}
	catch (Exception ex) { ex.printStackTrace(); }
  }
 
  /**
   * Replaces the soft-key codes with two fixed values, so keyPressed can tell the two commands
   * apart from hardware keys.
   */
  public final void addSoftCommands() {
	GameSettings.leftSoftKey = 1048570;
	GameSettings.rightSoftKey = 1048571;
	addCommand(leftCommand);
	addCommand(rightCommand);
	setCommandListener(this);
  }
 
  /**
   * Turns each command into the matching soft-key press; when softKeysSwapped is set, the left
   * command sends the right key and the reverse.
   */
  public void commandAction(Command cmd, Displayable disp) {
	if (cmd == leftCommand) {
	  if (!softKeysSwapped) 
		keyPressed(GameSettings.leftSoftKey);
	  else 
		keyPressed(GameSettings.rightSoftKey);
	}
	else if (cmd == rightCommand) {
	  if (softKeysSwapped) 
		keyPressed(GameSettings.leftSoftKey);
	  else 
		keyPressed(GameSettings.rightSoftKey);
	}
  }
 
  /**
   * Keeps the shared size and the landscape flag in step with the canvas after a rotation or
   * resize.
   */
  public void sizeChanged(int w, int h) {
	MainCanvas.screenWidth = w;
	MainCanvas.screenHeight = h;
	
	if (GameSettings.fixedSoftButtons) {
	  GameSettings.landscape = MainCanvas.screenWidth > MainCanvas.screenHeight;
	}
  }
 
  // Frame drawing hook, empty here
  public void renderFrame(Graphics g) { }
  
  /**
   * Blocks until the repaint has run, so drawing is finished when this returns.
   */
  public final void repaintNow() {
	repaint();
	serviceRepaints(); // waits until the pending repaint is done
  }

  public void paint(Graphics g) {
	// The first paint only clears a 640 by 640 area to black; renderFrame is called from the
	// second paint onward.
	if (firstPaint) {
	  g.setColor(0x000000);
	  g.fillRect(0, 0, 640, 640);
	  firstPaint = false;
	}
	else {
	  renderFrame(g);
	} 
  }
  
  public void hideNotify() { }
  
  public void showNotify() { }
  
  /**
   * Returns false when the platform refuses the request or throws.
   */
  public static boolean openUrl(String url) {
	boolean platformResult = false;
	try {
	  platformResult = GameSettings.midlet.platformRequest(url);
	}
	catch (Exception ex) { }
	return platformResult;
  }
}
