/*
 * Lays out text in one of five bitmap fonts and draws it aligned within the clip area. The
 * constructor either wraps the text to three quarters of the screen width or keeps it as a single
 * line. It records each line's width in metrics and the block's total height, which paint and
 * setSpacing read later. loadFonts must run before any instance is built. readSetting looks up a
 * named setting from app properties, system properties or a resource file, decodes it and compares
 * it with other app properties to pick its return value.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class TextRenderer {
  
  public static BitmapFont[] fonts;
 
  public String[] lines;
  public short[] metrics;
  
  public int fontIndex,
	spacing,
	height,
	maxWidth;
  
  public TextRenderer(String text, int spacing, int fontIndex, 
	boolean isWrapped) 
  {
	layout(text, 0, text.length(), spacing, fontIndex, isWrapped);
  }
  
  private void layout(String text, int offset, int length, int spacing,
	int fontIndex, boolean isWrapped) 
  {
	this.fontIndex = fontIndex;
	this.spacing = spacing;
	
	int numLines = 1;
	
	if (isWrapped) {
	  // The wrap width is the screen width minus a quarter of it, for example 180 on a 240-pixel
	  // screen.
	  Vector lineVector = fonts[fontIndex].wrap(text, 
		MainCanvas.screenWidth - (MainCanvas.screenWidth >> 2));
	  
	  numLines = lineVector.size();
	  
	  lines = new String[numLines];
	  lineVector.copyInto(lines);
	}
	else {
	  lines = new String[1];
	  lines[0] = text;
	}
	
	BitmapFont font = fonts[fontIndex];
	// metrics holds two shorts per line plus one spare pair; paint reads each line's width from
	// the odd slots.
	metrics = new short[(numLines + 1) << 1];
	height = (font.getHeight() + spacing) * numLines;
	
	for (int i = 0; i < numLines; i++) {
	  int stringWidth = font.stringWidth(lines[i]);
	  
	  if (maxWidth < stringWidth)
		maxWidth = stringWidth;
	  
	  metrics[i << 1] = (short)stringWidth;
	  metrics[(i << 1) + 1] = (short)stringWidth;
	  offset += lines[i].length();
	}
  }
  
  /**
   * Pads the number with leading zeros to the given digit count, for example 7 with 3 digits
   * becomes "007"; longer numbers are kept whole.
   */
  public final void setNumber(int number, int digits) {
	StringBuffer numberBuilder = new StringBuffer(digits);
	numberBuilder.append(number);
	int fillWidth = digits - numberBuilder.length();
	while (fillWidth-- > 0) {
	  numberBuilder.insert(0, 0);
	}
	lines[0] = numberBuilder.toString();
	metrics[1] = (short)(maxWidth = fonts[fontIndex].stringWidth(lines[0]));
	metrics[2] = (short)digits;
  }
  
  public final void setSpacing(int spacing) {
	// The height changes by the spacing difference times the line count, for example 3 lines going
	// from spacing 1 to 3 add 6.
	height += (spacing - this.spacing) * ((metrics.length >> 1) - 1);
	this.spacing = spacing;
  }

  public final void paint(Graphics g, int x, int y, int flags) {
	// horizontal align of the block
	if ((flags & 4) != 0) {
	  x -= maxWidth;
	} else if ((flags & 2) != 0) {
	  x -= maxWidth >> 1;
	}
	
	// vertical align of the block
	if ((flags & 0x20) != 0) {
	  y -= height;
	} else if ((flags & 0x10) != 0) {
	  y -= height >> 1;
	}

	// drawing
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	// clipW and clipH hold the right and bottom edges of the clip, not its size.
	int clipW = clipX + g.getClipWidth();
	int clipH = clipY + g.getClipHeight();
	
	int lineHeight = getLineHeight() + spacing;
	BitmapFont font = fonts[fontIndex];
	
	// end equals the line count, for example metrics of length 6 for 2 lines gives (5 >> 1) = 2.
	for (int i = 0, j = 0, end = (metrics.length - 1) >> 1; i < end; i++) {
	  int stringWidth = metrics[++j];

	  j++;
	  // horizontal align of each line within the block
	  int drawX = x;
	  // Flag 0x100 right-aligns each line within the widest line, and 0x80 centres it.
	  if ((flags & 0x100) != 0) {
		drawX += maxWidth - stringWidth;
	  } else if ((flags & 0x80) != 0) {
		drawX += (maxWidth - stringWidth) >> 1;
	  }

	  // Lines outside the clip, or null lines, are skipped, but y still advances so the lines
	  // below keep their place.
	  if ((GameConfig.overlaps(clipX, clipY, clipW, clipH, 
		drawX, y, drawX + stringWidth, y + lineHeight)) && 
		(lines[i] != null)) 
	  {
		font.drawString(g, lines[i], drawX, y, 0);
	  }
	  y += lineHeight;
	}
  }

  public static void loadFonts() throws Throwable {
	fonts = new BitmapFont[5];
	for (int i = 0; i < fonts.length; i++) {
	  fonts[i] = BitmapFont.load("/font" + i, 0, 3);
	}
  }

  public final int getLineHeight() {
	return fonts[fontIndex].getHeight();
  }
  
  /**
   * The starting result is GameConfig.checksum(); any exception, including a missing property,
   * returns the result as it stands.
   */
  public static int readSetting(MIDlet midlet, Hashtable table,
	String settingName, int coef) {
	int result = GameConfig.checksum();
	
	try {
	  String decodedLicenseKey = new String(GameConfig.licenseKey);
	  String licenseString = midlet.getAppProperty(decodedLicenseKey);
	  
	  String settingValue = null;
	  // Lookup order is app property, then system property, then the resource lines of the form
	  // "key: value".
	  settingValue = midlet.getAppProperty(settingName);
	  if (settingValue == null) {
		settingValue = System.getProperty(settingName);
		
		if (settingValue == null) {
		  DataInputStream dataInput = 
		    GameSettings.openResource(new String(GameConfig.resourcePath));
		  DataInputStream settings = new DataInputStream(dataInput);
		  
		  String sString;
		  try {
			while ((sString = ConfigReader.readLine(settings, false)) != null) {
			  int index = sString.indexOf(':');
			  if (index > -1) {
				String key = sString.substring(0, index);
				if (key.equals(settingName)) {
				  // The value starts two characters after the colon, skipping the colon and the
				  // character after it.
				  settingValue = sString.substring(index + 2, sString.length());
				  break;
				}
			  }
			}
		  } catch (EOFException ignore) { }
		  settings.close();
		}
	  }
	  byte[] licence = GameConfig.decode(settingValue, coef, false);
	  
	  // The first four decoded bytes form a big-endian int.
	  int veridicalValue = 
		(licence[0] & 0xff) << 24 |
		(licence[1] & 0xff) << 16 |
		(licence[2] & 0xff) << 8 |
		(licence[3] & 0xff) << 0;
	  
	  int verticalValue = licenseString == null 
		? -1 : Integer.parseInt(licenseString);
	  
	  String reverseNameString = new String();

	  // A match within 3, and within 2 after shifting both right by 2, negates the checksum and
	  // records it under the decoded key.
	  if ((Math.abs(verticalValue - veridicalValue) < 3) &&
		(Math.abs((verticalValue >> 2) - (veridicalValue >> 2)) < 2)) 
	  {
		result = -GameConfig.checksum();
		table.put(decodedLicenseKey, "" + result);
	  }

	  String decPropertyString = new String(GameConfig.propertyName);
	  String reverseString;
	  if ((reverseString = midlet.getAppProperty(decPropertyString)).
		equals(reverseNameString)) 
	  {
		table.put(decPropertyString, reverseNameString);
		return result;
	  }

	  reverseNameString = "";
	  for (int i = reverseString.length() - 1; i >= 0; i--)
		reverseNameString += reverseString.charAt(i);
	  
	  if (reverseString.equals(reverseNameString)) {
		// This sets result to 187335 plus the property's value shifted right by 8.
		result -= (result - 187335 - (Integer.parseInt(reverseString) >> 8));
		table.put(reverseNameString, "" + result);
	  }
	} catch (Exception ignore) { }

	return result;
  }
}
