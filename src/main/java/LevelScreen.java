/*
 * Runs one level of a tile-clearing puzzle, with all level state kept in static fields that
 * GameCanvas also reads and sets. restart copies the level's move count and board from
 * GameSettings.levelData, and key handlers then move the pointer and remove tile groups. update
 * checks after play whether the level is cleared or out of moves, and end marks it finished and
 * tells GameCanvas. paint, paintIntro and paintOutro draw the board, indicators and message boxes,
 * with the banners timed from bannerStart.
 */
import javax.microedition.lcdui.Graphics;

// the level: a 6 x 6 board of coloured tiles; fire removes the group under 
// the pointer when two or more tiles of one colour join up, down, left or right
public final class LevelScreen {
  
  /**
   * the board is SIZE by SIZE, and cell (x, y) is stored at index y * SIZE + x
   */
  private static final int SIZE = 6;
  // colours of the tiles 1-5 (0 is an empty cell)
  private static final int[] COLORS = 
	{ 0, 0xe04040, 0x40c040, 0x4070f0, 0xf0d030, 0xc050e0 };
  // how long the intro and the outro stay (ms)
  private static final int BANNER_TIME = 1500;
  
  public static GameCanvas canvas;
  public static int points;
  // moves left at the end of a cleared level
  public static int stage;
  // 0 playing, 4 ended (GameCanvas then sets -1)
  public static int state;
  public static boolean messageShown;
  
  public static int panelX,
	panelY,
	panelWidth;
  public static int messageHeight,
	messageFillColor,
	messageBorder,
	arrowImageFrame,
	targetColor;
  
  /**
   * null after finish; paintBoard then draws nothing
   */
  private static byte[] board;
  private static int moves;
  private static int pointerX,
	pointerY;
  private static int message;
  // tutorial messages shown so far: bit 1, 2, 4 for strings 73, 74, 75
  private static int tutorialShown;
  /**
   * one time stamp serves both banners: the constructor sets it for the intro, end resets it for
   * the outro
   */
  private static int bannerStart;
  private static TextRenderer banner;
  
  public LevelScreen() {
	restart();
	tutorialShown = 0;
	banner = null;
	bannerStart = GameSettings.now;
  }
  
  /**
   * a level record starts at currentLevel * LEVEL_SIZE, holds the move count at offset 0 and the
   * board from offset 3; tutorialShown and the banner are kept across a restart
   */
  private static void restart() {
	int at = GameSettings.currentLevel * GameSettings.LEVEL_SIZE;
	moves = GameSettings.levelData[at];
	board = new byte[SIZE * SIZE];
	System.arraycopy(GameSettings.levelData, at + 3, board, 0, board.length);
	points = stage = state = 0;
	pointerX = pointerY = 0;
	messageShown = false;
  }
  
  /**
   * true once more than BANNER_TIME ms have passed since bannerStart, the same test as outroDone
   */
  public static boolean introDone() {
	return GameSettings.now - bannerStart > BANNER_TIME;
  }
  
  public static boolean outroDone() {
	return GameSettings.now - bannerStart > BANNER_TIME;
  }
  
  public static void finish() {
	board = null;
  }
  
  private static void showMessage(int textId) {
	message = textId;
	messageShown = true;
  }
  
  /**
   * state 4 makes update return early, and the new stamp starts the outro timer
   */
  private static void end() {
	state = 4;
	bannerStart = GameSettings.now;
	GameCanvas.onLevelEnd();
  }
  
  // flags: 1 up, 2 down, 4 right, 8 left, 0x10 fire, 0x20 left soft, 0x40 right soft
  public static void handleKey(int flags) {
	// the soft keys are checked before movement, so they never also move the pointer or remove a
	// group
	if ((flags & 0x40) != 0) {
	  showMessage(28);
	  return;
	}
	if ((flags & 0x20) != 0) {
	  restart();
	  return;
	}
	// right adds 1 and left subtracts 1, so pressing both (flags 0x0C) leaves the pointer in
	// place; clamp keeps it within 0 to 5
	pointerX = clamp(pointerX + ((flags & 4) >> 2) - ((flags & 8) >> 3));
	pointerY = clamp(pointerY + ((flags & 2) >> 1) - (flags & 1));
	if ((flags & 0x10) != 0)
	  removeGroup();
  }
  
