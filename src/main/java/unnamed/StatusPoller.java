/*
 * Polls Constants.screen's update in an endless loop, every 100 ms while it reports changes and
 * every 500 ms after more than ten quiet rounds or while no screen is set, catching exceptions so
 * polling continues.
 */
package unnamed;

public final class StatusPoller extends Thread {
   public final void run() {
      long delay = 100L;
      int idleCount = 0;

      while(true) {
         try {
            Thread.sleep(delay);
            Screen canvas;
            if ((canvas = Constants.screen) != null) {
               // poll quickly while updates happen, slow down after ten idle rounds
               if (canvas.update()) {
                  delay = 100L;
                  idleCount = 0;
               } else if (++idleCount > 10) {
                  delay = 500L;
                  idleCount = 0;
               }
               continue;
            }

            delay = 500L;
         } catch (InterruptedException e) {
         } catch (Exception e) {
         }
      }
   }
}
