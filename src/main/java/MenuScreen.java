/*
 * Drives the device camera for a snapshot: createCapturePlayer, initVideoControl and startPreview
 * must run in that order, each returning 1 on success and 0 on failure. videoControl and
 * snapshotImage are static, so the static helpers act on whichever instance last set them.
 * takeSnapshot turns the preview into a scaled Image, and stopCapture releases the player.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class MenuScreen implements PlayerListener{
	private Player player;
    public static VideoControl videoControl = null;
    private Canvas canvas = null;
    private MenuScreen self;
    private static boolean fullScreenMode = false;
    private static Image snapshotImage;
   
    public MenuScreen(Canvas c, boolean fullScreen) {
    	
        this.canvas = c;
        self = this;
        fullScreenMode = fullScreen;
    }
    
    /**
     * The listener is added before realize so events from realizing reach playerUpdate.
     */
    public final int createCapturePlayer() {
    	try{
	        String device = "capture://video";
	        
	        try{
				player = Manager.createPlayer(device);
			}catch (Exception e){
				return 0;
			}
			if (player == null)
				return 0;
			else {
				player.addPlayerListener(self);
				player.realize();
				return 1;
			}
		}catch (Exception e) {
			System.out.println("exception creating video!!");
        	e.printStackTrace();
        	player.close();
        	return 0;
		}
    }
    
    /**
     * Needs a realized player. The preview fills a centred half-size rectangle, e.g. 120x160 at
     * (60, 80) on a 240x320 canvas, and stays hidden until setVideoVisible(true).
     */
    public final int initVideoControl() {
    	 try {

             /*
             * Get the VideoControl for showing the camera view within the canvas.
             */
        	 videoControl = (VideoControl)this.player.getControl("VideoControl");
             if (videoControl == null) return 0;

             if (fullScreenMode) {
                 videoControl.initDisplayMode(257, canvas);
             } else {
                 videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
             }
             videoControl.setDisplaySize(canvas.getWidth()/2, canvas.getHeight()/2);
             videoControl.setDisplayLocation(canvas.getWidth()/4, canvas.getHeight()/4);
			videoControl.setVisible(false); 
         } catch (Exception e) {
         	System.out.println("exception creating video!!");
         	e.printStackTrace();
         	return 0;
         }
         return 1;
    }
    
    public final int startPreview(){
    	try {
    		player.start();
    	    // switch the display away and back to force a repaint
    		Display.getDisplay(GameCanvas.midlet).setCurrent(null);
    		Display.getDisplay(GameCanvas.midlet).setCurrent(GameCanvas.instance);
    		
        } catch (Exception e1) {
        	System.out.println("exception creating video!!");
        	e1.printStackTrace();
        	return 0;
        }
        return 1;    	
    	
    }
    
    /*
     * Stop and close the capture player.
     */
    public final boolean stopCapture() {
    	// Cleared first, so positionVideo then does nothing and takeSnapshot returns null. If stop
    	// or close throws, player keeps its reference and false is returned.
    	videoControl = null;
    	try{
    		player.stop();
    		player.close();
    	}
    	catch(Exception e){
    		return false;
    	}
    	player = null;
		System.gc();
		return true;
    }
     
	public final void playerUpdate(Player player, String event, Object eventData){
		player.getState();
	}
	
	/**
	 * Returns null if any stage fails: grabbing bytes with the default encoding, decoding them, or
	 * scaling; a SecurityException returns null without logging. The result stays in snapshotImage
	 * until clearSnapshot.
	 */
	public static Image takeSnapshot(){
		byte[] imageData = null;
    	//Call getSnapshot to create the image 
        try {
        	System.out.println("1");
        	imageData = videoControl.getSnapshot(null);
        }catch (SecurityException s){
    		return null;
    	}catch (Exception e) {
        	System.out.println("exception at snapshot!! ");
        	e.printStackTrace();
        	return null;
        }
        	
            
        //Create the Image from the byte array
        try{
        	System.out.println("2");
        	snapshotImage = Image.createImage(imageData, 0, imageData.length);
        }catch (Exception e){
        	System.out.println("Exception when creating image!!");
            e.printStackTrace();
            return null;
		}
        
		//scale to correct size
        try{
        	System.out.println("3");
        	snapshotImage = GameCanvas.scaleImage(snapshotImage, 480, 640, 120, 160);
        }catch (Exception e){
        	System.out.println("Exception when resizing image!!");
            e.printStackTrace();
            return null;
		}
        return snapshotImage;
	}
	
	public static void positionVideo(int left, int top) {
		if (videoControl != null)	{
			videoControl.setDisplayLocation(61, 38);
		}
	}
	
	public static void clearSnapshot() {
		  snapshotImage = null;
	}
	
	/**
	 * Any exception, including a null videoControl, is swallowed.
	 */
	public static void setVideoVisible(boolean visible) {
		
		  System.out.println("visible = " + visible);
		  try {
			  if (visible) 
				  videoControl.setVisible(true);
			  else 
				  videoControl.setVisible(false);
		  } catch (Exception ex){}
	}
}