  public void handleTutorialKey(int flags) {
	if (tutorialShown == 0) {
	  tutorialShown = 1;
	  showMessage(73);
	  return;
	}
	// pointer and moves are saved before handleKey so a change can be seen afterwards: a moved
	// pointer shows 74 once, a removed group (moves lower) shows 75 once
	int pointer = pointerX + pointerY * SIZE;
	int movesLeft = moves;
	handleKey(flags);
	// a message opened by handleKey (the right soft key) takes precedence over the tutorial
	if (messageShown)
	  return;
	if (((tutorialShown & 2) == 0) && (pointer != pointerX + pointerY * SIZE)) {
	  tutorialShown |= 2;
	  showMessage(74);
	} else if (((tutorialShown & 4) == 0) && (moves < movesLeft)) {
	  tutorialShown |= 4;
	  showMessage(75);
	}
  }
  
  public static void handleMessageKey(int flags) {
	// other messages close on fire or either soft key; message 28 ends the level as failed on fire
	// or the left soft key, and the right soft key only closes it
	if (message != 28) {
	  if ((flags & 0x70) != 0)
		messageShown = false;
	} else if ((flags & 0x30) != 0) {
	  // leaving the level fails it
	  messageShown = false;
	  GameCanvas.submenuKind = 0;
	  end();
	} else if ((flags & 0x40) != 0) {
	  messageShown = false;
	}
  }
  
  public void update() {
	if (state != 0)
	  return;
	// the no-group test comes first, so a last move that leaves no group counts as cleared; 4
	// moves left adds 4 * 20 = 80 points
	if (!hasGroup()) {
	  GameCanvas.submenuKind = 3;
	  stage = moves;
	  points += stage * 20;
	  end();
	} else if (moves == 0) {
	  GameCanvas.submenuKind = 0;
	  end();
	}
  }
  
  private static int clamp(int cell) {
	return (cell < 0) ? 0 : (cell >= SIZE) ? SIZE - 1 : cell;
  }
  
  private static void removeGroup() {
	boolean[] group = new boolean[SIZE * SIZE];
	int count = findGroup(group);
	if (count < 2)
	  return;
	// a group of 5 scores 5 * 4 = 20; a single tile or an empty cell costs no move
	points += count * (count - 1);
	moves--;
	// the tiles above fall into the emptied cells
	for (int x = 0; x < SIZE; x++) {
	  // to is the next row to fill from the bottom; y runs upward and each kept tile is copied
	  // down, so a column keeping rows 2 and 4 ends with them in rows 4 and 5
	  int to = SIZE;
	  for (int y = SIZE; --y >= 0;) {
		int at = y * SIZE + x;
		if (!group[at] && (board[at] != 0))
		  board[--to * SIZE + x] = board[at];
	  }
	  // every row above the last kept tile is emptied
	  while (--to >= 0)
		board[to * SIZE + x] = 0;
	}
  }
  
  // marks the group under the pointer, returns its size
  private static int findGroup(boolean[] group) {
	int tile = board[pointerY * SIZE + pointerX];
	return (tile == 0) ? 0 : mark(pointerX, pointerY, tile, group);
  }
  
  /**
   * group both collects the tiles and stops a cell from being counted twice
   */
  private static int mark(int x, int y, int tile, boolean[] group) {
	if ((x < 0) || (y < 0) || (x >= SIZE) || (y >= SIZE))
	  return 0;
	int at = y * SIZE + x;
	if (group[at] || (board[at] != tile))
	  return 0;
	group[at] = true;
	return 1 + mark(x - 1, y, tile, group) + mark(x + 1, y, tile, group) +
	  mark(x, y - 1, tile, group) + mark(x, y + 1, tile, group);
  }
  
  // whether two joined tiles of one colour are left
  private static boolean hasGroup() {
	// only right and lower neighbours are compared, so each pair is found once; at % SIZE < SIZE -
	// 1 keeps the right neighbour from wrapping to the next row
	for (int at = 0; at < board.length; at++) {
	  int tile = board[at];
	  if ((tile != 0) && 
		(((at % SIZE < SIZE - 1) && (board[at + 1] == tile)) ||
		((at + SIZE < board.length) && (board[at + SIZE] == tile))))
	  {
		return true;
	  }
	}
	return false;
  }
  
