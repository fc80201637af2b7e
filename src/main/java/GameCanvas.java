import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
	public static MIDlet midlet;
	public static GameCanvas instance;
	public static Thread gameThread;
	public static boolean busy;
	
	// 0: scene, 1: photo (on top)
	public static int state;
	public static int gameMode;
	
	public static short[] actorTypeOffsets;
	public static short[] actorTypeData;
	public static Entity[] entities;
	public static Entity player;
	public static int hotIndex = -1;
	public static Entity[] fake3DActors = new Entity[16];
	public static int fake3DActorCount;
	public static Entity[] real3DActors = new Entity[16];
	public static int real3DActorCount;
	public static Image photo;
	
	private static byte[] pack;
	private static Animation[] sprites;
	private static int cameraX;
	private static int cameraY;
	private static MenuScreen capture;
	
	public GameCanvas()
	{
		instance = this;
		setFullScreenMode(true);
	}
	
	/**
	 * The data pack is read once: a 16-bit entry count, count + 1 offsets, then the entries, all
	 * little-endian.
	 */
	public static byte[] getEntryBytes(int id)
	{
		if (pack == null)
		{
			try
			{
				// A missing resource gives a null stream; the failure is rethrown as a
				// RuntimeException.
				InputStream in = GameCanvas.class.getResourceAsStream("/data.bin");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
				in.close();
				pack = out.toByteArray();
			}
			catch (Exception ex)
			{
				throw new RuntimeException("data.bin: " + ex);
			}
		}
		// Entry id runs from the offset at byte 2 + 4 * id to the next one; entry 1 uses the
		// offsets at bytes 6 and 10.
		int start = readInt(pack, 2 + id * 4);
		byte[] entry = new byte[readInt(pack, 6 + id * 4) - start];
		System.arraycopy(pack, start, entry, 0, entry.length);
		return entry;
	}
	
	private static int readShort(byte[] buffer, int offset)
	{
		// The cast sign-extends: bytes FF FF give -1.
		return (short) ((buffer[offset] & 0xFF) + ((buffer[offset + 1] & 0xFF) << 8));
	}
	
	private static int readInt(byte[] buffer, int offset)
	{
		// Only the high half keeps its sign: bytes 01 00 02 00 give 0x00020001.
		return (readShort(buffer, offset) & 0xFFFF) + (readShort(buffer, offset + 2) << 16);
	}
	
	private static short[] readShorts(byte[] buffer)
	{
		short[] values = new short[buffer.length / 2];
		for (int i = 0; i < values.length; i ++)
			values[i] = (short) readShort(buffer, i * 2);
		return values;
	}
	
	/**
	 * Leaving the photo state stops the capture; -1 also stops the sounds, clears the snapshot and
	 * ends the game loop.
	 */
	public static void popTo(int next)
	{
		// Checked before state is overwritten; popTo(1) in state 1 keeps the capture running.
		if (state == 1 && next != 1)
			capture.stopCapture();
		state = next;
		if (next == -1)
		{
			SoundPlayer.stopAll();
			MenuScreen.clearSnapshot();
			photo = null;
			busy = false;
		}
	}
	
	public static void setSpriteVisible(int slot, boolean visible)
	{
		sprites[slot].visible = visible;
	}
	
	public static void pauseSprite(int slot)
	{
		sprites[slot].paused = true;
	}
	
	public static void resumeSprite(int slot)
	{
		sprites[slot].paused = false;
	}
	
	public static void setAnimation(int slot, int anim, int type, boolean flag, int frame)
	{
		sprites[slot].anim = anim;
		sprites[slot].type = type;
		sprites[slot].flag = flag;
		sprites[slot].frame = frame;
	}
	
	public static int getViewW()
	{
		return instance.getWidth();
	}
	
	public static int getViewH()
	{
		return instance.getHeight();
	}
	
	public static int getCameraX()
	{
		return cameraX;
	}
	
	public static int getCameraY()
	{
		return cameraY;
	}
	
	public static int toWorldX(int x)
	{
		// With cameraX 160 on a 240-wide view, x 100 gives 60.
		return x - cameraX + getViewW() / 2;
	}
	
	public static int toWorldY(int y)
	{
		return y - cameraY + getViewH() / 2;
	}
	
	/**
	 * In the photo state FIRE takes the photo and goes back to the scene. In the scene the arrow
	 * keys move the camera, kept so that the view stays inside the scene, and FIRE activates the
	 * hot item.
	 */
	protected void keyPressed(int keyCode)
	{
		if (entities == null)
			return;
		int action = getGameAction(keyCode);
		if (state == 1)
		{
			if (action == FIRE)
			{
				photo = MenuScreen.takeSnapshot();
				popTo(0);
			}
			return;
		}
		if (action == FIRE)
			Entity.activateHotItem(0);
		if (action == LEFT || action == RIGHT)
			cameraX = keepInside(cameraX + (action == LEFT ? -8 : 8), getViewW(), player.extraData[13]);
		if (action == UP || action == DOWN)
			cameraY = keepInside(cameraY + (action == UP ? -8 : 8), getViewH(), player.extraData[14]);
	}
	
	private static int keepInside(int centre, int view, int scene)
	{
		// View 240 in scene 480 gives 120..360; a scene smaller than the view pins the centre at
		// view/2.
		return Math.max(view / 2, Math.min(scene - view / 2, centre));
	}
	
	/**
	 * The target of the hot item is made active and shown; effect 101 plays over the music.
	 */
	public static void activateItem(int id)
	{
		Entity target = entities[id];
		target.active = true;
		target.setAttribute(6, target.attributes[6] | 4);
		SoundPlayer.playSound(101);
	}
	
	/**
	 * Nearest-neighbour resample of src's srcW x srcH pixels to a new dstW x dstH image.
	 */
	public static Image scaleImage(Image src, int srcW, int srcH, int dstW, int dstH)
	{
		int[] pixels = new int[srcW * srcH];
		src.getRGB(pixels, 0, srcW, 0, 0, srcW, srcH);
		int[] scaled = new int[dstW * dstH];
		for (int y = 0; y < dstH; y ++)
			for (int x = 0; x < dstW; x ++)
				scaled[y * dstW + x] = pixels[(y * srcH / dstH) * srcW + x * srcW / dstW];
		return Image.createRGBImage(scaled, dstW, dstH, true);
	}
	
	public void run()
	{
		busy = true;
		actorTypeOffsets = readShorts(getEntryBytes(0));
		actorTypeData = readShorts(getEntryBytes(1));
		
		gameMode = 6;
		byte[] scene = getEntryBytes(2);
		// loadFrom returns the bytes it consumed, moving offset to the next entity.
		Entity[] loaded = new Entity[readShort(scene, 0)];
		int offset = 2;
		for (int i = 0; i < loaded.length; i ++)
		{
			loaded[i] = new Entity();
			offset += loaded[i].loadFrom(scene, offset);
		}
		player = loaded[0];
		cameraX = getViewW() / 2;
		cameraY = getViewH() / 2;
		
		sprites = new Animation[loaded.length];
		for (int i = 0; i < loaded.length; i ++)
		{
			loaded[i].slot = (short) i;
			loaded[i].animation = sprites[i] = new Animation();
			// Written back unchanged now the slot exists, so the attribute's bits can set its
			// visibility and pause.
			loaded[i].setAttribute(6, loaded[i].attributes[6]);
			loaded[i].applyAnimation();
		}
		// Assigned last: keyPressed and paint skip the scene while entities is null.
		entities = loaded;
		
		SoundPlayer.soundEnabled = true;
		SoundPlayer.loadPlayers();
		SoundPlayer.playSound(111);
		
		capture = new MenuScreen(this, true);
		// && skips the rest after a step that does not return 1; state then stays 0.
		if (capture.createCapturePlayer() == 1 && capture.initVideoControl() == 1 && capture.startPreview() == 1)
		{
			state = 1;
			MenuScreen.setVideoVisible(true);
			MenuScreen.positionVideo(getViewW() / 4, getViewH() / 4);
		}
		
		// Ends only when popTo(-1) clears busy; an interrupt only cuts a sleep short.
		while (busy)
		{
			for (int i = 0; i < sprites.length; i ++)
				if (!sprites[i].paused)
					sprites[i].frame ++;
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
	
	/**
	 * There is no art: each visible sprite is a placeholder box at its entity's screen position,
	 * with its animation and frame written in it; then the photo, once taken, in a corner, and in
	 * the photo state a frame where the preview shows.
	 */
	protected void paint(Graphics g)
	{
		g.setColor(0x203040);
		g.fillRect(0, 0, getWidth(), getHeight());
		Entity[] scene = entities;
		for (int i = 0; scene != null && i < scene.length; i ++)
		{
			if (!sprites[i].visible || !scene[i].isVisible())
				continue;
			int x = scene[i].getScreenX();
			int y = scene[i].getScreenY();
			g.setColor(0xC0C0C0);
			g.fillRect(x, y, 40, 30);
			g.setColor(0x000000);
			// drawRect spans width + 1 pixels, so 39x29 outlines the 40x30 box.
			g.drawRect(x, y, 39, 29);
			g.drawString(sprites[i].anim + ":" + sprites[i].frame, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (photo != null)
			g.drawImage(photo, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		VideoControl video = MenuScreen.videoControl;
		if (state == 1 && video != null)
		{
			g.setColor(0xFFFFFF);
			g.drawRect(video.getDisplayX() - 1, video.getDisplayY() - 1, video.getDisplayWidth() + 1, video.getDisplayHeight() + 1);
		}
	}
}
