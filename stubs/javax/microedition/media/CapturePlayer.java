/*
 * Stand-in camera for the JSR-135 module that MicroEmulator 2.0.4 lacks: a Player that is its own
 * VideoControl. It keeps its state, display mode, place, size and visibility; it draws nothing,
 * and its snapshot is the bytes of the picture file it was made with.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl
{
	private final File picture;
	private int state = UNREALIZED;
	private int displayMode;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean visible;

	CapturePlayer(String picture)
	{
		this.picture = new File(picture);
	}

	public void realize()
	{
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch()
	{
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public void start()
	{
		// Nothing is checked here: JSR-135 throws IllegalStateException when a closed Player is
		// started, but this stub simply starts it again.
		prefetch();
		state = STARTED;
	}

	public void stop()
	{
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate()
	{
	}

	public void close()
	{
		state = CLOSED;
	}

	public long setMediaTime(long now)
	{
		return TIME_UNKNOWN;
	}

	public long getMediaTime()
	{
		return TIME_UNKNOWN;
	}

	public int getState()
	{
		return state;
	}

	public long getDuration()
	{
		return TIME_UNKNOWN;
	}

	public String getContentType()
	{
		return "video";
	}

	public void setLoopCount(int count)
	{
	}

	public void addPlayerListener(PlayerListener listener)
	{
	}

	public void removePlayerListener(PlayerListener listener)
	{
	}

	public Control[] getControls()
	{
		return new Control[] { this };
	}

	public Control getControl(String type)
	{
		return type.endsWith("VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg)
	{
		displayMode = mode;
		return null;
	}

	public void setDisplayLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setDisplaySize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public int getDisplayX()
	{
		return x;
	}

	public int getDisplayY()
	{
		return y;
	}

	public int getDisplayWidth()
	{
		return width;
	}

	public int getDisplayHeight()
	{
		return height;
	}

	public byte[] getSnapshot(String imageType) throws MediaException
	{
		try
		{
			// imageType is ignored and the file's bytes come back as stored, whereas JSR-135
			// encodes the snapshot in the requested format.
			return Files.readAllBytes(picture.toPath());
		}
		catch (IOException ex)
		{
			throw new MediaException(ex.toString());
		}
	}
}
