import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ConfigReader {
  
  /**
   * Keys and values are trimmed. A key seen again keeps its last value, and a table passed in
   * keeps the entries it already had.
   */
  public Hashtable table;
  
  // reads KEY=VALUE lines into table (a new one when none is given);
  // lines that start with the comment mark are skipped; section is
  // not used by these files
  public ConfigReader(String path, boolean utf8, String section,
	String comment, Hashtable into) throws IOException 
  {
	table = (into != null) ? into : new Hashtable();
	DataInputStream in = GameSettings.openResource(path);
	try {
	  String line;
	  while ((line = readLine(in, utf8)) != null) {
		int index = line.indexOf('=');
		// index > 0 skips lines with no '=' and lines with an empty key such as "=x". Only the
		// first '=' splits, so a value may hold more of them.
		if ((index > 0) && 
		  ((comment == null) || !line.startsWith(comment))) 
		{
		  table.put(line.substring(0, index).trim(), 
			line.substring(index + 1).trim());
		}
	  }
	} finally {
	  in.close();
	}
  }
  
  public final int readInt(String key, int defaultValue) {
	String value = getString(key);
	try {
	  return (value == null) ? defaultValue : Integer.parseInt(value);
	} catch (NumberFormatException ex) {
	  // a malformed value counts as a missing one
	  return defaultValue;
	}
  }
  
  public final String getString(String key) {
	return (String)table.get(key);
  }
  
  /**
   * Empty parts are kept: "a,,b" gives a, "", b, and "" gives one empty part.
   */
  public static String[] split(String text, char separator) {
	Vector parts = new Vector();
	int start = 0, end;
	while ((end = text.indexOf(separator, start)) >= 0) {
	  parts.addElement(text.substring(start, end));
	  start = end + 1;
	}
	parts.addElement(text.substring(start));
	String[] result = new String[parts.size()];
	parts.copyInto(result);
	return result;
  }
  
  // one line without its end, or null at the end of the stream
  public static String readLine(DataInputStream in, boolean utf8) 
	throws IOException 
  {
	ByteArrayOutputStream line = new ByteArrayOutputStream();
	int b;
	while (((b = in.read()) >= 0) && (b != '\n')) {
	  if (b != '\r')
		line.write(b);
	}
	// A last line without '\n' is still returned, and null comes only when the stream ends with
	// nothing read. A '\r' is dropped anywhere in the line.
	if ((b < 0) && (line.size() == 0))
	  return null;
	return new String(line.toByteArray(), utf8 ? "UTF-8" : "ISO-8859-1");
  }
}
