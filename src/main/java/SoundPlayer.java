/*
 * Plays short sounds through 35 preloaded players on one background thread. Sound ids 90–124 map
 * to slots 0–34; loadPlayers fills the slots from resource entries, picking a MIME type from each
 * entry's first byte. playSound and queueSound store the id in pendingSound under the instance
 * lock and wake run, which optionally stops the current sound and starts the new one. Only one
 * request is held, so a second request before the thread wakes replaces the first. loadPlayers
 * must run before anything can play.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable 
{
	//Sound
	public static boolean soundEnabled;
	
    private static Player[]  players = new Player[35];
    private static ByteArrayInputStream[] soundStreams = new ByteArrayInputStream[35];
    
    /**
     * Position of the matching first byte picks the mimeType entry, so a first byte of 'R' selects
     * "audio/wav".
     */
    private static byte[] mediaHeader = { 'M', 'R', '#', 'I' };
    private static String[] mimeType = { "audio/midi", "audio/wav", "audio/amr", "audio/mp3" };
    /**
     * Id of the last sound started by run; -1 after any stop.
     */
    private static int currentSound = -1;
    
    private static boolean isRunning = false;
    private static int pendingSound = -1;
    /**
     * Building the instance during class initialisation starts the playback thread as soon as the
     * class loads.
     */
    private static SoundPlayer instance = new SoundPlayer();
    
    /**
     * Sound id 90 + n maps to player slot n; ids below 90 or above 124 return -1, which callers
     * treat as unknown.
     */
    private static int toPlayerIndex(int id)
    {
        if (id == 90) return 0;
        if (id == 91) return 1;
        if (id == 92) return 2;
        if (id == 93) return 3;
        if (id == 94) return 4;
        if (id == 95) return 5;
        if (id == 96) return 6;
        if (id == 97) return 7;
        if (id == 98) return 8;
        if (id == 99) return 9;
        if (id == 100) return 10;
        if (id == 101) return 11;
        if (id == 102) return 12;
        if (id == 103) return 13;
        if (id == 104) return 14;
        if (id == 105) return 15;
        if (id == 106) return 16;
        if (id == 107) return 17;
        if (id == 108) return 18;
        if (id == 109) return 19;
        if (id == 110) return 20;
        if (id == 111) return 21;
        if (id == 112) return 22;
        if (id == 113) return 23;
        if (id == 114) return 24;
        if (id == 115) return 25;
        if (id == 116) return 26;
        if (id == 117) return 27;
        if (id == 118) return 28;
        if (id == 119) return 29;
        if (id == 120) return 30;
        if (id == 121) return 31;
        if (id == 122) return 32;
        if (id == 123) return 33;
        if (id == 124) return 34;
    
        return -1; 
    }
    
      
    public final static void loadPlayers()
    {
        for (int idx = 0; idx < 35; idx ++)
        {
            // Slot idx loads resource 90 + idx, the inverse of toPlayerIndex.
            int resource = -1;
            if (idx == 0) { resource = 90; }
            if (idx == 1) { resource = 91; }
            if (idx == 2) { resource = 92; }
            if (idx == 3) { resource = 93; }
            if (idx == 4) { resource = 94; }
            if (idx == 5) { resource = 95; }
            if (idx == 6) { resource = 96; }    
            if (idx == 7) { resource = 97; }
            if (idx == 8) { resource = 98; }
            if (idx == 9) { resource = 99; } 
            if (idx == 10) { resource = 100; }
            if (idx == 11) { resource = 101; }
            if (idx == 12) { resource = 102; }
            if (idx == 13) { resource = 103; }
            if (idx == 14) { resource = 104; }
            if (idx == 15) { resource = 105; }
            if (idx == 16) { resource = 106; }
            if (idx == 17) { resource = 107; }
            if (idx == 18) { resource = 108; }
            if (idx == 19) { resource = 109; }
            if (idx == 20) { resource = 110; }
            if (idx == 21) { resource = 111; }
            if (idx == 22) { resource = 112; }
            if (idx == 23) { resource = 113; }
            if (idx == 24) { resource = 114; }
            if (idx == 25) { resource = 115; }
            if (idx == 26) { resource = 116; }
            if (idx == 27) { resource = 117; }
            if (idx == 28) { resource = 118; }
            if (idx == 29) { resource = 119; }
            if (idx == 30) { resource = 120; }
            if (idx == 31) { resource = 121; }
            if (idx == 32) { resource = 122; }
            if (idx == 33) { resource = 123; }
            if (idx == 34) { resource = 124; }
        
            if (resource != -1)
            {
                soundStreams[idx] = new ByteArrayInputStream(GameCanvas.getEntryBytes(resource));
                // read consumes the first byte; reset at 585 rewinds to position 0 because no mark
                // was set, so the player sees the whole entry.
                int firstByte = soundStreams[idx].read();
            
                int mediaType = -1;
                for (int index = 0; index < mediaHeader.length; index ++) 
                {
                    if (firstByte == mediaHeader[index]) mediaType = index;
                }
                // An unknown first byte or a failing createPlayer leaves the slot null, and
                // playback of that id is then skipped.
                if (mediaType != -1)
                {
                    soundStreams[idx].reset();
                    try
                    {
                        players[idx] = Manager.createPlayer(soundStreams[idx], mimeType[mediaType]);
            
                        if (players != null)
                        {
                            players[idx].realize();
                        }
                    } 
                    catch (Exception ex) {  }
                }
            }
        }
    }
    
    public SoundPlayer()
    {
        // Set before the thread starts so run enters its loop.
        isRunning = true;
        pendingSound = -1;
        
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    
    public final void run()
    {
        // The monitor is held for the whole loop; wait releases it, letting scheduleSound take the
        // lock and notify.
        synchronized (this)
        {
            while (isRunning)
            {
                if (pendingSound != -1)
                {
                    int sound = pendingSound;
                    // these sounds stop the one currently playing first
                    boolean needStop = sound == 90 || 
                    					sound == 91 || 
                    					sound == 92 ||
                    					sound == 93 || 
                    					sound == 94 || 
                    					sound == 95 || 
                    					sound == 96 || 
                    					sound == 97 || 
                    					sound == 98 || 
                    					sound == 99 || 
                    					sound == 100 || 
                    					sound == 103 || 
                    					sound == 104 || 
                    					sound == 105 || 
                    					sound == 106 || 
                    					sound == 107 || 
                    					sound == 109;  
                    if (needStop) stopPlayer(currentSound);
                                                               
                    // Never -1 here, since scheduleSound only queues ids that map to a slot.
                    int index = toPlayerIndex(pendingSound);
                    try
                    {
                        if (players[index] != null)
                        {
                            players[index].start();
                            // Skipped when start throws, so currentSound then keeps -1 or its old
                            // id.
                            currentSound = pendingSound;
                        }
                    }
                    catch (Exception ex2) 
                    {
                    }            
    				    
                    // Cleared even after a failed start, so a failed sound is not retried;
                    // continue re-checks before waiting.
                    pendingSound = -1;
                    continue;
                }
                
                try
                {
                    wait();
                }
                catch (Exception ex) 
                {
                }
            }
        }
    }
    
    /**
     * Any exception ends the loop early; currentSound is reset on both paths.
     */
    public static final void stopAll()
    {
        try
        {
            for (int idx = 0; idx < 35; idx ++)
            {
                players[idx].stop();
            }
            
            currentSound = -1;
        }
        catch(Exception ex) 
        { 
            currentSound = -1;
        }
    }
    
    public static final void stopPlayback()
    {
        stopAll();
    }
    
    public static final void playSound(int sndId)
    {
        scheduleSound(sndId);  
    }
    
    public static final void queueSound(int sndId, int unused)
    {
    	scheduleSound(sndId);  
    }
    
    public static final void stopMusic(int id)
    {
        // Always targets id 111, slot 21.
        stopPlayer(111);
    }
    
    public static final void stopAllSounds()
    {
        stopAll();
    }
    
    /**
     * True only when the slot's player exists and reports STARTED; unknown ids and null slots give
     * false.
     */
    static boolean isPlaying(int sound)
    {
        int index = toPlayerIndex(sound);
        if (index == -1) return false;
        if (players[index] != null)
        {
            if (players[index].getState() == Player.STARTED) 
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }
   
    /**
     * Negative ids and disabled sound are ignored, and the sound already current and still STARTED
     * is not restarted. E.g. with 111 playing, playSound(111) does nothing, while playSound(95) is
     * queued and run stops 111 first because 95 is in its stop list.
     */
    private static void scheduleSound(int sound)
    {
        if (sound < 0) return;		            
        if (!soundEnabled) return;
        
        if (!((currentSound == sound) && isPlaying(sound)))
	    {
            int index = toPlayerIndex(sound);
            if (index == -1) return;
                
            synchronized (instance)
            {
                pendingSound = sound;
                instance.notify();
            }
	    }
    }
    
    /**
     * An unknown id or empty slot leaves currentSound untouched, so the call from run with -1
     * returns at once; otherwise currentSound resets even if stop throws.
     */
    private static void stopPlayer(int sound)
    {
        int index = toPlayerIndex(sound);
        if (index == -1) return;
        if (players[index] != null)
        {
            try 
            {
                players[index].stop();	  
                currentSound = -1;
            }
            catch(Exception ex) 
            {
                currentSound = -1;
            }
        }
    }
}
