import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// glyphs of the Latin-1 characters from ' ' on, side by side in one image;
// the file holds the glyph height, the glyph count, their widths and the PNG
public final class BitmapFont {
  
  private static final int FIRST_CHAR = ' ';
  
  private Image glyphs;
  private int glyphHeight;
  private byte[] widths;
  private short[] positions;
  private int tracking;
  private int leading;
  
  // tracking: extra pixels after each glyph, leading: extra pixels under each line
  public static BitmapFont load(String path, int tracking, int leading) 
	throws IOException 
  {
	BitmapFont font = new BitmapFont();
	font.tracking = tracking;
	font.leading = leading;
	DataInputStream in = GameSettings.openResource(path);
	try {
	  font.glyphHeight = in.readUnsignedByte();
	  font.widths = new byte[in.readUnsignedByte()];
	  in.readFully(font.widths);
	  byte[] png = new byte[in.readInt()];
	  in.readFully(png);
	  font.glyphs = Image.createImage(png, 0, png.length);
	} finally {
	  in.close();
	}
	font.positions = new short[font.widths.length];
	for (int i = 1; i < font.widths.length; i++)
	  font.positions[i] = (short)(font.positions[i - 1] + font.widths[i - 1]);
	return font;
  }
  
  public final int getHeight() {
	return glyphHeight + leading;
  }
  
  private int glyphIndex(char c) {
	int index = c - FIRST_CHAR;
	return ((index >= 0) && (index < widths.length)) ? index : '?' - FIRST_CHAR;
  }
  
  public final int stringWidth(String s) {
	int width = 0;
	for (int i = 0; i < s.length(); i++)
	  width += widths[glyphIndex(s.charAt(i))] + tracking;
	return width;
  }
  
  // splits text at spaces into lines no wider than width
  // (a single longer word keeps a line of its own)
  public final Vector wrap(String text, int width) {
	Vector lines = new Vector();
	String line = "";
	int start = 0;
	while (start <= text.length()) {
	  int end = text.indexOf(' ', start);
	  if (end < 0)
		end = text.length();
	  String word = text.substring(start, end);
	  String longer = (line.length() == 0) ? word : line + " " + word;
	  if ((line.length() > 0) && (stringWidth(longer) > width)) {
		lines.addElement(line);
		line = word;
	  } else {
		line = longer;
	  }
	  start = end + 1;
	}
	lines.addElement(line);
	return lines;
  }
  
  public final void drawString(Graphics g, String s, int x, int y, int anchor) {
	if ((anchor & Graphics.RIGHT) != 0) {
	  x -= stringWidth(s);
	} else if ((anchor & Graphics.HCENTER) != 0) {
	  x -= stringWidth(s) >> 1;
	}
	for (int i = 0; i < s.length(); i++) {
	  int index = glyphIndex(s.charAt(i));
	  if (widths[index] > 0) {
		g.drawRegion(glyphs, positions[index], 0, widths[index], glyphHeight,
		  Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	  }
	  x += widths[index] + tracking;
	}
  }
}
