/*
 * Keeps the game's global flags, its level data and its scores. loadLevels reads a fixed block of
 * 30 levels from /levels.dat. Scores live in levelScores and are saved as 30 ints in the
 * "progress" record store, which loadProgress reads back. refreshScores recomputes the count, the
 * sum and the per-mille figure after every load and save. readRecord and writeRecord keep each
 * store to a single record with id 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameSettings {
  
  // bytes of one level in /levels.dat: moves, target (2), 6 x 6 tiles
  public static final int LEVEL_SIZE = 39;

  public static MIDlet midlet;
  public static GameMidlet game;
  
  public static int now;
  public static int tickBase,
	tickDelay = 80,
	limit,
	sleepDelay,
	smType;
  public static String spText;
  
  public static int leftSoftKey = -6,
	rightSoftKey = -7,
	leftSoftKeyAlt,
	rightSoftKeyAlt;
  
  public static boolean alphaKeypad,
	customKeypad,
	phoneKeypad,
	fixedSoftButtons,
	landscape,
	wideScreen,
	showBoth,
	slowDrawing,
	fastMode,
	loading,
	painting,
	paintIdle,
	tickEnabled,
	zeroKeyToggle,
	soundOn,
	noStopSound,
	hidden,
	resumeMusic;
  
  public static byte[] levelData;
  public static int[] levelScores = new int[30];
  public static int currentLevel,
	highestLevel,
	levelScroll;
  // levels with a score, their sum, per mille of all targets
  public static int levelsScored,
	totalScore,
	totalPerMille;
  
  public static DataInputStream openResource(String path) throws IOException {
	InputStream in = GameSettings.class.getResourceAsStream(path);
	if (in == null)
	  throw new IOException("no resource " + path);
	return new DataInputStream(in);
  }
  
  public static void loadLevels() throws IOException {
	DataInputStream in = openResource("/levels.dat");
	// The size comes from levelScores.length (30 levels × 39 bytes), so a shorter file makes
	// readFully throw EOFException.
	levelData = new byte[levelScores.length * LEVEL_SIZE];
	in.readFully(levelData);
	in.close();
  }
  
  public static int getLevelScore(int level) {
	return levelScores[level];
  }
  
  public static void setLevelScore(int level, int score) {
	levelScores[level] = score;
  }
  
  public static int getLevelTarget(int level) {
	int at = level * LEVEL_SIZE;
	// Bytes 1 and 2 of a level hold the target as an unsigned big-endian number: 0x00 then 0x7b
	// gives 123.
	return ((levelData[at + 1] & 0xff) << 8) | (levelData[at + 2] & 0xff);
  }
  
  public static void refreshScores() {
	int targets = 0;
	levelsScored = totalScore = 0;
	for (int i = 0; i < levelScores.length; i++) {
	  if (levelScores[i] > 0)
		levelsScored++;
	  totalScore += levelScores[i];
	  targets += getLevelTarget(i);
	}
	// Integer division truncates: for instance, a total of 176 against targets summing to 4700
	// gives 37 per mille.
	totalPerMille = 1000 * totalScore / targets;
  }
  
  public static void saveProgress() {
	refreshScores();
	try {
	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  DataOutputStream out = new DataOutputStream(bytes);
	  for (int i = 0; i < levelScores.length; i++)
		out.writeInt(levelScores[i]);
	  // writeRecord swallows record store failures, so saveProgress never throws; the catch covers
	  // the stream writes.
	  writeRecord("progress", bytes.toByteArray());
	} catch (IOException ignore) { }
  }
  
  public static void loadProgress() throws IOException {
	byte[] saved = readRecord("progress");
	if (saved != null) {
	  DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
	  // A record shorter than 120 bytes makes readInt throw part way, after the earlier scores are
	  // already overwritten and before refreshScores runs.
	  for (int i = 0; i < levelScores.length; i++)
		levelScores[i] = in.readInt();
	}
	refreshScores();
  }
  
  // the first record of a record store, or null
  public static byte[] readRecord(String name) {
	try {
	  RecordStore store = RecordStore.openRecordStore(name, true);
	  // Passing true creates the store when it is missing, so on a first run the store is empty
	  // and null is returned; record ids start at 1.
	  byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
	  store.closeRecordStore();
	  return data;
	} catch (Exception ex) {
	  return null;
	}
  }
  
  public static void writeRecord(String name, byte[] data) {
	try {
	  RecordStore store = RecordStore.openRecordStore(name, true);
	  // Overwriting record 1 when it exists keeps the store at one record.
	  if (store.getNumRecords() > 0)
		store.setRecord(1, data, 0, data.length);
	  else
		store.addRecord(data, 0, data.length);
	  store.closeRecordStore();
	} catch (Exception ignore) { }
  }
}