  public void paint(Graphics g) {
	paintBoard(g);
	paintIndicator(g, 23, GameCanvas.gameIndicatorsLevelX, 
	  GameCanvas.gameIndicatorsLabelOffsetLevelX, GameSettings.currentLevel + 1);
	paintIndicator(g, 24, GameCanvas.gameIndicatorsScoreX, 
	  GameCanvas.gameIndicatorsLabelOffsetScoreX, points);
	paintIndicator(g, 25, GameCanvas.gameIndicatorsMovesX, 
	  GameCanvas.gameIndicatorsLabelOffsetMovesX, moves);
	if (messageShown)
	  paintBox(g, GameConfig.labels[message]);
  }
  
  private static void paintIndicator(Graphics g, int label, int x, 
	int labelOffsetX, int value) 
  {
	GameConfig.labels[label].paint(g, x + labelOffsetX, 
	  GameCanvas.gameIndicatorsY + GameCanvas.gameIndicatorsLabelOffsetY, 0);
	TextRenderer.fonts[2].drawString(g, "" + value, x, 
	  GameCanvas.gameIndicatorsY, 0);
  }
  
  private static void paintBoard(Graphics g) {
	if (board == null)
	  return;
	// the board starts under the indicators, and a cell is the smaller of the panel width and the
	// height left above fonts[4], divided by 6: width 120 and height 150 give cell 20
	int top = GameCanvas.gameIndicatorsY + TextRenderer.fonts[2].getHeight();
	int cell = Math.min(panelWidth, MainCanvas.screenHeight - top - 
	  TextRenderer.fonts[4].getHeight()) / SIZE;
	// centres the board across the panel
	int left = panelX + ((panelWidth - cell * SIZE) >> 1);
	for (int at = 0; at < board.length; at++) {
	  if (board[at] != 0) {
		g.setColor(COLORS[board[at]]);
		g.fillRect(left + at % SIZE * cell + 1, top + at / SIZE * cell + 1, 
		  cell - 2, cell - 2);
	  }
	}
	// the outline of the group under the pointer
	boolean[] group = new boolean[SIZE * SIZE];
	if (findGroup(group) > 1) {
	  g.setColor(targetColor);
	  for (int at = 0; at < group.length; at++) {
		if (group[at]) {
		  int x = left + at % SIZE * cell;
		  int y = top + at / SIZE * cell;
		  int last = cell - 1;
		  // an edge is drawn only where the neighbour is outside the group, so the lines trace the
		  // group's border
		  if ((at % SIZE == 0) || !group[at - 1])
			g.drawLine(x, y, x, y + last);
		  if ((at % SIZE == SIZE - 1) || !group[at + 1])
			g.drawLine(x + last, y, x + last, y + last);
		  if ((at < SIZE) || !group[at - SIZE])
			g.drawLine(x, y, x + last, y);
		  if ((at >= group.length - SIZE) || !group[at + SIZE])
			g.drawLine(x, y + last, x + last, y + last);
		}
	  }
	}
	// the arrow points at the middle of the pointer cell
	Frame.cache[arrowImageFrame].draw(g, 0, left + pointerX * cell + (cell >> 1),
	  top + pointerY * cell + (cell >> 1));
  }
  
  private static void paintBox(Graphics g, TextRenderer text) {
	g.setColor(messageFillColor);
	g.fillRect(panelX, panelY, panelWidth, messageHeight);
	g.setColor(messageBorder);
	g.drawRect(panelX, panelY, panelWidth - 1, messageHeight - 1);
	text.paint(g, panelX + (panelWidth >> 1), panelY + (messageHeight >> 1), 0x92);
  }
  
  public static void paintIntro(Graphics g) {
	// built once per LevelScreen; the title string must contain '#', which is replaced by the
	// level number counted from 1
	if (banner == null) {
	  String title = GameConfig.strings[27];
	  int index = title.indexOf('#');
	  banner = new TextRenderer(title.substring(0, index) + 
		(GameSettings.currentLevel + 1) + title.substring(index + 1), 0, 2, false);
	}
	paintBox(g, banner);
  }
  
  public static void paintOutro(Graphics g) {
	paintBoard(g);
	// label 86 when the level was cleared (submenuKind 3), otherwise 87
	paintBox(g, GameConfig.labels[(GameCanvas.submenuKind == 3) ? 86 : 87]);
  }
}
