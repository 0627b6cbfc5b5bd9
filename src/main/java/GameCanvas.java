/*
 * Drives the menus and the in-game screen of a phone game on one canvas, keeping its state in
 * static fields shared by the key, update and paint paths. A screen change is requested with
 * setMenu and then carried out by update over several calls: it closes the screen to black, frees
 * and loads the image frames listed for the target screen, runs that screen's loader, opens the
 * screen again and picks the music. Between changes, update runs the current screen's per-tick
 * logic. keyPressed maps raw key codes to keypad codes and game actions and hands them to that
 * screen's handler. renderFrame draws the background frame, the screen body, the soft-key labels,
 * the scrolling title and any text panel, while the level itself is delegated to LevelScreen, with
 * keys passed as bit flags through keyFlags.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends MainCanvas {
	/**
	 * Screen being shown: 0 to 21 index menuFrameIds and the loaders in initMenu, 22 and 23 are
	 * the closing and opening transitions, and 24 is the loading animation.
	 */
	public static int screenId = 0;
	/**
	 * Frame ids each screen needs in Frame.cache, indexed by screen id; during a full switch every
	 * other unpinned frame is dropped and these are loaded one per update call.
	 */
	public static short[][] menuFrameIds = { { 7, 8, 9 }, new short[0], new short[0], { 0 }, { 1, 6 }, { 1 }, { 1, 2, 3 }, { 1 }, { 1 }, { 1 },
			{ 1 }, { 1 }, { 1, 4, 5 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 } };
	/**
	 * Position in the target's frame list while step 2 of a switch loads frames one at a time.
	 */
	public static int itemIndex;
	/**
	 * Counts paints of the loading animation and is taken modulo the frame's part count.
	 */
	public static int animFrame;
	public static GameCanvas instance;
	/**
	 * Screen waiting to be shown, or -1 once update has finished the switch; it starts at 0, so
	 * the first update call begins loading screen 0.
	 */
	public static int pendingMenu;
	/**
	 * Phase of the level screen: 2 is the intro, 3 is play with keys, 4 is the outro that leads to
	 * processResult.
	 */
	public static int subPhase;
	/**
	 * Step of the switch state machine in update, from 0 to 4; setMenu resets it to 0.
	 */
	public static int menuStep;
	/**
	 * GameSettings.now when the full loading path began; step 3 waits until more than 2000 units
	 * have passed since then.
	 */
	public static int loadStartTime;
	/**
	 * Key codes that mapKeyCode treats as the left and right soft keys; both start at 0.
	 */
	public static int leftKey = 0;
	public static int rightKey = 0;
	public static int paintCount;
	public static TextRenderer topItem;
	public static TextRenderer bottomItem;
	public static TextRenderer centerItem;
	/**
	 * System time after which updateScroll moves the title again, set 100 ms after each move.
	 */
	public static long nextScrollTime;
	/**
	 * scrollX and scrollRight bound the window the centre title is clipped to, relative to
	 * previewX, and scrollLeft is the title's moving left edge.
	 */
	public static int scrollX;
	public static int scrollY;
	public static int scrollLeft;
	public static int scrollRight;
	public static boolean topVisible;
	public static boolean bottomVisible;
	public static int previewX;
	public static int titleOtherX;
	public static int titleOtherY;
	public static int titleOtherWidth;
	/**
	 * True until the first start from the main menu; while set, the start entry opens level 0
	 * directly and the picture screen leads on to the rules screen.
	 */
	public static boolean autoStart = true;
	/**
	 * Set by a progress reset so the next start from the main menu again goes straight to level 0.
	 */
	public static boolean skipNext;
	/**
	 * Highest result of computeRank shown so far; the rank screen appears only when a new rank
	 * beats it.
	 */
	public static int bestRank;
	/**
	 * Chosen language index, restored as the selection when a language list opens.
	 */
	public static int savedIndex;
	public static int selectedIndex;
	public static Frame currentFrame;
	/**
	 * Main menu entry to select again when the main menu is loaded.
	 */
	public static int lastSelect;
	public static TextRenderer[] menuItems;
	public static int mainTextPad;
	public static int otherTextPad;
	/**
	 * Three text pieces per level row, the number, the score and the percentage, cut from a
	 * formatLevelLine string.
	 */
	public static TextRenderer[][] levelRows;
	public static TextRenderer titleItem;
	public static TextRenderer[] footerItems;
	public static int maxLevelsToShow;
	public static int levelsTextPad;
	public static int colLeft;
	public static int colMid;
	public static int colRight;
	public static boolean levelCleared;
	public static int openedLevel;
	/**
	 * Outcome code read on the result path; 3 counts as a cleared level, which saves the score and
	 * picks the cleared message and sound.
	 */
	public static int submenuKind;
	/**
	 * Stored score of the current level, read before a new score is saved and shown as the best
	 * value on the result screen.
	 */
	public static int lastScore;
	/**
	 * Set by some loaders so the matching update plays its sound only on the first tick after the
	 * screen appears.
	 */
	public static boolean waitFlag;
	public static TextRenderer retryTitle;
	public static TextRenderer resultsTitle;
	public static TextRenderer pointsLabel;
	public static TextRenderer pointsValue;
	public static TextRenderer bonusLabel;
	public static TextRenderer bonusValue;
	public static TextRenderer totalLabel;
	public static TextRenderer totalValue;
	public static TextRenderer bestLabel;
	public static TextRenderer bestValue;
	public static TextRenderer openedLabel;
	public static TextRenderer openedValue;
	/**
	 * Vertical offset in pixels of the scrolling text panel.
	 */
	public static int scrollPos = 0;
	public static TextRenderer previewItem;
	/**
	 * Counter advanced on each painted frame that has a background frame, wrapping at 100; it
	 * drives the arrow jitter and the tick line overlay.
	 */
	public static int animTick;
	public static int helpIndex;
	public static int rowCount;
	public static int topY;
	public static int bottomY;
	public static int rulesPad;
	/**
	 * Screen a rules or help text returns to: 7 when opened from the help menu, 4 after the first
	 * start or a reset; it also picks which label and which key close the text.
	 */
	public static int returnTarget;
	/**
	 * Bits gathered by handleGameKey and consumed by updateGame: 1 up, 2 down, 4 right, 8 left,
	 * 0x10 fire, 0x20 left soft key, 0x40 right soft key.
	 */
	public static int keyFlags;
	public static LevelScreen levelScreen;
	public static int logoX;
	public static int logoY;
	public static int gameIndicatorsY;
	public static int gameIndicatorsLevelX;
	public static int gameIndicatorsScoreX;
	public static int gameIndicatorsMovesX;
	public static int gameIndicatorsLabelOffsetY;
	public static int gameIndicatorsLabelOffsetLevelX;
	public static int gameIndicatorsLabelOffsetScoreX;
	public static int gameIndicatorsLabelOffsetMovesX;
	public static int bgColor;
	/**
	 * Part index of the arrows frame drawn by paintFooter, set from a position by setFooterArrows.
	 */
	public static int highlightMode;
	public static int menuHeight;
	public static boolean pressedSelect;
	public static TextRenderer soundQuestion;
	/**
	 * Half-width in pixels of the middle region left uncovered by the fade; paintFade blacks out
	 * the rest.
	 */
	public static int transitionPos;
	public static int settingsIndex;
	/**
	 * First visible row of a list that is shown as a scrolling window.
	 */
	public static int scrollStart;
	public static int visibleItems;
	public static int resetIndex;
	public static boolean hasExtras = false;
	public static String serverUrl = "http://wap.publisher.example";
	public static boolean hasNetwork = false;
	public static boolean networkReady = false;
	public static String pairSeparator = "a|b";
	public static String smsNumber = "0000";
	public static String smsText = "PRODUCT_CODE";
	/**
	 * Bounds of the tick line overlay, measured from the frame parts in paintMenuLayout.
	 */
	public static int lineLeft;
	public static int lineTop;
	public static int lineRight;
	public static int lineBottom;
	/**
	 * Per-frame starting offset of the tick lines, indexed by the animTick value of the frame; 0
	 * means no lines for that frame, and ticks past the end of the table draw none.
	 */
	public static byte[] tickPattern = { 0, 1, 2, 1, 0, 0, 0, 1, 2, 1, 0, 0, 1, 2, 0, 0, 0, 1, 2, 1, 0, 1, 2, 0, 0,
			1, 0, 0 };

	/**
	 * Draws the next part of cached frame 9 centred on screen, using the frame's height and
	 * originY fields as its extents and advancing one part per paint; it does nothing until that
	 * frame is loaded.
	 */
	private static void drawAnimFrame(final Graphics g) {
		final Frame spr = Frame.cache[9];
		if (spr != null) {
			spr.draw(g, animFrame % spr.getPartCount(), screenWidth - spr.height >> 1,
					screenHeight - spr.originY >> 1);
			++animFrame;
		}
	}

	/**
	 * Stores this canvas in instance, which the fade loops repaint through and loadGame hands to
	 * LevelScreen.
	 */
	public GameCanvas() throws Throwable {
		instance = this;
	}

	/**
	 * Reads layout values from /interface.dat after loadConfig, passing 0 as each default, and
	 * copies the message panel style into LevelScreen's static fields.
	 */
	public final void loadInterface() throws Throwable {

		loadConfig();
		ConfigReader r;

		r = new ConfigReader("/interface.dat", true, null, null, null);

		// These title menu values and mainMenuOffsetY are read but not kept.
		r.readInt("titleMenuOffsetX", 0);
		r.readInt("titleMenuOffsetY", 0);
		r.readInt("titleMenuWidth", 0);

		titleOtherX = r.readInt("titleOtherOffsetX", 0);
		titleOtherY = r.readInt("titleOtherOffsetY", 0);
		titleOtherWidth = r.readInt("titleOtherWidth", 0);

		r.readInt("mainMenuOffsetY", 0);

		rowCount = r.readInt("rulesLines", 0);
		visibleItems = r.readInt("languageVisibleItems", 0);
		maxLevelsToShow = r.readInt("maxLevelsToShow", 0);

		gameIndicatorsY = r.readInt("gameIndicatorsY", 0);
		gameIndicatorsLevelX = r.readInt("gameIndicatorsLevelX", 0);
		gameIndicatorsScoreX = r.readInt("gameIndicatorsScoreX", 0);
		gameIndicatorsMovesX = r.readInt("gameIndicatorsMovesX", 0);

		gameIndicatorsLabelOffsetY = r.readInt("gameIndicatorsLabelOffsetY", 0);
		gameIndicatorsLabelOffsetLevelX = r.readInt("gameIndicatorsLabelOffsetLevelX", 0);
		gameIndicatorsLabelOffsetScoreX = r.readInt("gameIndicatorsLabelOffsetScoreX", 0);
		gameIndicatorsLabelOffsetMovesX = r.readInt("gameIndicatorsLabelOffsetMovesX", 0);

		mainTextPad = r.readInt("mainTextVertPadding", 0);
		otherTextPad = r.readInt("otherTextVertPadding", 0);
		rulesPad = r.readInt("rulesTextVertPadding", 0) + 2;
		levelsTextPad = r.readInt("levelsTextVertPadding", 0);

		LevelScreen.messageHeight = r.readInt("messageHeight", 0);
		LevelScreen.messageFillColor = r.readInt("messageFillColor", 0);
		LevelScreen.messageBorder = r.readInt("messageBorder", 0);
		LevelScreen.arrowImageFrame = r.readInt("arrowImageFrame", 0);
		LevelScreen.targetColor = r.readInt("targetColor", 0);
	}

	/**
	 * Called once per tick. While pendingMenu is set, it advances the switch by one step per call,
	 * so a switch spans several calls; otherwise it scrolls the title and runs the current
	 * screen's logic.
	 */
	public static void update() throws Throwable {

		if (pendingMenu >= 0) {
			switch (menuStep) {
				case 0: {
					final int previous = screenId;
					fadeIn();
					// Leaving the picture screen or the game, or entering the game, takes the full
					// path through steps 1 to 3 with its unload, load and minimum wait; any other
					// switch preloads the target frames and jumps to step 4.
					if (previous != 3 && previous != 12 && pendingMenu != 12) {
						GameSettings.loading = true;
						menuStep = 4;
						Frame.preload(menuFrameIds[pendingMenu], false);
						break;
					}
					menuStep++;
					break;
				}
				case 1:
					final short[] ids = menuFrameIds[pendingMenu];
					loadStartTime = GameSettings.now;
					// Screen 24 shows the loading animation while frames are freed and loaded, and
					// bgColor 0 makes each paint clear with color 0.
					screenId = 24;
					bgColor = 0;
					itemIndex = 0;

					// free every cached frame the next screen does not need, unless it is pinned
					for (int i = Frame.cache.length; --i >= 0;) {
						if (GameConfig.search(ids, 0, ids.length, (short) i) < 0 && Frame.cache[i] != null
								&& (Frame.cache[i].flags & 2) == 0) {
							Frame.cache[i] = null;
						}
					}
					// Garbage collection and a short sleep give the freed images a chance to be
					// reclaimed before the new ones are created.
					System.gc();

					try {
						Thread.sleep(10L);
					} catch (Exception e) {
					}
					menuStep++;
				break;
				case 2:
					final short[] itemList = menuFrameIds[pendingMenu];
					// Loads at most one missing frame per call, so each update call stays short
					// while the list is worked through.
					if (itemIndex < itemList.length) {
						if (Frame.cache[(itemList[itemIndex])] == null) {
							GameSettings.loading = true;
							Frame.cache[(itemList[itemIndex])] = new Frame(itemList[itemIndex]);
						}
						++itemIndex;
						break;
					}
					System.gc();
					try {
						Thread.sleep(10L);
					} catch (Exception e) {
					}
					++menuStep;
					break;
				case 3:
					// Holds the loading screen until more than 2000 units of GameSettings.now have
					// passed since step 1, even if loading finished earlier.
					if (GameSettings.now - loadStartTime > 2000) {
						++menuStep;
						break;
					}
					break;
				case 4:
					try {
						// A loader that throws leaves its screen partly set up, but the switch
						// still completes.
						initMenu(pendingMenu);
					} catch (Exception ex) {
					}
					fadeOut();
					screenId = pendingMenu;
					pendingMenu = -1;
					// On these menu and text screens the music keeps playing, or track 0 starts if
					// nothing is playing; on any other screen sound is stopped. showNotify checks
					// the same list.
					if (screenId != 4 && screenId != 5 && screenId != 7 && screenId != 13 && screenId != 14
							&& screenId != 15 && screenId != 16 && screenId != 8 && screenId != 10 && screenId != 11
							&& screenId != 9 && screenId != 18 && screenId != 20 && screenId != 21) {
						GameSettings.game.stopSound();
						break;
					}
					if (!GameSettings.game.audio.isPlaying()) {
						GameSettings.game.playSound(0);
					}
				break;
			}
		} else {
			// Title scrolling runs on every screen, and the screens grouped below with a bare
			// break have no per-tick logic.
			updateScroll();
			switch (screenId) {
				case 0:
					startSplash();
				break;
				case 1:
					updateLanguageList();
				break;
				case 2:
				case 4:
				case 5:
				case 7:
				case 8:
				case 9:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
					break;
				case 3:
					loadWait();
				break;
				case 6:
					updateResult();
				break;
				case 10:
					updateLanguage();
				break;
				case 12:
					updateGame();
				break;
				case 17:
					updateRecord();
				break;
				case 18:
					updateLink();
				break;
				case 19:
					updateRank();
				break;
				case 20:
				case 21:
					updateSubmit();
				break;
			}
		}
	}

	/**
	 * Translates a key from a full keyboard into phone keypad codes. Soft keys are matched first
	 * against leftKey and rightKey, then a letter table chosen by GameSettings.alphaKeypad can
	 * override the result, and any other key gives 0, which keyPressed ignores. Example: with
	 * alphaKeypad false, 'w' gives KEY_NUM1 and 'd' gives KEY_NUM5; with it true, 'd' gives
	 * KEY_NUM4.
	 */
	private static int mapKeyCode(final int keyCode) {
		int result = 0;
		if (keyCode == leftKey) {
			result = GameSettings.leftSoftKey;
		} else if (keyCode == rightKey) {
			result = GameSettings.rightSoftKey;
		}
		if (!GameSettings.alphaKeypad) {
			switch (keyCode) {
				case Canvas.KEY_NUM0:
				result = Canvas.KEY_NUM0;
				break;
				case 'A':
				case 'a':
				result = Canvas.KEY_STAR;
				break;
				case 'C':
				case 'c':
				result = Canvas.KEY_NUM9;
				break;
				case 'D':
				case 'd':
				result = Canvas.KEY_NUM5;
				break;
				case 'E':
				case 'e':
				result = Canvas.KEY_NUM2;
				break;
				case 'F':
				case 'f':
				result = Canvas.KEY_NUM6;
				break;
				case 'Q':
				case 'q':
				result = Canvas.KEY_POUND;
				break;
				case 'R':
				case 'r':
				result = Canvas.KEY_NUM3;
				break;
				case 'S':
				case 's':
				result = Canvas.KEY_NUM4;
				break;
				case 'W':
				case 'w':
				result = Canvas.KEY_NUM1;
				break;
				case 'X':
				case 'x':
				result = Canvas.KEY_NUM8;
				break;
				case 'Z':
				case 'z':
				result = Canvas.KEY_NUM7;
			}
		} else {
			switch (keyCode) {
				case 20:
				result = Canvas.KEY_STAR;
				break;
				case ' ':
				result = Canvas.KEY_NUM0;
				break;
				case 'B':
				case 'b':
				result = Canvas.KEY_NUM8;
				break;
				case 'C':
				case 'c':
				result = Canvas.KEY_NUM7;
				break;
				case 'D':
				case 'd':
				result = Canvas.KEY_NUM4;
				break;
				case 'E':
				case 'e':
				result = Canvas.KEY_NUM1;
				break;
				case 'G':
				case 'g':
				result = Canvas.KEY_NUM5;
				break;
				case 'J':
				case 'j':
				result = Canvas.KEY_NUM6;
				break;
				case 'M':
				case 'm':
				result = Canvas.KEY_NUM9;
				break;
				case 'T':
				case 't':
				result = Canvas.KEY_NUM2;
				break;
				case 'U':
				case 'u':
				result = Canvas.KEY_NUM3;
				break;
				case 261:
				result = Canvas.KEY_POUND;
			}
		}
		return result;
	}

	/**
	 * Keeps code -8 as KEY_NUM5 and codes 1, 2, 5 and 6 unchanged, and sends every other code
	 * through mapKeyCode, so unknown keys end up as 0.
	 */
	private static int mapGameAction(final int keyCode) {
		int result = 0;
		switch (keyCode) {
			case -8:
			result = Canvas.KEY_NUM5;
			break;
			case 1:
			result = 1;
			break;
			case 2:
			result = 2;
			break;
			case 5:
			result = 5;
			break;
			case 6:
			result = 6;
		}
		if (result == 0) {
			result = mapKeyCode(keyCode);
		}
		return result;
	}

	/**
	 * Remaps a fixed set of codes to keypad codes and passes any other code through unchanged, so
	 * unlike mapKeyCode it never turns a nonzero key into 0.
	 */
	private static int mapKeyAlt(final int keyCode) {
		final int mapped;
		switch (keyCode) {
			case 43:
			mapped = Canvas.KEY_NUM0;
			break;
			case 98:
			mapped = Canvas.KEY_POUND;
			break;
			case 99:
			mapped = Canvas.KEY_NUM8;
			break;
			case 100:
			mapped = Canvas.KEY_NUM4;
			break;
			case 101:
			mapped = Canvas.KEY_NUM1;
			break;
			case 102:
			mapped = Canvas.KEY_NUM5;
			break;
			case 103:
			mapped = Canvas.KEY_NUM6;
			break;
			case 114:
			mapped = Canvas.KEY_NUM2;
			break;
			case 116:
			mapped = Canvas.KEY_NUM3;
			break;
			case 118:
			mapped = Canvas.KEY_NUM9;
			break;
			case 120:
			mapped = Canvas.KEY_NUM7;
			break;
			case 122:
			mapped = Canvas.KEY_STAR;
			break;
			default:
			mapped = keyCode;
		}
		return mapped;
	}

	/**
	 * With customKeypad the code is first mapped by mapGameAction; with phoneKeypad it is mapped
	 * from the raw code by mapKeyAlt instead, so that mapping wins when both are set. Under
	 * phoneKeypad, code -14 is dropped and -23 is handled as -14. Alternate soft-key codes are
	 * folded into the main ones before dispatch.
	 */
	public final void keyPressed(int aKeyCode) {
		int keyCode = aKeyCode;
		int action = 0;

		if (GameSettings.customKeypad) {
			keyCode = mapGameAction(aKeyCode);
		}

		if (GameSettings.phoneKeypad) {
			if (aKeyCode == -14) {
				return;
			}
			if (aKeyCode == -23) {
				aKeyCode = -14;
			}
			keyCode = mapKeyAlt(aKeyCode);
		}
		if (keyCode == 0) {
			return;
		}
		if (keyCode == GameSettings.leftSoftKeyAlt) {
			keyCode = GameSettings.leftSoftKey;
		}
		if (keyCode == GameSettings.rightSoftKeyAlt) {
			keyCode = GameSettings.rightSoftKey;
		}

		try {
			try {
				// Soft keys skip getGameAction, which can throw for codes with no game action; any
				// exception leaves action at 0.
				if (keyCode != GameSettings.leftSoftKey && keyCode != GameSettings.rightSoftKey) {
					action = getGameAction(keyCode);
				}
			} catch (Exception e) {
			}

			// The 0 key flips zeroKeyToggle on every screen before screen handling, including the
			// screens that ignore keys.
			if (keyCode == Canvas.KEY_NUM0 || action == Canvas.KEY_NUM0) {
				GameSettings.zeroKeyToggle = !GameSettings.zeroKeyToggle;
			}

			// Screens 0 and 3 ignore keys, and any Throwable from a handler is caught below, so
			// none escapes keyPressed.
			switch (screenId) {
				case 0:
				case 3:
					return;
				case 1:
					handleLanguageListKey(keyCode, action);
				return;
				case 2:
					handleSoundKey(keyCode, action);
				return;
				case 4:
					handleMenuKey(keyCode, action);
				return;
				case 5:
					handleNavKey(keyCode, action);
				return;
				case 6:
					handleResultKey(keyCode);
				return;
				case 7:
					handleHelpKey(keyCode, action);
				return;
				case 8:
					handleSettingsKey(keyCode, action);
				return;
				case 9:
					handleAboutKey(keyCode, action);
				return;
				case 10:
					handleLanguageKey(keyCode, action);
				return;
				case 11:
					handleResetKey(keyCode, action);
				return;
				case 12:
					handleGameKey(keyCode, action);
				return;
				case 13:
				case 14:
				case 15:
				case 16:
					handleSubmenu(keyCode, action);
				return;
				case 17:
					handleRecordKey(keyCode, action);
				return;
				case 18:
					handleLinkKey(keyCode, action);
				return;
				case 19:
					handleRankKey(keyCode, action);
				return;
				case 20:
					handleUrlKey(keyCode, action);
				return;
				case 21:
					handleSubmitKey(keyCode, action);
				return;
				default:
				return;
			}
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Paints one frame and clears GameSettings.painting when done, which the fade loops wait on.
	 * After showNotify clears cachedGraphics, the first call only stores the Graphics and blanks a
	 * 640 by 640 area. The next two full paints also flood that area with the background color
	 * before drawing.
	 */
	public final void renderFrame(final Graphics g) {
		GameSettings.painting = true;
		if (super.cachedGraphics == null) {
			super.cachedGraphics = g;
			g.setColor(16777215);
			g.fillRect(0, 0, 640, 640);
			GameSettings.painting = false;
			return;
		}

		g.setClip(0, 0, screenWidth, screenHeight);

		if (paintCount++ < 2) {
			g.setColor(2244688);
			g.fillRect(0, 0, 640, 640);
		}

		if (screenId == 22) {
			paintFade(g);
			GameSettings.painting = false;
			return;
		}
		// A bgColor of 65280 skips the clear, so the previous content stays underneath.
		if (bgColor != 65280) {
			g.setColor(bgColor);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}

		// yPos keeps animTick from before its increment, so paintTicks uses this frame's value; it
		// stays -1 without a background frame, which draws no ticks.
		int yPos = -1;
		if (currentFrame != null && screenId != 24) {
			yPos = animTick;
			paintMenuLayout(g);
			if (++animTick >= 100) {
				animTick = 0;
			}
		}

		switch (screenId) {
			case 1:
				paintLanguageList(g);
			break;
			case 2:
				paintSoundQuestion(g);
			break;
			case 4:
				paintMenuList(g);
			break;
			case 5:
				paintLevelList(g);
			break;
			case 6:
				paintResult(g);
			break;
			case 7:
				paintHelpMenu(g);
			break;
			case 8:
				paintSettings(g);
			break;
			case 10:
				paintLanguage(g);
			break;
			case 11:
				paintReset(g);
			break;
			case 12:
				paintGame(g);
			break;
			case 17:
				paintRecord(g);
			break;
		}

		// The loading screen 24 gets no soft-key labels and no title.
		if (screenId != 24) {
			paintTopBottom(g);
			paintScrollCenter(g);
		}
		// screens 0, 3, 4 and 12 get no tick lines
		if (screenId < 22 && (0x1019 & 1 << screenId) == 0) {
			paintTicks(g, yPos);
		}
		// Text screens draw previewItem in a clipped, scrolling panel over their background.
		switch (screenId) {
			case 9:
			case 13:
			case 14:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
				paintTextPanel(g);
			break;
		}

		// Screen 24 shows the loading animation, and screen 23 paints the fade over the fully
		// drawn screen, whereas 22 returned earlier with only the fade.
		if (screenId > 23) {
			drawAnimFrame(g);
		}
		if (screenId == 23) {
			paintFade(g);
		}

		GameSettings.painting = false;
	}

	/**
	 * Draws the current background frame from its parts, choosing the layout by the frame's width
	 * field: 0 and 7 draw part 0 centred, 1, 2, 3 and 6 build a bordered panel, and 5 builds the
	 * game border; other values draw nothing. The panel layouts also record topY, previewX and the
	 * line bounds for paintTicks, and the game layout records the logo position and the
	 * LevelScreen message panel, so later painting in the same frame relies on this running first.
	 */
	private static void paintMenuLayout(final Graphics g) {
		final Frame image = currentFrame;
		final int screenW = screenWidth;
		final int screenH = screenHeight;
		switch (image.width) {
			case 0:
			case 7:
				image.drawPart(g, 0, screenW - image.height >> 1, screenH - image.originY >> 1);
			break;
			case 1:
			case 2:
			case 3:
			case 6: {
				// Top edge: tiles half the narrowest of parts 0, 3 and 10 from right to left in
				// clipped slices, each slice drawing those parts right-aligned to it, until the
				// screen width minus part 0 is covered. Example: widths 40, 30 and 50 give
				// 15-pixel slices.
				int i = screenW - image.getPartWidth(0);
				int i2 = image.getPartWidth(0);
				if (i2 > image.getPartWidth(3)) {
					i2 = image.getPartWidth(3);
				}
				if (i2 > image.getPartWidth(10)) {
					i2 = image.getPartWidth(10);
				}
				int i3 = screenW - image.getPartWidth(1) - (i2 >>= 1);
				while (i > 0) {
					g.setClip(i3, 0, i2, screenHeight);
					image.drawPart(g, 0, i3 - image.getPartWidth(0) + i2, 0);
					image.drawPart(g, 3, i3 - image.getPartWidth(3) + i2, image.getPartHeight(0));
					image.drawPart(g, 10, i3 - image.getPartWidth(10) + i2, screenH - image.getPartHeight(10));
					i -= i2;
					i3 -= i2;
				}
				// h is the height of the side edges between the corner pieces; parts 5 and 7
				// repeat in steps of half of part 7's height, starting at the bottom and moving
				// up, each clipped to one step.
				final int h = screenH - image.getPartHeight(0) - image.getPartHeight(3) - image.getPartHeight(5)
						- image.getPartHeight(6) - image.getPartHeight(10);
				final int barWidth = image.getPartHeight(7) >> 1;
				int i5 = h;
				for (int i6 = screenH - image.getPartHeight(5) - barWidth; i5 > 0; i5 -= barWidth) {
					g.setClip(0, i6, screenWidth, barWidth);
					image.drawPart(g, 5, 0, i6 - barWidth);
					image.drawPart(g, 7, screenW - image.getPartWidth(7), i6 - barWidth);
					i6 -= barWidth;
				}

				// Corners and fixed pieces are drawn last, over the tiled edges, with the full
				// clip restored.
				g.setClip(0, 0, screenWidth, screenHeight);
				image.drawPart(g, 0, 0, 0);
				image.drawPart(g, 1, screenW - image.getPartWidth(1), 0);
				previewX = screenW - image.getPartWidth(1) >> 1;
				image.drawPart(g, 2, previewX, 0);
				image.drawPart(g, 3, 0, image.getPartHeight(0));
				image.drawPart(g, 4, screenW - image.getPartWidth(4), image.getPartHeight(0));
				image.drawPart(g, 5, 0, image.getPartHeight(0) + image.getPartHeight(3));
				image.drawPart(g, 7, screenW - image.getPartWidth(7), image.getPartHeight(0)
						+ image.getPartHeight(3));
				image.drawPart(g, 6, 0, screenH - image.getPartHeight(10) - image.getPartHeight(6));
				image.drawPart(g, 8, screenW - image.getPartWidth(8), screenH - image.getPartHeight(10)
						- image.getPartHeight(8));
				image.drawPart(g, 9, image.getPartWidth(5), image.getPartHeight(0) + image.getPartHeight(3));
				// a few animation ticks draw the arrows once more with a small jitter
				if ((animTick >= 17 && animTick <= 19) || animTick == 25) {
					paintScrollArrows(g, image, GameConfig.random(8) - 4, -GameConfig.random(4));
				}
				paintScrollArrows(g, image, 0, 0);
				image.drawPart(g, 10, 0, screenH - image.getPartHeight(10));
				image.drawPart(g, 11, screenW - image.getPartWidth(11), screenH - image.getPartHeight(11));
				// The tick overlay lies inside the wider of the side pieces on each side, and its
				// bottom sits three quarters of part 10's height above the screen bottom.
				lineLeft = GameConfig.maxOf(image.getPartWidth(5), image.getPartWidth(6));
				lineRight = screenW - GameConfig.maxOf(image.getPartWidth(7), image.getPartWidth(8));
				lineTop = image.getPartHeight(0) + GameConfig.maxOf(image.getPartHeight(3), image.getPartHeight(4));
				lineBottom = screenH - (image.getPartHeight(10) * 3 >> 2);
				topY = lineTop;
			}
			break;
			// Game layout: the same tiling, but with parts 3, 10 and 13 across and part 13 as a
			// strip along the very bottom.
			case 5: {
				int i = screenW - image.getPartWidth(4);
				int i2;
				if ((i2 = image.getPartWidth(13)) > image.getPartWidth(3)) {
					i2 = image.getPartWidth(3);
				}
				if (i2 > image.getPartWidth(10)) {
					i2 = image.getPartWidth(10);
				}
				i2 >>= 1;
				int edge;
				if ((edge = image.getPartWidth(4)) > image.getPartWidth(14)) {
					edge = image.getPartWidth(14);
				}
				int i3 = screenW - edge - i2;
				while (i > 0) {
					g.setClip(i3, 0, i2, screenHeight);
					image.drawPart(g, 3, i3 - image.getPartWidth(3) + i2, 0);
					final int i4 = screenH - image.getPartHeight(13);
					image.drawPart(g, 10, i3 - image.getPartWidth(10) + i2, i4 - image.getPartHeight(10));
					image.drawPart(g, 13, i3 - image.getPartWidth(13) + i2, screenH - image.getPartHeight(13));
					i -= i2;
					i3 -= i2;
				}
				final int h = screenH - image.getPartHeight(13) - image.getPartHeight(3) - image.getPartHeight(10);
				final int barWidth = image.getPartHeight(7) >> 1;
				int i5 = h;
				for (int i6 = screenH - image.getPartHeight(5) - barWidth; i5 > 0; i5 -= barWidth) {
					g.setClip(0, i6, screenWidth, barWidth);
					image.drawPart(g, 5, 0, i6 - barWidth);
					image.drawPart(g, 7, screenW - image.getPartWidth(7), i6 - barWidth);
					i6 -= barWidth;
				}

				g.setClip(0, 0, screenWidth, screenHeight);
				image.drawPart(g, 3, 0, 0);
				image.drawPart(g, 4, screenW - image.getPartWidth(4), 0);
				image.drawPart(g, 5, 0, image.getPartHeight(3));
				image.drawPart(g, 7, screenW - image.getPartWidth(7), image.getPartHeight(3));
				final int i7 = screenH - image.getPartHeight(10) - image.getPartHeight(13);
				image.drawPart(g, 6, 0, i7 - image.getPartHeight(6));
				image.drawPart(g, 8, screenW - image.getPartWidth(8), i7 - image.getPartHeight(8));
				image.drawPart(g, 9, image.getPartWidth(5), image.getPartHeight(3));
				image.drawPart(g, 10, 0, screenH - image.getPartHeight(13) - image.getPartHeight(10));
				image.drawPart(g, 11, screenW - image.getPartWidth(11), screenH - image.getPartHeight(13)
						- image.getPartHeight(11));
				image.drawPart(g, 13, 0, screenH - image.getPartHeight(13));
				image.drawPart(g, 14, screenW - image.getPartWidth(14), screenH - image.getPartHeight(14));
				logoX = screenW - image.getPartWidth(15) >> 1;
				logoY = screenH - image.getPartHeight(15);
				image.drawPart(g, 15, logoX, logoY);

				// The LevelScreen message panel spans the screen between parts 6 and 8 and sits
				// messageHeight above the bottom pieces, with messageHeight taken from
				// loadInterface.
				LevelScreen.panelWidth = screenWidth - image.getPartWidth(6) - image.getPartWidth(8);
				LevelScreen.panelX = screenWidth - LevelScreen.panelWidth >> 1;
				LevelScreen.panelY =
						screenH - image.getPartHeight(13)
								- image.getPartHeight(10)
								- LevelScreen.messageHeight;
			}
			default:
			break;
		}
	}

	/**
	 * Draws a pair of adjacent parts near the middle, the first starting a quarter of its width
	 * left of centre and the second directly to its left, with their bottoms three quarters of
	 * part 10's height above the screen bottom, plus the given offsets. The pair starts at part 16
	 * for widths 1 and 6, at 18 for 2, and at 20 otherwise. It stores bottomY as the top of the
	 * first part, and since paintMenuLayout calls it with jitter first and without jitter last,
	 * bottomY ends up unjittered.
	 */
	private static void paintScrollArrows(final Graphics g, final Frame image, final int x, int y) {
		int i = 20;
		switch (image.width) {
			case 1:
			case 6:
			i = 16;
			case 3:
			break;
			case 2:
			i = 18;
		}
		y += screenHeight - (image.getPartHeight(10) * 3 >> 2);
		final int partX = x + ((screenWidth >> 1) - (image.getPartWidth(i) >> 2));
		image.drawPart(g, i, partX, bottomY = y - image.getPartHeight(i));
		i++;
		image.drawPart(g, i, partX - image.getPartWidth(i), y - image.getPartHeight(i));
	}

	/**
	 * Only records the request; update performs the switch over the following calls, and a new
	 * call before it finishes restarts at step 0 with the new target.
	 */
	public static void setMenu(final int id) {
		pendingMenu = id;
		menuStep = 0;
	}

	/**
	 * Runs the loader for a screen id and sets the background color, which has its own value for
	 * id 3 and a common value for every other id; ids outside 0 to 21 run no loader.
	 */
	private static void initMenu(final int id) throws Throwable {
		switch (id) {
			case 0:
			loadIntro();
			break;
			case 1:
			loadLanguageList();
			break;
			case 2:
			loadSoundOptions();
			break;
			case 3:
			loadPicture();
			break;
			case 4:
			loadMainMenu();
			break;
			case 5:
			loadLevels();
			break;
			case 6:
			loadResult();
			break;
			case 7:
			loadHelpMenu();
			break;
			case 8:
			loadSettings();
			break;
			case 9:
			loadAbout();
			break;
			case 10:
			loadLanguage();
			break;
			case 11:
			loadReset();
			break;
			case 12:
			loadGame();
			break;
			case 13:
			loadRules();
			break;
			case 14:
			loadScoringHelp();
			break;
			case 15:
			loadLevelsHelp();
			break;
			case 16:
			loadControlsHelp();
			break;
			case 17:
			loadRecord();
			break;
			case 18:
			loadLinkScreen();
			break;
			case 19:
			loadRank();
			break;
			case 20:
			loadUrl();
			break;
			case 21:
			loadSubmit();
			break;
		}
		switch (id) {
			case 0:
			bgColor = 2244688;
			break;
			case 3:
			bgColor = 1188409;
			break;
			case 4:
			bgColor = 2244688;
			break;
			default:
			bgColor = 2244688;
			break;
		}
		// fadeOut replaces this with 23 during the opening transition, so update sets screenId
		// again once the fade ends.
		screenId = id;
	}

	/**
	 * Sets the labels shown at the top, bottom and centre from GameConfig.labels, with -1 meaning
	 * none, makes the top and bottom labels visible, and restarts the scrolling of the centre
	 * label.
	 */
	public static void setItems(final int center, final int top, final int bottom, final int frame) {
		bottomVisible = true;
		topVisible = true;
		centerItem = null;
		bottomItem = null;
		topItem = null;
		if (top >= 0) {
			topItem = GameConfig.labels[top];
		}
		if (bottom >= 0) {
			bottomItem = GameConfig.labels[bottom];
		}
		if (center >= 0) {
			centerItem = GameConfig.labels[center];
			resetScrollBounds();
		}
	}

	/**
	 * In wide-screen mode with showBoth, the top label goes at the top right and the bottom label
	 * at the bottom right; otherwise both share the bottom line, the top label at the left and the
	 * bottom label at the right.
	 */
	private static void paintTopBottom(final Graphics g) {
		if (GameSettings.wideScreen && GameSettings.showBoth) {
			if (topItem != null && topVisible) {
				topItem.paint(g, screenWidth - 1, 1, 4);
			}
			if (bottomItem != null && bottomVisible) {
				bottomItem.paint(g, screenWidth - 1, screenHeight - bottomItem.getLineHeight() + 1, 4);
			}
		} else {
			if (topItem != null) {
				final int modY = screenHeight - topItem.getLineHeight() + 1;
				if (topVisible) {
					topItem.paint(g, 1, modY, 1);
				}
			}
			if (bottomItem != null) {
				final int modY = screenHeight - bottomItem.getLineHeight() + 1;
				if (bottomVisible) {
					bottomItem.paint(g, screenWidth - 1, modY, 4);
				}
			}
		}
	}

	/**
	 * Places the centre label just right of its window, so it scrolls in from the right edge.
	 */
	private static void resetScrollBounds() {
		scrollX = titleOtherX;
		scrollRight = scrollX + titleOtherWidth;
		scrollY = titleOtherY;
		scrollLeft = scrollRight;
	}

	/**
	 * Every 100 ms, moves the centre label 4 pixels left and restarts it at the right once it has
	 * fully left the window. Example: titleOtherX 10, a width of 100 and a 50-pixel label restart
	 * once scrollLeft falls below -40.
	 */
	private static void updateScroll() {
		if (centerItem == null) {
			return;
		}
		final long millis;
		if ((millis = System.currentTimeMillis()) > nextScrollTime) {
			nextScrollTime = millis + 100L;
			scrollLeft -= 4;
			if (scrollLeft + centerItem.maxWidth < scrollX) {
				scrollLeft = scrollRight;
			}
		}
	}

	/**
	 * Clips to the title window, shifted by previewX from the background layout, and restores the
	 * caller's clip afterwards.
	 */
	private static void paintScrollCenter(final Graphics g) {
		if (centerItem == null) {
			return;
		}

		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip(previewX + scrollX, 0, scrollRight - scrollX, screenHeight);
		centerItem.paint(g, previewX + scrollLeft, scrollY, 0);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Main menu on background frame 6 with five entries, or six when hasExtras adds an entry
	 * leading to screen 18 before the last one; the previous selection is restored.
	 */
	private static void loadMainMenu() throws Throwable {
		setSubScreen(6);
		setItems(0, 6, -1, 4);
		selectedIndex = lastSelect;
		if (hasExtras) {
			menuItems = new TextRenderer[] { GameConfig.labels[1], GameConfig.labels[2], GameConfig.labels[32],
					GameConfig.labels[33], GameConfig.labels[65], GameConfig.labels[5] };
		} else {
			menuItems = new TextRenderer[] { GameConfig.labels[1], GameConfig.labels[2], GameConfig.labels[32],
					GameConfig.labels[33], GameConfig.labels[5] };
		}
	}

	private static void handleMenuKey(final int keyCode, final int action) {
		// Left soft key, 5, * or fire activates the entry, and any other key moves the selection.
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_STAR || action == Canvas.FIRE) {
			switch (selectedIndex) {
				case 0:
					if (autoStart || skipNext) {
						selectLevel(0);
					} else {
						setMenu(5);
					}
					autoStart = skipNext = false;
					break;
				case 1:
					setMenu(7);
					break;
				case 2:
					setMenu(8);
					break;
				case 3:
					setMenu(9);
					break;
				// Without extras the list has five entries, so index 4 is the last one and falls
				// through to exit.
				case 4:
				if (hasExtras) {
					setMenu(18);
				break;
				}
				case 5:
					GameSettings.game.exit();
				break;
				default:
					break;
			}
		} else {
			lastSelect = moveSelection(keyCode, action);
		}
	}

	/**
	 * Moves selectedIndex through menuItems with wrap-around and returns the new index for callers
	 * to remember.
	 */
	public static int moveSelection(final int keyCode, final int action) {
		return selectedIndex = nextIndex(keyCode, action, selectedIndex, menuItems.length);
	}

	/**
	 * Up, left, 2 and 4 move back and down, right, 6 and 8 move forward, both wrapping; any other
	 * key leaves the index as it was. Example: length 5 and index 4 moving forward give 0.
	 */
	public static int nextIndex(final int keyCode, final int action, int index, final int length) {
		if (action != Canvas.UP && action != Canvas.LEFT && keyCode != Canvas.KEY_NUM4 && keyCode != Canvas.KEY_NUM2) {
			if (action == Canvas.DOWN || action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
				if (++index >= length) {
					index = 0;
				}
			}
		} else {
			if (--index < 0) {
				index = length - 1;
			}
		}
		return index;
	}

	/**
	 * Centres the whole list between topY and bottomY when it fits.
	 */
	private static void paintMenuList(final Graphics g) {
		final int area = bottomY - topY;
		final int rowHeight = menuItems[0].height + mainTextPad;
		int offset;
		if ((offset = area - menuItems.length * rowHeight >> 1) >= 0) {
			paintItems(g, menuItems, selectedIndex, screenWidth >> 1, topY + offset, 2, -1, 0, mainTextPad);
			return;
		}
		// not everything fits: show a scrolling window of at least four rows
		int rows;
		// Example: a 100-pixel area with 20-pixel rows and six entries does not fit, so five rows
		// are shown, starting where scrollToSelected keeps the selection near the middle.
		if ((rows = area / rowHeight) < 4) {
			rows = 4;
		}
		offset = area - rows * rowHeight >> 1;
		scrollToSelected(selectedIndex, rows);
		paintItems(g, menuItems, selectedIndex, screenWidth >> 1, topY + offset, 2, scrollStart, rows, mainTextPad);
		highlightMode = 2;
		paintFooter(g);
	}

	/**
	 * Paints len items starting at offs, placing each row by its own height plus pad, and a
	 * negative offs paints the whole array. The selected item is drawn with font 2 and the others
	 * with font 4, and each item's font is restored afterwards, so the shared labels keep their
	 * own font.
	 */
	public static void paintItems(final Graphics g, final TextRenderer[] items, final int selected, final int x, final int y, final int align, int offs,
			int len, final int pad) {
		if (offs < 0) {
			offs = 0;
			len = items.length;
		}

		for (int i = 0, limit = len + offs; offs < items.length && offs < limit; offs++, i++) {
			final TextRenderer label;
			final int font = (label = items[offs]).fontIndex;
			label.fontIndex = offs == selected ? 2 : 4;
			label.paint(g, x, y + (label.height + pad) * i, align);
			label.fontIndex = font;
		}
	}

	/**
	 * Only marks the choice; updateLanguageList applies it on the next update.
	 */
	private static void handleLanguageListKey(final int keyCode, final int action) {
		if (keyCode != GameSettings.leftSoftKey && keyCode != Canvas.KEY_NUM5 && keyCode != Canvas.KEY_STAR && action != Canvas.FIRE) {
			moveSelection(keyCode, action);
			return;
		}
		pressedSelect = true;
	}

	/**
	 * Draws maxLevelsToShow rows from levelScroll, each in three columns with the selected row in
	 * font 2, then the title and the totals line, all centred between topY and bottomY;
	 * levelScroll plus maxLevelsToShow must stay within the 30 rows.
	 */
	private static void paintLevelList(final Graphics g) {
		final int total = levelRows[0][0].height * (maxLevelsToShow + 1) + titleItem.height + (titleItem.height >> 2);
		int y = topY + bottomY - total >> 1;
		for (int i = 0; i < maxLevelsToShow; i++) {
			final TextRenderer[] item = levelRows[GameSettings.levelScroll + i];
			final int font = GameSettings.levelScroll + i == selectedIndex ? 2 : 4;
			final int saved = item[0].fontIndex;
			item[0].fontIndex = font;
			item[0].paint(g, colLeft, y, 0);
			item[0].fontIndex = saved;
			item[1].fontIndex = font;
			item[1].paint(g, colMid, y, 0);
			item[1].fontIndex = saved;
			item[2].fontIndex = font;
			item[2].paint(g, colRight, y, 4);
			item[2].fontIndex = saved;
			y += item[0].height;
		}

		titleItem.paint(g, screenWidth >> 1, y += titleItem.height >> 2, 2);

		footerItems[0].paint(g, colLeft, y = y + titleItem.height, 0);
		footerItems[1].paint(g, colMid, y, 0);
		footerItems[2].paint(g, colRight, y, 4);

		paintFooter(g);
	}

	/**
	 * Left soft key, *, 5 or fire turns sound off, and right soft key or # turns it on; either
	 * choice moves on to the picture screen 3, and other keys do nothing.
	 */
	private static void handleSoundKey(final int keyCode, final int action) {
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_NUM5
				|| action == Canvas.FIRE) {
			GameSettings.soundOn = false;
			SoundToggle.enabled = false;
			setMenu(3);
		} else if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			GameSettings.soundOn = true;
			SoundToggle.enabled = true;
			setMenu(3);
		}
	}

	/**
	 * Builds the level list: one formatted row per level with its score and that score in tenths
	 * of a percent of its target, the selectable range from countSolved, a scroll position that
	 * keeps the current level visible, and a totals row from GameSettings. Example: score 57
	 * against target 126 gives 452, shown as 45.2%.
	 */
	private static void loadLevels() throws Throwable {
		setSubScreen(1);
		setItems(21, 6, 9, 5);

		GameSettings.saveProgress();

		int scoredPoints;

		final String[] levels1 = new String[30];

		for (int i = 0; i < 30; i++) {
			levels1[i] = formatLevelLine(i + 1, scoredPoints = GameSettings.getLevelScore(i), 1000 * scoredPoints
					/ GameSettings.getLevelTarget(i));
		}

		GameSettings.highestLevel = countSolved();
		// The window first ends at highestLevel, and the loop below pulls it up until the current
		// level is inside. Example: highestLevel 7 and 5 rows give levelScroll 3, and current
		// level 1 then brings it back to 1.
		GameSettings.levelScroll = GameSettings.highestLevel < maxLevelsToShow ? 0 : 1 + GameSettings.highestLevel - maxLevelsToShow;

		if (GameSettings.currentLevel > GameSettings.highestLevel - maxLevelsToShow + 1) {
			GameSettings.levelScroll = GameSettings.highestLevel - maxLevelsToShow + 1;
		}
		selectedIndex = GameSettings.currentLevel;

		while (GameSettings.levelScroll > selectedIndex) {
			GameSettings.levelScroll = GameSettings.levelScroll > 0 ? GameSettings.levelScroll - 1 : 0;
		}

		levelRows = new TextRenderer[levels1.length][3];
		for (int i = 0; i < levels1.length; i++) {
			// Each 12-character line is cut into the level number, the four-character score and
			// the six-character percentage.
			levelRows[i][0] = new TextRenderer(levels1[i].substring(0, 2), levelsTextPad, 4, false);
			levelRows[i][1] = new TextRenderer(levels1[i].substring(2, 6), levelsTextPad, 4, false);
			levelRows[i][2] = new TextRenderer(levels1[i].substring(6, 12), levelsTextPad, 4, false);
		}

		titleItem = GameConfig.labels[22];
		final String footer = formatLevelLine(GameSettings.levelsScored, GameSettings.totalScore, GameSettings.totalPerMille);
		footerItems = new TextRenderer[3];
		footerItems[0] = new TextRenderer(footer.substring(0, 2), 0, 4, false);
		footerItems[1] = new TextRenderer(footer.substring(2, 6), 0, 4, false);
		footerItems[2] = new TextRenderer(footer.substring(6, 12), 0, 4, false);
		computeColumns();
		setFooterArrows(selectedIndex, 0, GameSettings.highestLevel);
	}

	/**
	 * Counts levels with a positive score and adds maxLevelsToShow - 1, capped at 29, giving the
	 * last level index that may be selected. Example: 3 scored levels and 5 visible rows give 7.
	 */
	private static int countSolved() {
		int highest = 0;
		for (int i = 0; i < 30; i++) {
			if (GameSettings.getLevelScore(i) > 0) {
				highest++;
			}
		}
		if ((highest += (maxLevelsToShow - 1)) > 29) {
			highest = 29;
		}
		return highest;
	}

	/**
	 * Builds a 12-character line: a 2-digit level, a zero-padded 4-digit score or ----, and a
	 * 6-character percentage from a value in tenths of a percent, or ----% for 0. Example: (3, 57,
	 * 452) gives 030057 45.2%. The fixed cut points rely on the level having two digits and the
	 * score at most four.
	 */
	private static String formatLevelLine(final int levelNum, final int score, final int percentage) {
		String line = levelNum < 10 ? "0" + levelNum : Integer.toString(levelNum);
		line += score > 999 ? "" + score : score > 99 ? "0" + score : score > 9 ? "00" + score : score > 0 ? "000" + score : "----";
		final int i = percentage / 10;
		if (percentage == 0) {
			return line + " ----%";
		}
		line += i > 99 ? "" + i : i > 9 ? " " + i : i > 0 ? " 0" + i : " 00";
		return line + "." + percentage % 10 + "%";
	}

	/**
	 * Measures the three pieces of a blank line plus three spaces in the font of the level rows
	 * and centres that width: colLeft starts the number, colMid follows it after one space, and
	 * colRight is the right edge for the right-aligned percentage.
	 */
	private static void computeColumns() {
		final BitmapFont font = TextRenderer.fonts[levelRows[0][0].fontIndex];
		final String line = formatLevelLine(0, 0, 0);

		final int w1 = font.stringWidth(line.substring(0, 2));
		final int w2 = font.stringWidth(line.substring(2, 6));
		final int w3 = font.stringWidth(line.substring(6, 12));
		final int w4 = font.stringWidth(" ");

		final int totalWidth = w1 + w2 + w3 + w4 * 3;
		colLeft = screenWidth - totalWidth >> 1;
		colMid = colLeft + w1 + w4;
		colRight = colLeft + totalWidth;
	}

	/**
	 * Back keys move up but stop at row 0, scrolling the window up if needed; forward keys stop at
	 * highestLevel and scroll down when the selection passes the last visible row. Select starts
	 * the chosen level, right soft key or # returns to the main menu, and the footer arrows are
	 * refreshed after every key.
	 */
	private static void handleNavKey(final int keyCode, final int action) {
		if (action == Canvas.UP || action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM2) {
			selectedIndex = selectedIndex > 0 ? (selectedIndex + levelRows.length - 1) % levelRows.length : 0;
			if (GameSettings.levelScroll > selectedIndex) {
				GameSettings.levelScroll = GameSettings.levelScroll > 0 ? GameSettings.levelScroll - 1 : 0;
			}
		} else if (action == Canvas.DOWN || action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
			selectedIndex = selectedIndex == GameSettings.highestLevel ? GameSettings.highestLevel : selectedIndex + 1;
			if (GameSettings.levelScroll + maxLevelsToShow - 1 < selectedIndex) {
				if (selectedIndex > GameSettings.highestLevel) {
					selectedIndex--;
				} else {
					GameSettings.levelScroll++;
				}
			}
		} else if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == Canvas.KEY_STAR) {
			selectLevel(selectedIndex);
		} else if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			setMenu(4);
		}
		setFooterArrows(selectedIndex, 0, GameSettings.highestLevel);
	}

	private static void loadResult() throws Throwable {
		String opened = null;
		waitFlag = true;

		// A cleared level uses background 2 and checks whether the new score raised countSolved
		// above the stored highestLevel, which processResult set before saving the score; if so,
		// the opened level is shown 1-based. Example: two solved levels and five rows give
		// highestLevel 6, and clearing a third gives 7, so level 8 is announced.
		if (levelCleared = submenuKind == 3) {
			setSubScreen(2);
			final int highest = countSolved();
			final String dot = DebugFlags.enabled ? "." : "";
			opened = highest > GameSettings.highestLevel ? Integer.toString(highest + 1) + dot : "";
			openedLevel = highest > GameSettings.highestLevel ? highest + 1 : 0;
		} else {
			setSubScreen(3);
		}

		final String levelNumber = Integer.toString(GameSettings.currentLevel + 1);
		// The level total is split into a stage * 20 bonus and the remaining base points.
		final String points = Integer.toString(LevelScreen.points - LevelScreen.stage * 20);
		final String bonus = Integer.toString(LevelScreen.stage * 20);
		final String total = Integer.toString(LevelScreen.points);
		final String best = lastScore > 0 ? Integer.toString(lastScore) : "----";

		setItems(-1, 8, 20, 6);

		// The message must contain #, which is replaced by the 1-based level number; without it
		// substring throws and initMenu's catch leaves the rest of this screen unset.
		String msg = GameConfig.strings[levelCleared ? 11 : 12];
		final int index = msg.indexOf('#');
		msg = msg.substring(0, index) + levelNumber + msg.substring(index + 1);

		centerItem = new TextRenderer(msg, 0, 2, false);
		resetScrollBounds();

		retryTitle = GameConfig.labels[19];
		resultsTitle = GameConfig.labels[13];
		pointsLabel = GameConfig.labels[14];
		pointsValue = new TextRenderer(points, 10, 2, false);
		bonusLabel = GameConfig.labels[15];
		bonusValue = new TextRenderer(bonus, 10, 2, false);
		totalLabel = GameConfig.labels[16];
		totalValue = new TextRenderer(total, 10, 2, false);
		bestLabel = GameConfig.labels[17];
		bestValue = new TextRenderer(best, 10, 2, false);
		openedLabel = GameConfig.labels[18];

		if (opened != null) {
			openedValue = new TextRenderer(opened, 10, 2, false);
		}

		GameSettings.refreshScores();
	}

	/**
	 * Plays sound 5 after a cleared level or 6 otherwise, once per visit, because loadResult sets
	 * waitFlag.
	 */
	private static void updateResult() {
		if (waitFlag) {
			waitFlag = false;

			GameSettings.game.playSound(submenuKind == 3 ? 5 : 6);
		}
	}

	/**
	 * Lays out a title, four label and value rows and a closing line, with gaps of a sixth of a
	 * line after the title and after the rows, centred between topY and bottomY. Labels start and
	 * values end at the edges of the middle five eighths of the screen; for example, a 240-pixel
	 * width gives 45 and 195.
	 */
	private static void paintResult(final Graphics g) {
		final int lineHeight;
		final int halfHeight = ((lineHeight = resultsTitle.height) / 6);
		final int totalHeight = lineHeight * 6 + halfHeight * 2;
		int y = topY + bottomY - totalHeight >> 1;
		final int center = screenWidth * 5 >> 3;
		final int left = screenWidth - center >> 1;
		final int right = left + center;

		resultsTitle.paint(g, screenWidth >> 1, y, 2);

		y += lineHeight + halfHeight;
		pointsLabel.paint(g, left, y, 1);
		pointsValue.paint(g, right, y, 4);
		bonusLabel.paint(g, left, y += lineHeight, 1);
		bonusValue.paint(g, right, y, 4);
		totalLabel.paint(g, left, y += lineHeight, 1);
		totalValue.paint(g, right, y, 4);
		bestLabel.paint(g, left, y += lineHeight, 1);
		bestValue.paint(g, right, y, 4);

		y += lineHeight + halfHeight;
		// A cleared level shows the opened level, if any, centred with 10 pixels between value and
		// label; a failed level shows the retry line.
		if (levelCleared) {
			if (openedLevel > 0) {
				final int totalW = openedValue.maxWidth + openedLabel.maxWidth + 10;
				final int x = screenWidth - totalW >> 1;
				openedValue.paint(g, x, y, 1);
				openedLabel.paint(g, x + totalW, y, 4);
			}
		} else {
			retryTitle.paint(g, screenWidth >> 1, y, 2);
		}
	}

	/**
	 * Right soft key or # replays the same level, and any other key goes to the level list.
	 */
	private static void handleResultKey(final int keyCode) {
		if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			selectLevel(GameSettings.currentLevel);
		} else {
			setMenu(5);
		}
	}

	private static void loadHelpMenu() throws Throwable {
		setSubScreen(1);
		setItems(7, 6, 35, 7);
		selectedIndex = helpIndex;
		menuItems = new TextRenderer[] { GameConfig.labels[50], GameConfig.labels[51], GameConfig.labels[52],
				GameConfig.labels[53] };
	}

	/**
	 * Shared setup for scrolling text screens: background frame 1, the three labels, scroll
	 * position 0 and the footer arrows in their starting mode 1, with textId naming the label
	 * shown in the panel.
	 */
	private static void loadSubScreen(final int center, final int top, final int bottom, final int frame, final int textId) throws Throwable {
		setSubScreen(1);
		setItems(center, top, bottom, frame);
		scrollPos = 0;
		setFooterArrows(0, 0, 10);
		previewItem = GameConfig.labels[textId];
	}

	/**
	 * Select opens help pages 13 to 16 according to the selected entry and marks the help menu as
	 * their return target.
	 */
	private static void handleHelpKey(final int keyCode, final int action) {
		if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			setMenu(4);
			return;
		}
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
			returnTarget = 7;
			setMenu(13 + selectedIndex);
			return;
		}
		helpIndex = moveSelection(keyCode, action);
	}

	/**
	 * Scrolls the panel by one page of rowCount lines and keeps the new offset.
	 */
	private static void scrollText(final int keyCode, final int action) {
		scrollPos = scrollBy(keyCode, action, previewItem, rowCount, scrollPos);
	}

	// pages the text up or down by the given number of lines
	public static int scrollBy(final int keyCode, final int action, final TextRenderer item, final int lines, int pos) {
		final int page = lines * (item.getLineHeight() + item.spacing);
		if (item.height > page) {
			final int maxPos = item.height - page;
			if (action == Canvas.RIGHT || action == Canvas.DOWN || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
				// Example: 5 lines of height 12 with spacing 2 make a 70-pixel page, and a
				// 200-pixel text gives maxPos 130, so moving down goes 0, 70, 130 and moving up
				// goes 130, 60, 0. Text no taller than a page never moves and leaves the arrows as
				// they were.
				pos = pos < maxPos - page ? pos + page : maxPos;
			} else if (action == Canvas.LEFT || action == Canvas.UP || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM2) {
				pos = pos > page ? pos - page : 0;
			}
			setFooterArrows(pos, 0, maxPos);
		}
		return pos;
	}

	/**
	 * Shows rowCount lines of previewItem, shifted up by scrollPos and clipped to a window centred
	 * between topY and bottomY; the arrows appear only when the text is taller than the window.
	 */
	private static void paintTextPanel(final Graphics g) {
		final int line = previewItem.getLineHeight() + previewItem.spacing;
		final int height = rowCount * line;
		final int y = topY + bottomY - height >> 1;
		g.setClip(0, y, screenWidth, height);
		previewItem.paint(g, screenWidth >> 1, y - scrollPos + previewItem.spacing, 130);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (previewItem.height > height) {
			paintFooter(g);
		}
	}

	private static void paintHelpMenu(final Graphics g) {
		final int menuItemsHeight = menuItems.length * (menuItems[0].height + otherTextPad);
		final int y = topY + bottomY - menuItemsHeight >> 1;
		paintItems(g, menuItems, selectedIndex, screenWidth >> 1, y, 2, -1, 0, otherTextPad);
	}

	/**
	 * From the help menu the back label sits at the bottom; otherwise label 8 sits at the top as
	 * the way on.
	 */
	private static void loadRules() throws Throwable {
		loadSubScreen(54, returnTarget == 7 ? -1 : 8, returnTarget == 7 ? 35 : -1, 13, 10);
		previewItem.setSpacing(rulesPad);
	}

	/**
	 * The closing key depends on returnTarget: right soft key or # when the text was reached from
	 * the help menu, and left soft key, *, 5 or fire otherwise; every other key scrolls.
	 */
	private static void handleSubmenu(final int keyCode, final int action) {
		if (returnTarget == 7 && (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND)
				|| returnTarget != 7 && (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_STAR
						|| keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE)) {
			setMenu(returnTarget);
			return;
		}
		scrollText(keyCode, action);
	}

	private static void loadScoringHelp() throws Throwable {
		loadSubScreen(55, -1, 35, 14, 47);
		previewItem.setSpacing(rulesPad);
	}

	private static void loadLevelsHelp() throws Throwable {
		loadSubScreen(56, -1, 35, 15, 48);
		previewItem.setSpacing(rulesPad);
	}

	private static void loadControlsHelp() throws Throwable {
		loadSubScreen(57, -1, 35, 16, 49);
		previewItem.setSpacing(rulesPad);
	}

	/**
	 * Creates the level screen on background frame 5 and starts in the intro phase.
	 */
	private static void loadGame() throws Throwable {
		setSubScreen(5);
		setItems(-1, 26, 85, 0);
		levelScreen = new LevelScreen();
		LevelScreen.canvas = instance;
		subPhase = 2;
	}

	// collects direction and action bits for the running level
	private static void handleGameKey(final int keyCode, final int action) {
		// Keys count only during play, and the keypad corners set two directions at once; for
		// example, 1 sets up and left. The left soft key counts only when no other bit is pending,
		// and the right soft key is ignored while LevelScreen.state is 4.
		if (subPhase == 3) {
			if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM7) {
				keyFlags |= 8;
			}
			if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9) {
				keyFlags |= 4;
			}
			if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
				keyFlags |= 1;
			}
			if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9) {
				keyFlags |= 2;
			}
			if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				keyFlags |= 0x10;
			}
			if ((keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_STAR) && keyFlags == 0) {
				keyFlags |= 0x20;
			}
			if ((keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) && LevelScreen.state != 4) {
				keyFlags |= 0x40;
			}
		}
	}

	private static void paintGame(final Graphics g) {
		switch (subPhase) {
			case 2:
			LevelScreen.paintIntro(g);
			break;
			case 3:
			levelScreen.paint(g);
			paintTopBottom(g);
			break;
			case 4:
			LevelScreen.paintOutro(g);
			break;
		}
	}

	/**
	 * Moves from intro to play once LevelScreen reports the intro done, and runs processResult
	 * once the outro is done. During play, the collected flags go to the message handler while a
	 * message is shown, otherwise to the tutorial handler on level 0 or the normal handler, and
	 * the level advances only if no message is showing afterwards.
	 */
	private static void updateGame() throws Throwable {
		switch (subPhase) {
			case 2:
				if (LevelScreen.introDone()) {
					subPhase++;
				}
				break;
			case 3: {
				final int flags = keyFlags;
				if (LevelScreen.messageShown) {
					LevelScreen.handleMessageKey(flags);
				} else {
					if (GameSettings.currentLevel == 0) {
						levelScreen.handleTutorialKey(flags);
					} else {
						LevelScreen.handleKey(flags);
					}
					if (!LevelScreen.messageShown) {
						levelScreen.update();
					}
				}
				// keep bits that arrived while this frame was handled
				if (flags == keyFlags) {
					keyFlags = 0;
				}
				break;
			}
			case 4:
				if (LevelScreen.outroDone()) {
					processResult();
				}
				break;
		}
	}

	/**
	 * Moves to the outro only when LevelScreen.state is 4, setting the state to -1 so repeated
	 * calls do nothing.
	 */
	public static void onLevelEnd() {
		if (LevelScreen.state == 4) {
			LevelScreen.state = -1;
			subPhase = 4;
		}
	}

	private static void selectLevel(final int level) {
		GameSettings.currentLevel = level;
		setMenu(12);
	}

	/**
	 * lastScore takes the stored score before the new one is saved. A cleared level records
	 * highestLevel from that old state, stores the new score only if it is higher, and saves. The
	 * next screen is the record screen when points exceed the level target, otherwise the rank
	 * screen when computeRank beats bestRank, otherwise the results.
	 */
	private static void processResult() {
		LevelScreen.finish();
		lastScore = GameSettings.getLevelScore(GameSettings.currentLevel);
		if (submenuKind == 3) {
			GameSettings.highestLevel = countSolved();
			if (LevelScreen.points > lastScore) {
				GameSettings.setLevelScore(GameSettings.currentLevel, LevelScreen.points);
			}
			GameSettings.saveProgress();
		}
		final int target = GameSettings.getLevelTarget(GameSettings.currentLevel);
		if (LevelScreen.points > target) {
			setMenu(17);
			return;
		}
		final int rank;
		if ((rank = computeRank()) > bestRank) {
			bestRank = rank;
			setMenu(19);
			return;
		}
		setMenu(6);
	}

	private static void loadIntro() throws Throwable {
		setSubScreen(7);
	}

	/**
	 * Runs on screen 0's update: it blocks for a second, loads fonts and applies the saved
	 * language, then asks for a language when several exist or goes straight to the sound
	 * question. If setLanguage throws, no switch is requested, so the next update repeats all of
	 * this.
	 */
	private static void startSplash() throws Throwable {
		GameSettings.loading = true;
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
		}
		TextRenderer.loadFonts();
		try {
			GameConfig.setLanguage(savedIndex);
			setMenu(GameConfig.multiLanguage ? 1 : 2);
		} catch (Throwable e) {
		}
	}

	/**
	 * Picks the cached background frame and restarts animTick; a negative id removes the
	 * background, which also skips paintMenuLayout and the tick overlay.
	 */
	private static void setSubScreen(final int frameId) {
		if (frameId >= 0) {
			currentFrame = Frame.cache[frameId];
			animTick = 0;
			return;
		}
		currentFrame = null;
	}

	/**
	 * Mode 2 strictly between low and high, 1 at low, and 0 otherwise, such as at or past high.
	 * Example: pos 0 with low 0 gives 1.
	 */
	private static void setFooterArrows(final int pos, final int low, final int high) {
		highlightMode = low < pos && pos < high ? 2 : pos == low ? 1 : 0;
	}

	/**
	 * Draws part highlightMode of frame 8 centred at the bottom, so frame 8 must be in the cache.
	 */
	public static void paintFooter(final Graphics g) {
		final Frame arrows = Frame.cache[8];
		arrows.draw(g, highlightMode, screenWidth - arrows.height >> 1, screenHeight - arrows.originY);
	}

	/**
	 * First-run language list without a background; menuHeight sums the label heights to centre
	 * the list on the full screen.
	 */
	private static void loadLanguageList() throws Throwable {
		setItems(-1, 6, -1, 1);
		selectedIndex = savedIndex;
		setSubScreen(-1);
		menuItems = new TextRenderer[] { GameConfig.labels[38], GameConfig.labels[41], GameConfig.labels[58],
				GameConfig.labels[39], GameConfig.labels[64], GameConfig.labels[40], GameConfig.labels[63],
				GameConfig.labels[59], GameConfig.labels[60] };
		menuHeight = 0;
		for (int i = 0; i < menuItems.length; i++) {
			menuHeight += menuItems[i].height;
		}
		highlightMode = 2;
	}

	/**
	 * Applies the language chosen on screen 1 and moves on to the sound question.
	 */
	private static void updateLanguageList() throws Throwable {
		if (pressedSelect) {
			savedIndex = selectedIndex;
			GameConfig.setLanguage(selectedIndex);
			setMenu(2);
		}
	}

	private static void paintLanguageList(final Graphics g) {
		paintItems(g, menuItems, selectedIndex, screenWidth >> 1, screenHeight - menuHeight >> 1, 2, -1, 0, otherTextPad);
		paintFooter(g);
	}

	private static void loadSoundOptions() {
		setItems(-1, 30, 31, 1);
		soundQuestion = GameConfig.labels[29];
		setSubScreen(-1);
	}

	private static void paintSoundQuestion(final Graphics g) {
		soundQuestion.paint(g, screenWidth / 2, screenHeight / 2, 18);
	}

	/**
	 * Shows background frame 0 with no labels while loadWait holds this screen.
	 */
	private static void loadPicture() throws Throwable {
		setSubScreen(0);
		setItems(-1, -1, -1, 0);
	}

	/**
	 * Screen 3's update: it blocks for two seconds on the picture, then shows the rules with the
	 * main menu as their target on the first run, or the main menu directly.
	 */
	private static void loadWait() {
		GameSettings.loading = true;
		try {
			Thread.sleep(2000L);
		} catch (Exception e) {
		}
		returnTarget = 4;
		setMenu(autoStart ? 13 : 4);
	}

	// closes the screen from both sides towards the middle
	private static void fadeIn() {
		GameSettings.loading = true;
		screenId = 22;
		transitionPos = screenWidth / 2;
		GameSettings.tickEnabled = false;
		// Each step forces a synchronous paint and waits until renderFrame clears painting before
		// narrowing further, and fastMode finishes in one step. Example: a 240-pixel width moves
		// in 8-pixel steps from 120, so 16 paints.
		while (transitionPos >= 0) {
			GameSettings.paintIdle = false;
			GameSettings.painting = true;
			instance.repaintNow();
			while (GameSettings.painting) {
				try {
					Thread.sleep(10L);
				} catch (Throwable e) {
				}
			}
			GameSettings.painting = false;
			GameSettings.paintIdle = true;
			if (!GameSettings.fastMode) {
				transitionPos -= screenWidth > 200 ? 8 : 4;
			} else {
				transitionPos = -1;
			}
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
			}
		}
	}

	// opens the screen from the middle towards both sides
	private static void fadeOut() {
		// Widens the uncovered middle while the new screen is painted under the fade, skipping the
		// repaint if one is already in progress; fastMode jumps from 0 straight to half the width,
		// so two paints.
		GameSettings.loading = true;
		screenId = 23;
		transitionPos = 0;
		GameSettings.tickEnabled = false;
		while (transitionPos <= screenWidth / 2) {
			GameSettings.paintIdle = false;
			if (!GameSettings.painting) {
				GameSettings.painting = true;
				instance.repaintNow();
				while (GameSettings.painting) {
					try {
						Thread.sleep(10L);
					} catch (Throwable e) {
					}
				}
				GameSettings.painting = false;
			}
			GameSettings.paintIdle = true;
			if (!GameSettings.fastMode) {
				transitionPos += screenWidth > 200 ? 8 : 4;
			} else {
				transitionPos += screenWidth / 2;
			}
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws screenWidth / 2 - transitionPos black lines from each side, on even x from the left
	 * and mirrored odd x from the right, so transitionPos 0 covers the screen and half the width
	 * draws nothing. Example: width 240 and transitionPos 100 give lines at x 0 to 38 and 201 to
	 * 239.
	 */
	private static void paintFade(final Graphics g) {
		g.setColor(0);
		int column = screenWidth / 2 - transitionPos;
		while (--column >= 0) {
			int x;
			g.drawLine(x = column << 1, 0, x, screenHeight);
			g.drawLine(x = screenWidth - 1 - x, 0, x, screenHeight);
		}
	}

	private static void loadAbout() throws Throwable {
		loadSubScreen(34, -1, 35, 9, 36);
	}

	/**
	 * Right soft key or # returns to the main menu, and any other key scrolls the text.
	 */
	private static void handleAboutKey(final int keyCode, final int action) {
		if (keyCode != GameSettings.rightSoftKey && keyCode != Canvas.KEY_POUND) {
			scrollText(keyCode, action);
			return;
		}
		setMenu(4);
	}

	/**
	 * Two or three entries, with the language entry only when several languages exist; the sound
	 * entry's label is replaced on each paint.
	 */
	private static void loadSettings() throws Throwable {
		setSubScreen(1);
		setItems(42, 6, 35, 8);
		selectedIndex = settingsIndex;
		menuItems = new TextRenderer[GameConfig.multiLanguage ? 3 : 2];
		int count = 0;
		if (GameConfig.multiLanguage) {
			menuItems[count++] = GameConfig.labels[43];
		}
		menuItems[count++] = GameConfig.labels[4];
		menuItems[count] = GameConfig.labels[44];
	}

	/**
	 * Flips sound and keeps SoundToggle in step; enabling starts track 0 only when playNow is set,
	 * and disabling stops sound at once.
	 */
	public static void toggleSound(final boolean playNow) {
		final boolean enabled = !GameSettings.soundOn;
		GameSettings.soundOn = enabled;
		SoundToggle.enabled = enabled;
		if (enabled) {
			if (playNow) {
				GameSettings.game.playSound(0);
			}
		} else {
			GameSettings.game.stopSound();
		}
	}

	private static void handleSettingsKey(final int keyCode, final int action) {
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_STAR || action == Canvas.FIRE) {
			// without a language entry the list starts at the sound entry
			switch (selectedIndex + (GameConfig.multiLanguage ? 0 : 1)) {
				case 0:
					setMenu(10);
					break;
				case 1:
					toggleSound(true);
					break;
				case 2:
					setMenu(11);
					break;
			}
			return;
		}
		if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			setMenu(4);
			return;
		}
		settingsIndex = moveSelection(keyCode, action);
	}

	/**
	 * Swaps in the on or off label for the sound entry each frame, so it follows toggleSound.
	 */
	private static void paintSettings(final Graphics g) {
		menuItems[GameConfig.multiLanguage ? 1 : 0] = GameConfig.labels[GameSettings.soundOn ? 3 : 4];
		final int menuItemsHeight = menuItems.length * (menuItems[0].height + otherTextPad);
		final int y = topY + bottomY - menuItemsHeight >> 1;
		paintItems(g, menuItems, selectedIndex, screenWidth >> 1, y, 2, -1, 0, otherTextPad);
	}

	/**
	 * Settings language list on background frame 1, starting at the saved language with a window
	 * of visibleItems rows around it.
	 */
	private static void loadLanguage() throws Throwable {
		setSubScreen(1);
		setItems(37, 6, 35, 10);
		menuItems = new TextRenderer[] { GameConfig.labels[38], GameConfig.labels[41], GameConfig.labels[58],
				GameConfig.labels[39], GameConfig.labels[64], GameConfig.labels[40], GameConfig.labels[63],
				GameConfig.labels[59], GameConfig.labels[60] };
		pressedSelect = false;
		scrollToSelected(selectedIndex = savedIndex, visibleItems);
	}

	/**
	 * Chooses the first of count visible rows so the selection sits near the middle, clamped to
	 * the end and then to 0. Example: nine items, five rows and selection 7 give 4, and selection
	 * 1 gives 0.
	 */
	private static void scrollToSelected(final int selIndex, final int count) {
		int s = selIndex - count / 2;
		if (selIndex + count - count / 2 >= menuItems.length) {
			s = menuItems.length - count;
		}
		if (s < 0) {
			s = 0;
		}
		scrollStart = s;
	}

	/**
	 * Applies the chosen language and returns to the settings screen.
	 */
	private static void updateLanguage() throws Throwable {
		if (pressedSelect) {
			savedIndex = selectedIndex;
			GameConfig.setLanguage(selectedIndex);
			setMenu(8);
		}
	}

	/**
	 * Select marks the choice for updateLanguage, back returns to settings without change, and
	 * other keys move and rescroll the window.
	 */
	private static void handleLanguageKey(final int keyCode, final int action) {
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_STAR || action == Canvas.FIRE) {
			pressedSelect = true;
		} else if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			setMenu(8);
		} else {
			selectedIndex = nextIndex(keyCode, action, selectedIndex, menuItems.length);
			scrollToSelected(selectedIndex, visibleItems);
		}
	}

	/**
	 * Paints only the visible window and always shows the middle arrows mode.
	 */
	private static void paintLanguage(final Graphics g) {
		final int height = visibleItems * (menuItems[0].height + otherTextPad);
		final int y = topY + bottomY - height >> 1;
		paintItems(g, menuItems, selectedIndex, screenWidth >> 1, y, 2, scrollStart, visibleItems, otherTextPad);
		highlightMode = 2;
		paintFooter(g);
	}

	/**
	 * Reset confirmation with a question text and two entries; setSubScreen is not called, so the
	 * background frame stays as it was.
	 */
	private static void loadReset() {
		setItems(45, 6, 35, 11);
		previewItem = GameConfig.labels[46];
		selectedIndex = resetIndex;
		menuItems = new TextRenderer[] { GameConfig.labels[30], GameConfig.labels[31] };
	}

	/**
	 * Only the second entry confirms: progress is wiped and the rules screen follows with the main
	 * menu as its target. The first entry and the back keys return to settings.
	 */
	private static void handleResetKey(final int keyCode, final int action) {
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_STAR || action == Canvas.FIRE) {
			if (selectedIndex == 1) {
				resetProgress();
				returnTarget = 4;
				setMenu(13);
				return;
			}
			setMenu(8);
			return;
		}
		if (keyCode == GameSettings.rightSoftKey || keyCode == Canvas.KEY_POUND) {
			setMenu(8);
			return;
		}
		resetIndex = moveSelection(keyCode, action);
	}

	/**
	 * Stacks the question text, a one-line gap and the two entries, centred between topY and
	 * bottomY.
	 */
	private static void paintReset(final Graphics g) {
		final int total = previewItem.height + previewItem.getLineHeight() + menuItems.length * (menuItems[0].height + otherTextPad);
		final int y = topY + bottomY - total >> 1;
		final int x = screenWidth >> 1;
		previewItem.paint(g, x, y, 130);
		final int listY = y + (previewItem.height + previewItem.getLineHeight());
		paintItems(g, menuItems, selectedIndex, x, listY, 2, -1, 0, otherTextPad);
	}

	/**
	 * Zeroes every stored level score, returns to level 0, clears the best rank so a rank can be
	 * shown again, and sets skipNext before saving.
	 */
	private static void resetProgress() {
		for (int i = 0; i < GameSettings.levelScores.length; i++) {
			GameSettings.levelScores[i] = 0;
		}
		GameSettings.levelScroll = 0;
		GameSettings.currentLevel = 0;
		bestRank = 0;
		skipNext = true;
		GameSettings.saveProgress();
	}

	/**
	 * Record screen shown when the points beat the level target; progress is saved on entry and
	 * updateRecord plays its sound once.
	 */
	private static void loadRecord() throws Throwable {
		setSubScreen(1);
		setItems(61, 8, -1, 17);
		waitFlag = true;
		GameSettings.saveProgress();
		previewItem = GameConfig.labels[62];
	}

	private static void updateRecord() {
		if (waitFlag) {
			waitFlag = false;
			GameSettings.game.playSound(5);
		}
	}

	/**
	 * Only the select keys leave: to the rank screen if computeRank beats bestRank, otherwise to
	 * the results.
	 */
	private static void handleRecordKey(final int keyCode, final int action) {
		if (keyCode == GameSettings.leftSoftKey || keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == Canvas.KEY_STAR) {
			final int rank;
			if ((rank = computeRank()) > bestRank) {
				bestRank = rank;
				setMenu(19);
				return;
			}
			setMenu(6);
		}
	}

	private static void paintRecord(final Graphics g) {
		final int y = topY + bottomY - previewItem.height >> 1;
		previewItem.paint(g, screenWidth >> 1, y, 130);
	}

	/**
	 * The text label is chosen by offset 69 plus bestRank, which processResult or handleRecordKey
	 * has just raised.
	 */
	private static void loadRank() throws Throwable {
		setSubScreen(1);
		setItems(69, 8, -1, 19);
		waitFlag = true;
		GameSettings.saveProgress();
		previewItem = GameConfig.labels[69 + bestRank];
	}

	// 0: not all levels played, 1: some level below its target, 2: all targets met, 3: total of at least 6310
	private static int computeRank() {
		// Returns 0 while fewer levels are scored than the level count, before reading any scores.
		// Example: every level at or above its target with a total of 6000 gives 2.
		final int count = GameSettings.levelData.length / GameSettings.LEVEL_SIZE;
		if (GameSettings.levelsScored < count) {
			return 0;
		}
		int total = 0;
		for (int i = 0; i < count; i++) {
			final int score = GameSettings.getLevelScore(i);
			final int target = GameSettings.getLevelTarget(i);
			total += score;
			if (score < target) {
				return 1;
			}
		}
		if (total < 6310) {
			return 2;
		}
		return 3;
	}

	/**
	 * Plays sound 5 once, on the first tick after loadRank set waitFlag.
	 */
	private static void updateRank() {
		if (waitFlag) {
			waitFlag = false;
			GameSettings.game.playSound(5);
		}
	}

	/**
	 * Select keys go on to the results, and other keys scroll the rank text.
	 */
	private static void handleRankKey(final int keyCode, final int action) {
		if (keyCode != GameSettings.leftSoftKey && keyCode != Canvas.KEY_NUM5 && action != Canvas.FIRE && keyCode != Canvas.KEY_STAR) {
			scrollText(keyCode, action);
			return;
		}
		setMenu(6);
	}

	/**
	 * Link screen text with two choice labels; pressedSelect is cleared so updateLink waits for a
	 * new request.
	 */
	private static void loadLinkScreen() throws Throwable {
		loadSubScreen(66, 30, 31, 18, 67);
		pressedSelect = false;
	}

	/**
	 * Left soft key, *, 5 or fire goes back to the main menu, right soft key or # asks updateLink
	 * to open the link, and other keys scroll.
	 */
	private static void handleLinkKey(final int keyCode, final int action) {
		if (keyCode != GameSettings.leftSoftKey && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_NUM5 && action != Canvas.FIRE) {
			if (keyCode != GameSettings.rightSoftKey && keyCode != Canvas.KEY_POUND) {
				scrollText(keyCode, action);
				return;
			}
			pressedSelect = true;
			return;
		}
		setMenu(4);
	}

	/**
	 * Opens the address held in string 68 and exits when openUrl returns true, printing any error;
	 * either way, a switch to the main menu is requested.
	 */
	private static void updateLink() {
		if (pressedSelect) {
			try {
				final String url = GameConfig.strings[68];
				if (MainCanvas.openUrl(url)) {
					GameSettings.game.exit();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			setMenu(4);
		}
	}

	private static void loadUrl() throws Throwable {
		loadSubScreen(34, 65, -1, 20, 36);
		pressedSelect = false;
	}

	/**
	 * Any select or back key opens string 68 and exits right after, whatever openUrl returns;
	 * other keys scroll.
	 */
	private static void handleUrlKey(final int keyCode, final int action) {
		if (keyCode != GameSettings.leftSoftKey && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_NUM5 && action != Canvas.FIRE
				&& keyCode != GameSettings.rightSoftKey && keyCode != Canvas.KEY_POUND) {
			scrollText(keyCode, action);
			return;
		}
		try {
			final String url = GameConfig.strings[68];
			MainCanvas.openUrl(url);
			GameSettings.game.exit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The soft-key labels depend on hasNetwork, with no bottom label when it is false.
	 */
	private static void loadSubmit() throws Throwable {
		loadSubScreen(88, hasNetwork ? 90 : 92, hasNetwork ? 91 : -1, 21, 89);
		pressedSelect = false;
	}

	/**
	 * Select sends the configured text message when hasNetwork is set and then moves on; right
	 * soft key or # moves on only when hasNetwork and networkReady are both set. Moving on goes
	 * through updateSubmit to screen 20.
	 */
	private static void handleSubmitKey(final int keyCode, final int action) {
		if (keyCode != GameSettings.leftSoftKey && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_NUM5 && action != Canvas.FIRE) {
			if (keyCode != GameSettings.rightSoftKey && keyCode != Canvas.KEY_POUND) {
				scrollText(keyCode, action);
			} else if (hasNetwork && networkReady) {
				pressedSelect = true;
			}
			return;
		}
		if (hasNetwork) {
			SmsSender.send(smsNumber, smsText);
		}
		pressedSelect = true;
	}

	private static void updateSubmit() {
		if (pressedSelect) {
			setMenu(20);
		}
	}

	/**
	 * Draws horizontal lines two pixels apart across the overlay, starting step pixels below
	 * lineTop - 1 and stopping 6 above lineBottom, then two shorter lines inset 4 and 12 pixels at
	 * each end; nothing is drawn in fastMode or when the pattern gives 0.
	 */
	private static void paintTicks(final Graphics g, final int tick) {
		final byte step;
		if (!GameSettings.fastMode && tick >= 0 && tick < tickPattern.length && (step = tickPattern[tick]) != 0) {
			g.setColor(2244688);
			int y;
			for (y = step + (lineTop - 1); y < lineBottom - 6; y += 2) {
				g.drawLine(lineLeft, y, lineRight, y);
			}
			g.drawLine(lineLeft + 4, y, lineRight - 4, y);
			final int x = lineLeft + 12;
			y += 2;
			g.drawLine(x, y, lineRight - 12, y);
		}
	}

	/**
	 * Starts from GameConfig.checksum() and negates it when the application property named by
	 * GameConfig.propertyKey equals the text GameConfig.encode builds from name and seed; the
	 * later puts on the same key overwrite earlier ones. When only the alternative property
	 * matches, the negated checksum is stored but the returned value stays positive. A missing
	 * property makes getAppProperty return null, and the resulting exception is swallowed,
	 * returning the value as it stood.
	 */
	public static int checkAppProperty(final MIDlet midlet, final Hashtable hashtable, final String name, final int seed) {
		int value = GameConfig.checksum();
		try {
			final String key = new String(GameConfig.propertyKey);
			final String appProperty = midlet.getAppProperty(key);
			final String expected = new String(GameConfig.encode(name, seed, false));
			if (!appProperty.equals(expected)) {
				final String altProperty;
				if ((altProperty = midlet.getAppProperty(new String(GameConfig.altPropertyKey))).equals(expected)) {
					hashtable.put(key, "" + -value);
				}
			} else {
				value = -value;
				hashtable.put(key, "" + value);
				final String version;
				if ((version = midlet.getAppProperty(new String(GameConfig.versionKey))).equals("1.1")) {
					hashtable.put(key, "1.1");
				} else {
					hashtable.put(key, "1.0");
				}
				final String profile;
				if ((profile = midlet.getAppProperty(new String(GameConfig.profileKey))).equals("1.0")) {
					hashtable.put(key, "1.0");
				} else {
					hashtable.put(key, "2.0");
				}
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Stops sound unless noStopSound is set and marks the app hidden; during a level it feeds in a
	 * right soft key press, which during play sets the 0x40 flag unless LevelScreen.state is 4.
	 */
	public final void hideNotify() {
		if (!GameSettings.noStopSound) {
			GameSettings.game.stopSound();
		}
		GameSettings.hidden = true;
		if (screenId == 12) {
			handleGameKey(GameSettings.rightSoftKey, 0);
		}
	}

	/**
	 * Drops the cached Graphics so the next renderFrame starts over with its blank first paint,
	 * and on the screens that keep the menu music asks for it to resume.
	 */
	public final void showNotify() {
		super.cachedGraphics = null;
		if (screenId == 4 || screenId == 5 || screenId == 7 || screenId == 13 || screenId == 14 || screenId == 15
				|| screenId == 16 || screenId == 8 || screenId == 10 || screenId == 11 || screenId == 9
				|| screenId == 18 || screenId == 20 || screenId == 21) {
			GameSettings.resumeMusic = true;
		}
	}

	/**
	 * Touch input is not handled; these three handlers do nothing.
	 */
	public final void pointerPressed(final int x, final int y) {
	}

	public final void pointerReleased(final int x, final int y) {
	}

	public final void pointerDragged(final int x, final int y) {
	}
}
