/*
 * Wraps one MMAPI Player built from a stream and a content type, so a sound can be started,
 * stopped and released through the Sound interface. The constructor leaves the player prefetched,
 * with volume at full and unmuted. start plays it, stop halts it and deallocates its resources,
 * and prefetch can acquire them again before the next start. close stops the player, detaches the
 * listener stored by setPlayerListener and closes it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer extends Sound {
    private final Player player;
    
    private PlayerListener playerListener;

    public AudioPlayer(InputStream stream, final String type) throws IOException, MediaException {
        super();
        
        // Realizing and prefetching up front moves setup cost out of playback. Failures close the
        // player and propagate to the caller.
        player = Manager.createPlayer(stream, type);
        // A loop count of 1 plays the clip once per start.
        player.setLoopCount(1);
        try {
            player.realize();
            player.prefetch();
        }
        catch (MediaException e) {
            player.close();
            throw e;
        }
        
        // Full level and an explicit unmute are set once here; no other method changes the volume.
        VolumeControl volumeCtrl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
        volumeCtrl.setMute(false);
        volumeCtrl.setLevel(100);
    }

    public final void prefetch() {
        try {
            // This only prefetches again. Playback actually starts in start.
            player.prefetch();
        }
        catch (MediaException e) {}
    }

    public final boolean start() {
        try {
            // A MediaException is swallowed here and reported to the caller as false.
            player.start();
            return true;
        }
        catch (MediaException e) {}
        
        return false;
    }

    public final void stop() {
        // Stopping and deallocating happen only in the prefetched and started states.
        if (player.getState() >= Player.PREFETCHED) {
            try {
                player.stop();
                player.deallocate();
            }
            catch (MediaException e) {}
        }
    }

    public final long getDuration() {
        return player.getDuration();
    }

    public final void close() {
        // A second close does nothing.
        if (player.getState() != Player.CLOSED) {
            try {
                // A failed stop is ignored so that listener removal, deallocation and close still
                // run.
                player.stop();
            }
            catch (MediaException e) {}
            
            player.removePlayerListener(playerListener);
            player.deallocate();
            player.close();
        }
    }

    public final void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
        this.player.addPlayerListener(playerListener);
    }
    
}
