/*
 * Abstract playback interface with static factories that build AudioPlayer objects from packaged
 * resources. Each resource path is "/" plus a name plus the extension in the first entry of the
 * type array; the second entry is the MIME type. Each private stash method puts its result into a
 * Slots slot, and the public wrapper reads the slot, clears it and returns the sound, which is
 * null when loading failed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import misc.Slots;

public abstract class Sound
{
    /**
     * Extension and MIME type used for MP3 resources.
     */
    public static final String[] DEFAULT_TYPE = {".mp3", "audio/mpeg"};

    public abstract void prefetch();

    public abstract boolean start();

    public abstract void stop();

    public abstract long getDuration();

    public abstract void close();

    public static final Sound loadFromStreams(String tracknames[], String mimeType[]) {
		int address = Sound.stashFromStreams(tracknames, mimeType);
		Object o[] = Slots.slots;
		Sound sound = (Sound)o[address];
		// The slot is cleared so the slot table holds no reference to the sound.
		o[address] = null;
		return sound;    	
    }
   
    // Concatenates the named resources into one buffer and stores the resulting player in a slot
    private final static int stashFromStreams(String tracknames[], String mimeType[]){
        AudioPlayer audio;

    	StringBuffer sb = new StringBuffer();
    	InputStream[] streams = new InputStream[tracknames.length];
    	int sum = 0;
    	byte[] total = null;
    	try{
        	for(int index=0; index<tracknames.length; index++){
        		sb.setLength(0);
        		sb.append('/');
        		sb.append(tracknames[index]);
        		sb.append(mimeType[0]);
    			streams[index] = GuideAssets.openResource(sb.toString());
        		// Sizes come from available(), which must report each resource's full length for
        		// the buffer to be complete.
        		sum += (streams[index]).available();
        	}
        	
        	total = new byte[sum];
        	
            int offset = 0;
        	// Example: tracks of 100 and 50 bytes give a 150-byte buffer, with the second track
        	// starting at offset 100.
        	for(int i=0; i<tracknames.length; i++){
	        	int length = streams[i].available();
	        	new DataInputStream(streams[i]).readFully(total, offset, length);
	        	offset += length;
        	}
    	}
    	catch(IOException ioe){
    	}
    	finally{
    		for(int i=0; i<streams.length; i++){
    			if(streams[i] != null){
    				try{
    					streams[i].close();
    				}
    				catch(IOException ioe){
    				}
    			}
    		}
    	}
    	
        // After an I/O failure total may be partly filled or null. A failed player, or no buffer,
        // leaves null in the slot.
        audio = null;
		try{
			audio = new AudioPlayer(new ByteArrayInputStream(total), mimeType[1]);
		}
		catch(Exception e){
		}
        
        return Slots.stash(audio);    	
    }
    
    public final static Sound loadByName(String name, String mimeType[])
    {
		int address = Sound.stashByName(name, mimeType);
		Object o[] = Slots.slots;
		Sound sound = (Sound)o[address];
		o[address] = null;
		return sound;    	
    }
    
    private final static int stashByName(String name, String mimeType[]){
        // The stream goes straight to the player without being copied; only a failed construction
        // closes it here.
        AudioPlayer audio;

    	StringBuffer sb = new StringBuffer();
    	sb.append('/');
    	sb.append(name);
    	sb.append(mimeType[0]);
        InputStream is = GuideAssets.openResource(sb.toString());

    	audio = null;
		try{
			audio = new AudioPlayer(is, mimeType[1]);
		}
		catch(Exception e){
			// The player did not take the stream, so it is closed here.
			try{
				is.close();
			}
			catch(Exception e2){
			}
		}
        
        return Slots.stash(audio);    	
    }
    
	public static final Sound loadDefault(String names[])
    {
        // Joins the named MP3 resources into one sound.
        return loadFromStreams(names, DEFAULT_TYPE);
    }

    static{
        String as[] = new String[2];
        String as1[] = new String[2];
        as[0] = ".wav";
        as[1] = "audio/x-wav";
        as1[0] = ".mid";
        as1[1] = "audio/midi";
        String as2[] = new String[2];
        as2[0] = ".adp";
        as2[1] = null;
    }
}
