import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// a pack file: entry count (short), then for each entry 
// its name (UTF), length (int) and bytes
public final class ResourceLoader {
  
  public static byte[] readPackEntry(String pack, String name) 
	throws IOException 
  {
	DataInputStream in = GameSettings.openResource(pack);
	try {
	  for (int i = in.readShort(); i > 0; i--) {
		String entry = in.readUTF();
		byte[] data = readData(in);
		if (entry.equals(name))
		  return data;
	  }
	} finally {
	  in.close();
	}
	throw new IOException(pack + " has no entry " + name);
  }
  
  // all images of a pack in order
  public static Image[] loadImages(String pack) throws IOException {
	DataInputStream in = GameSettings.openResource(pack);
	try {
	  Image[] images = new Image[in.readShort()];
	  for (int i = 0; i < images.length; i++) {
		in.readUTF();
		byte[] data = readData(in);
		images[i] = Image.createImage(data, 0, data.length);
	  }
	  return images;
	} finally {
	  in.close();
	}
  }
  
  public static Image loadImage(String path) throws IOException {
	return Image.createImage(path);
  }
  
  private static byte[] readData(DataInputStream in) throws IOException {
	byte[] data = new byte[in.readInt()];
	in.readFully(data);
	return data;
  }
}
