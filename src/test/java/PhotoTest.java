/*
 * A 480x640 picture in four coloured quadrants is saved to a temp PNG and named in the
 * camera.image property, so the game opens in the photo state with a working camera. The test
 * presses FIRE once, then checks the return to the scene, the photo's quarter-scale size and
 * colours, and that exit drops the photo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet, in a JVM of its own, with a stand-in camera whose picture is 480x640.
 */
public class PhotoTest
{
	@Test
	public void fireTakesTheScaledPhotoAndReturnsToTheScene() throws Exception
	{
		// four quadrants of four colours
		BufferedImage picture = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 640; y ++)
			for (int x = 0; x < 480; x ++)
				picture.setRGB(x, y, (x < 240 ? 0xFF0000 : 0) | (y < 320 ? 0x00FF00 : 0) | 0x80);
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		ImageIO.write(picture, "png", file);
		System.setProperty("camera.image", file.getPath());
		
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "GloftCSIN.jad", "GloftCSIN" });
		GameTest.waitFor(() -> GameCanvas.state == 1);
		
		GameTest.press(Canvas.FIRE, 1);
		assertEquals(0, GameCanvas.state);
		assertNull(MenuScreen.videoControl);
		assertEquals(120, GameCanvas.photo.getWidth());
		assertEquals(160, GameCanvas.photo.getHeight());
		int[] corners = new int[4];
		// (59,79) is the last pixel of the top-left quadrant in the 120x160 copy. The 2x2 block
		// reads red plus green, then green, then red, then neither, each with blue 0x80.
		GameCanvas.photo.getRGB(corners, 0, 2, 59, 79, 2, 2);
		assertEquals(0xFFFF80, corners[0] & 0xFFFFFF);
		assertEquals(0x00FF80, corners[1] & 0xFFFFFF);
		assertEquals(0xFF0080, corners[2] & 0xFFFFFF);
		assertEquals(0x000080, corners[3] & 0xFFFFFF);
		
		((GloftCSIN) GameCanvas.midlet).destroyApp(true);
		assertNull(GameCanvas.photo);
	}
}
