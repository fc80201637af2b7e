/*
 * Tests run in name order, and each one builds on the shared static state that startHost sets up
 * in this one JVM. For example, test4 starts from the initial camera (120,160) and leaves it there
 * again, and test5 relies on that camera. The helpers all work from the test thread. waitFor polls
 * the game thread's progress, pixelAt renders its own offscreen frame instead of reading the live
 * screen, and press calls keyPressed directly, so a key's effect is visible as soon as press
 * returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host and follows the game's jobs in order;
 * exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	@BeforeClass
	public static void startHost()
	{
		// A 240x320 device makes getViewW 240 and getViewH 320, so the camera starts at (120,160)
		// and is kept between 120 and 480-120 horizontally and between 160 and 640-160 vertically.
		// The system class loader flag lets the test read the same GameCanvas statics the MIDlet
		// writes.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "GloftCSIN.jad", "GloftCSIN" });
		// run assigns entities only after every entity is loaded and its animation applied, and it
		// starts sound 111 after that, so both together mean the scene is ready.
		waitFor(() -> GameCanvas.entities != null && SoundPlayer.isPlaying(111));
	}
	
	static void waitFor(BooleanSupplier condition)
	{
		// Every wait has a 20 second limit and polls every 20 ms; when the limit passes, the
		// assertTrue fails the test with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
	
	static int pixelAt(Entity entity)
	{
		// paint is called into a mutable image of the view's size, so the sampled frame does not
		// depend on when the game thread last repainted.
		Image screen = Image.createImage(GameCanvas.getViewW(), GameCanvas.getViewH());
		GameCanvas.instance.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// The +1 steps past the black outline drawn at the sprite's corner, so a shown box reads
		// 0xC0C0C0 and an empty spot reads the 0x203040 background. The mask drops alpha.
		screen.getRGB(pixel, 0, 1, entity.getScreenX() + 1, entity.getScreenY() + 1, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}
	
	static void press(int action, int times)
	{
		// getKeyCode turns the game action into a key code that keyPressed's getGameAction maps
		// back to the same action.
		for (int i = 0; i < times; i ++)
			GameCanvas.instance.keyPressed(GameCanvas.instance.getKeyCode(action));
	}
	
	@Test
	public void test1StartKeepsOneCanvasAndThread()
	{
		GameCanvas canvas = GameCanvas.instance;
		Thread thread = GameCanvas.gameThread;
		assertSame(canvas, Display.getDisplay(GameCanvas.midlet).getCurrent());
		assertTrue(GameCanvas.busy && thread.isAlive());
		
		((GloftCSIN) GameCanvas.midlet).startApp();
		assertSame(canvas, GameCanvas.instance);
		assertSame(thread, GameCanvas.gameThread);
	}
	
	@Test
	public void test1WithNoCameraTheGameStartsInTheScene()
	{
		// No camera.image property is set in this JVM, so opening the camera fails and gives 0.
		// run enters state 1 only when all three camera steps return 1.
		assertEquals(0, new MenuScreen(GameCanvas.instance, true).createCapturePlayer());
		assertEquals(0, GameCanvas.state);
	}
	
	@Test
	public void test2SceneLoadsFromThePack()
	{
		Entity[] scene = GameCanvas.entities;
		// These two values bound the camera in keepInside.
		assertEquals(480, GameCanvas.player.extraData[13]);
		assertEquals(640, GameCanvas.player.extraData[14]);
		
		// kind 1 with attributes[5] = 6: rewritten before the loop reads on, and its pool filled
		assertEquals(0x01010007, scene[4].extraData[8]);
		assertEquals(0, scene[4].attributes[5]);
		assertEquals(1, GameCanvas.fake3DActorCount);
		assertSame(scene[4], GameCanvas.fake3DActors[0]);
		assertEquals(1, GameCanvas.real3DActorCount);
		assertSame(scene[5], GameCanvas.real3DActors[0]);
		
		// attribute 6: 0x4 shows the slot, 0x2 lets its frame run
		assertTrue(scene[1].animation.visible && !scene[1].animation.paused);
		assertTrue(scene[5].animation.visible && scene[5].animation.paused);
		assertTrue(!scene[3].animation.visible && !scene[3].animation.paused);
		assertEquals(5, scene[6].attributes[5]);
		
		int frame = scene[1].animation.frame;
		// The game loop advances each unpaused sprite's frame every 80 ms. Slot 5 is paused, so
		// its frame stays at 0.
		waitFor(() -> scene[1].animation.frame > frame);
		assertEquals(0, scene[5].animation.frame);
		
		// a shown sprite is drawn at its screen position, a hidden one is not
		assertEquals(0xC0C0C0, pixelAt(scene[1]));
		assertEquals(0x203040, pixelAt(scene[3]));
	}
	
	@Test
	public void test3SoundStopFirstIdStopsTheCurrentOne()
	{
		SoundPlayer.playSound(102);
		waitFor(() -> SoundPlayer.isPlaying(102));
		SoundPlayer.playSound(90);
		waitFor(() -> SoundPlayer.isPlaying(90));
		assertFalse(SoundPlayer.isPlaying(102));
	}
	
	@Test
	public void test4ArrowKeysScrollTheLayersAtTheirRates()
	{
		Entity layer = GameCanvas.entities[1];
		Entity item = GameCanvas.entities[2];
		press(Canvas.RIGHT, 5);
		press(Canvas.DOWN, 5);
		// Five 8-pixel steps: 120+40 = 160 and 160+40 = 200.
		assertEquals(160, GameCanvas.getCameraX());
		assertEquals(200, GameCanvas.getCameraY());
		// the world-placed item moves with the camera, the parallax layer a part of that way
		assertEquals(100 - 40, item.getScreenX());
		assertEquals(150 - 40, item.getScreenY());
		assertEquals(-20, layer.getScreenX());
		assertEquals(22, layer.getScreenY());
		assertEquals(0xC0C0C0, pixelAt(item));
		
		// the view stays inside the 480x640 scene
		press(Canvas.RIGHT, 100);
		press(Canvas.DOWN, 100);
		// 100 steps would pass 900, but keepInside caps at 480-120 = 360 and 640-160 = 480.
		assertEquals(480 - 120, GameCanvas.getCameraX());
		assertEquals(640 - 160, GameCanvas.getCameraY());
		assertEquals(-120, layer.getScreenX());
		assertEquals(-100, layer.getScreenY());
		press(Canvas.LEFT, 100);
		press(Canvas.UP, 100);
		// The lower limit is half the view: 240/2 and 320/2.
		assertEquals(120, GameCanvas.getCameraX());
		assertEquals(160, GameCanvas.getCameraY());
	}
	
	@Test
	public void test5FireActivatesTheHotItemsTarget()
	{
		Entity item = GameCanvas.entities[2];
		Entity target = GameCanvas.entities[3];
		// Without bit 0x10 in attribute 6 the item is not hot, so FIRE leaves hotIndex at -1.
		item.attributes[6] = 0x06;
		press(Canvas.FIRE, 1);
		assertEquals(-1, GameCanvas.hotIndex);
		assertFalse(target.active || target.animation.visible);
		
		item.attributes[6] = 0x16;
		press(Canvas.FIRE, 1);
		assertEquals(2, GameCanvas.hotIndex);
		assertTrue(target.active && target.animation.visible);
		assertEquals(0xC0C0C0, pixelAt(target));
		// Effect 101 starts while music 111 keeps playing.
		waitFor(() -> SoundPlayer.isPlaying(101));
		assertTrue(SoundPlayer.isPlaying(111));
	}
	
	@Test
	public void test9ExitEndsTheLoopAndStopsSounds() throws Exception
	{
		((GloftCSIN) GameCanvas.midlet).destroyApp(true);
		// Ending the app clears busy. The loop then exits after its current 80 ms sleep, and join
		// waits up to 5 s for that.
		GameCanvas.gameThread.join(5000);
		assertFalse(GameCanvas.busy);
		assertFalse(GameCanvas.gameThread.isAlive());
		assertFalse(SoundPlayer.isPlaying(111));
		assertFalse(SoundPlayer.isPlaying(90));
	}
}
