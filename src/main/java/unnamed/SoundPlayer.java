/*
 * Plays one announcement and lets the caller block until it finishes. The player's listener closes
 * the player at end of media and wakes the waiting thread, and the wait gives up after ten seconds
 * in any case.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
   private final Sound player;
   private final boolean loop = true;
   private boolean waiting;
   public final int durationMs;

   public SoundPlayer(Announcement announcement) throws MediaException {
      String[] clips = announcement.clips;
      this.player = Sound.loadDefault(clips);
      if(this.player == null) {
         throw new MediaException();
      } else {
         ((AudioPlayer)this.player).setPlayerListener(this);
         // A count above the number of clips, or an unknown duration (-1), leaves durationMs at 0.
         if(announcement.count > clips.length) {
            this.durationMs = 0;
         } else {
            long duration = this.player.getDuration();
            if(duration == -1L) {
               this.durationMs = 0;
            } else {
               // The duration is divided by 1,000,000 with truncation, so 3,500,000 becomes 3.
               this.durationMs = (int)(duration / 1000000L);
            }
         }

      }
   }

   public final void playAndWait() {
      // If start fails, the call returns at once without waiting.
      if(this.player.start()) {
         this.waitForEnd();
      }

   }

   public final void stop() {
      this.player.close();
   }

   private synchronized void waitForEnd() {
      this.waiting = true;
      // The flag is cleared after any return from wait, whether notified or timed out; only an
      // interruption repeats the wait.
      while(this.waiting) {
         try {
            this.wait(10000L);
            this.waiting = false;
         } catch (InterruptedException e) {
            ;
         }
      }

   }

   private synchronized void signalEnd() {
      this.notifyAll();
   }

   public final void playerUpdate(Player player, String event, Object data) {
      if(event == "endOfMedia") {
         if(this.loop) {
            this.player.close();
         }

         this.signalEnd();
      }

   }
}
