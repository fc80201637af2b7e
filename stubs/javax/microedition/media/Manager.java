/*
 * Stand-in for JSR-135's Manager, compiled before MicroEmulator's own, which has no camera. Sound
 * goes on to MicroEmulator's players; "capture://video" gives a stand-in camera when the system
 * property camera.image names a picture file.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager
{
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		String image = System.getProperty("camera.image", "");
		// Other locators throw here; JSR-135's Manager also opens URLs such as http.
		if (!locator.equals("capture://video") || !new File(image).isFile())
			throw new MediaException("no camera for " + locator);
		return new CapturePlayer(image);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		Player player;
		if (type.equals("audio/midi"))
		{
			MidiAudioPlayer midi = new MidiAudioPlayer();
			midi.open(stream, type);
			player = midi;
		}
		else if (type.equals("audio/wav"))
		{
			SampledAudioPlayer sampled = new SampledAudioPlayer();
			sampled.open(stream, type);
			player = sampled;
		}
		else
			throw new MediaException("no player for " + type);
		MIDletBridge.addMediaPlayer(player);
		return player;
	}
}
