import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame {
  
  // kept in cache when other frames are evicted
  private static final int FLAG_PERM			=  2;
  // parts are grouped into phrases
  private static final int FLAG_MULTI		=  4;
  
  /**
   * Indexed by frame id, so ids must stay below 32.
   */
  public static Frame[] cache = new Frame[32];

  public int width;
  public int height;
  public short[] offsets;
  public int flags;
  public int originY;
  public Image images[];
  
  public Frame(int index) throws Throwable {
	ByteArrayInputStream frameStream = 
	  new ByteArrayInputStream(ResourceLoader.readPackEntry(
	  "/frames.pack", "" + index));
	DataInputStream stream = new DataInputStream(frameStream);
	short replace = -1;
	try {
	  width	= stream.readShort();
	  flags	= stream.read();
	  height = stream.readShort();
	  originY = stream.readShort();
	  
	  offsets = new short[stream.readShort()];
	  for (int i = 0; i < offsets.length; i++) 
		offsets[i] = stream.readShort();
	  // replace is read last, so if any earlier read fails it stays -1 and the frame loads its own
	  // images.
	  replace = stream.readShort();
	} catch (Exception ex) {
	  // a read failure keeps what was read so far
	} finally {
	  try {
		stream.close();
		frameStream.close();
	  } catch (Exception ex) { }
	}
	
	// share the images of another cached frame
	if (replace >= 0) {
	  // The frame named by replace must already be in the cache, or this throws. In preload it
	  // must come earlier in frameIDs or be cached already.
	  images = cache[replace].images;
	  return;
	}

	// frame 0 is a single image
	if (index == 0) {
	  images = new Image[1];
	  images[0] = ResourceLoader.loadImage("/0");
	  return;
	}
	// frame 7 is a single image too
	if (index == 7) {
	  images = new Image[1];
	  images[0] = ResourceLoader.loadImage("/herocraft");
	  return;
	}
	images = ResourceLoader.loadImages("/" + index + ".pack");
  }

  public final void draw(Graphics g, int phraseIndex, int x, int y) {
	if ((flags & Frame.FLAG_MULTI) != 0) 
	  drawMulti(g, phraseIndex, x, y);
	else 
	  drawSingle(g, phraseIndex, x, y);
  }

  private void drawSingle(Graphics g, int index, int x, int y) {
	index <<= 1;
	// offsets holds one (dx, dy) pair per part. Part 3 reads offsets[6] and offsets[7], and index
	// >> 1 gives the part number back.
	drawPart(g, index >> 1, x + offsets[index++], y + offsets[index]);
  }

  // offsets[index + 1] points at the phrase entry: a part count,
  // four skipped values, then (part, dx, dy) triples
  private void drawMulti(Graphics g, int index, int x, int y) {
	int offset = offsets[index + 1];
	int count = offsets[offset++];
	// Step past the four skipped values to the first triple.
	offset += 4;

	while (count-- != 0) {
	  drawPart(g, offsets[offset++], x + offsets[offset++], 
		y + offsets[offset++]);
	}
  }
  
  public final void drawPart(Graphics g, int index, int x, int y) {
	g.drawImage(images[index], x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final int getPartCount() {
	if ((flags & Frame.FLAG_MULTI) != 0) 
	  return offsets[0];
	else 
	  return offsets.length >> 1;
  }

  public final int getPartWidth(int index) {
	return images[index].getWidth();
  }

  public final int getPartHeight(int index) {
	return images[index].getHeight();
  }
  
  public static void preload(short[] frameIDs, boolean forward) throws Throwable {
	if (!forward) {
	  // Cache slots are frame ids. Frames not in frameIDs are dropped unless marked FLAG_PERM. A
	  // forward preload keeps everything.
	  for (int i = cache.length; --i >= 0;) {
		if ((GameConfig.search(frameIDs, 0, frameIDs.length, (short)i) < 0) &&
		  (cache[i] != null) && ((cache[i].flags & Frame.FLAG_PERM) == 0)) 
		{
		  cache[i] = null;
		}
	  }
	  System.gc();
	  // short pause after collecting
	  try {
		Thread.sleep(10);
	  } catch (Exception ignore) { }
	}
	
	for (int i = 0; i < frameIDs.length; i++) {
	  if (cache[frameIDs[i]] == null) {
		cache[frameIDs[i]] = new Frame(frameIDs[i]);
	  }
	}
	
	System.gc();
	// short pause after collecting
	try {
	  Thread.sleep(10);
	} catch (Exception ignore) { }
  }
}
