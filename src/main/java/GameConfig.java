/*
 * Holds the game's shared static state and a few helpers: the texts and labels of the chosen
 * language, the settings table, random numbers, a linear search, rectangle overlap, a hash of a
 * property name, and a hex encoding with a reversible mix. setLanguage reads a language file
 * through ConfigReader and replaces strings and labels together. It then stores the index in the
 * "language" record store, which loadSavedLanguage reads back into GameCanvas.savedIndex.
 */
import java.util.Hashtable;
import java.util.Random;

public final class GameConfig {
  
  // the texts of the chosen language, index = string id
  public static String[] strings;
  /**
   * labels[i] renders strings[i]; setLanguage replaces both arrays only after every entry is
   * built.
   */
  public static TextRenderer[] labels;
  public static String[] languages;
  public static boolean multiLanguage;
  
  public static Hashtable settings = new Hashtable();
  public static int[] screens = new int[4];
  
  // names of the application properties the licence checks read
  public static final char[] licenseKey = "MIDlet-License".toCharArray();
  public static final char[] propertyName = "MIDlet-Serial".toCharArray();
  public static final char[] propertyKey = "MIDlet-Key".toCharArray();
  public static final char[] altPropertyKey = "MIDlet-Key-Alt".toCharArray();
  public static final char[] versionKey = "MIDlet-Key-Version".toCharArray();
  public static final char[] profileKey = "MIDlet-Key-Profile".toCharArray();
  public static final char[] resourcePath = "/META-INF/MANIFEST.MF".toCharArray();
  
  private static final String HEX = "0123456789abcdef";
  private static final Random random = new Random();
  
  // reads the saved language index
  public static void loadSavedLanguage() {
	// readRecord gives null for an empty or failing store, and then savedIndex keeps its value;
	// only the first byte of the record is read.
	byte[] saved = GameSettings.readRecord("language");
	if (saved != null)
	  GameCanvas.savedIndex = saved[0];
  }
  
  // loads the texts of language index, builds their labels and saves the choice
  public static void setLanguage(int index) throws Throwable {
	ConfigReader reader = new ConfigReader("/" + languages[index] + ".txt", 
	  true, null, null, null);
	// The array is as long as the number of keys in the file, so the ids must run from 0 to n - 1;
	// getString returns null for an id that is missing.
	String[] texts = new String[reader.table.size()];
	TextRenderer[] renderers = new TextRenderer[texts.length];
	for (int i = 0; i < texts.length; i++) {
	  texts[i] = reader.getString("" + i);
	  renderers[i] = new TextRenderer(texts[i], 0, 4, true);
	}
	strings = texts;
	labels = renderers;
	// The choice is saved only after both arrays are in place, so a file that fails to read throws
	// before any state changes.
	GameSettings.writeRecord("language", new byte[] { (byte)index });
  }
  
  public static int maxOf(int a, int b) {
	return (a > b) ? a : b;
  }
  
  // 0 .. n - 1
  public static int random(int n) {
	return random.nextInt(n);
  }
  
  /**
   * Scans the range from from up to but not including to, and returns the first match, or -1 when
   * there is none.
   */
  public static int search(short[] values, int from, int to, int value) {
	for (int i = from; i < to; i++) {
	  if (values[i] == value)
		return i;
	}
	return -1;
  }
  
  // whether two rectangles given as left, top, right, bottom intersect
  public static boolean overlaps(int left1, int top1, int right1, int bottom1,
	int left2, int top2, int right2, int bottom2) 
  {
	// The comparisons are strict, so rectangles that only share an edge, for example right1 =
	// left2 = 10, do not overlap.
	return (left1 < right2) && (left2 < right1) && 
	  (top1 < bottom2) && (top2 < bottom1);
  }
  
  public static int checksum() {
	int sum = 0;
	// sum * 31 + character over the name, the same scheme as String.hashCode; overflow wraps, and
	// the mask clears the sign bit so the result is never negative.
	for (int i = 0; i < licenseKey.length; i++)
	  sum = sum * 31 + licenseKey[i];
	return sum & 0x7fffffff;
  }
  
  // each character mixed with the seed, written as two hex digits
  public static byte[] encode(String text, int seed, boolean reversed) {
	byte[] result = new byte[text.length() << 1];
	for (int i = 0; i < text.length(); i++) {
	  int at = reversed ? text.length() - 1 - i : i;
	  // Only the low 8 bits of each character survive. Example: 'A' (65) with seed 3 at i = 0
	  // gives 65 ^ 3 = 66 = 0x42, written as the bytes '4' and '2'.
	  int value = (text.charAt(at) ^ (seed + i)) & 0xff;
	  result[i << 1] = (byte)HEX.charAt(value >> 4);
	  result[(i << 1) + 1] = (byte)HEX.charAt(value & 15);
	}
	return result;
  }
  
  public static byte[] decode(String text, int seed, boolean reversed) {
	byte[] result = new byte[text.length() >> 1];
	for (int i = 0; i < result.length; i++) {
	  int value = Integer.parseInt(text.substring(i << 1, (i << 1) + 2), 16);
	  // Reverses encode: pair i is XORed with seed + i again and put back at the mirrored position
	  // when reversed is set; an odd-length text drops its last digit.
	  result[reversed ? result.length - 1 - i : i] = (byte)(value ^ (seed + i));
	}
	return result;
  }
}
