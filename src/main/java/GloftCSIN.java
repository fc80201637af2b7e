/*
 * MIDlet entry point: startApp stores itself in GameCanvas.midlet and creates the canvas and game
 * thread only when absent, so a resume reuses them; destroyApp calls popTo(-1) while busy, then
 * notifies destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftCSIN extends MIDlet
{
	public final void pauseApp()
	{
    
	}
	
	public final void destroyApp(boolean unconditional)
	{
		// exit
		if (GameCanvas.busy)
			GameCanvas.popTo(-1);
	
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	public final void startApp()
	{
		GameCanvas.midlet = this;
		
		//init game
		if (GameCanvas.instance == null)
		{
			new GameCanvas();
			Display.getDisplay(this).setCurrent(GameCanvas.instance);	
		}
		
		//start game thread
		if (GameCanvas.gameThread == null)
		{
			GameCanvas.gameThread = new Thread(GameCanvas.instance);
			GameCanvas.gameThread.start();
		}
	}
}
