package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * Runs spoken route announcements on its own thread. Separately, it plays end-of-turn cues as
 * distance falls past fixed thresholds.
 */
public final class AudioManager implements Runnable {

    private final RouteState simulationEngine;
    private final GpsReceiver settings;
    public boolean disabled = false;
    private int lastSpeed;
    private int coolDown;
    private boolean ready;
    private boolean active;
    private RouteAnnouncer decoder;
    private boolean pending;
    public boolean prevEnabled;
    public boolean nearEnd;
    public boolean wasNearEnd;
    public boolean lockHandled = false;
    public boolean locked = false;
    private boolean signalled;
    private RouteNode sourcePoint;
    private int remaining;
    private RouteNode targetPoint;
    private int targetDistance;
    private int clockValue;
    private SoundPlayer player;
    private int countdown;
    private int leadTime;
    private boolean enabled;
    private Sound endOfTurnSound_L = null;
    private Sound endOfTurnSound_R = null;
    private boolean available = false;
    
    public AudioManager(RouteState simulationEngine)
    {
        this.simulationEngine = simulationEngine;
        this.settings = GpsReceiver.getInstance();

        (new Thread(this)).start();
        // Debug mode turns off announcements and cues.
        disabled = AppState.getInstance().isDebugMode();
        
        loadSounds();
    }
    
    public final void update() {
    	
    	if (!disabled) {
	    		
	        if (ready) {
	        	// Only phase 3 activates announcements. Every call while ready wakes the
	        	// thread once.
	        	if (simulationEngine.phase != 3) {
	                this.active = false;
	                // Wakes the thread, so a clip still playing is cut off.
	                signalReady();
	            }
	            else {
	                this.active = true;
	
	                this.enabled = simulationEngine.offRoute;
	                this.locked = simulationEngine.speedWarning;
	                
	                // Near end means there is no next step and remainingDistance is below 50.
	                if(simulationEngine.nextStep == null && simulationEngine.remainingDistance<50){
	                	nearEnd = true;
	                }else{
	                	nearEnd = false;
	                }
	                // A new source point snapshots the target and queues a restart. The snapshot is
	                // taken under the lock startSound holds while it reads it.
	                synchronized (this) {
	                    if (this.sourcePoint!=simulationEngine.step) {
	                    	sourcePoint = simulationEngine.step ;
	                        targetPoint = simulationEngine.nextStep;
	                        targetDistance = simulationEngine.nextLength;
	                        requestRestart();
	                    }

	                    remaining    = simulationEngine.turnDistance;
	                    clockValue = settings.speed;
	                }
	                
	                signalReady();
	            }
	        } else if(available){
	        	if(simulationEngine.offRoute){
	        		// After enabled clears, the first two updates only record lastSpeed. Crossings
	        		// are checked from the third update on.
	        		coolDown = 2;
	        	}else{
			        	int speed = simulationEngine.turnDistance;
		
		        	if(coolDown == 0){
		        		if(speed<60 && lastSpeed >= 60){
			        		stopAndPlay();
			        	}
		        		if(speed<20 && lastSpeed >= 20){
				        	checkPlaying();
				        }
		        				        			        	
						// Fires only on a downward crossing. Example: 120 then 90 crosses 100.
						if((speed<100 && lastSpeed >= 100) ||
							(speed<200 && lastSpeed >= 200) || 
							(speed<500 && lastSpeed >= 500)){
				        	restartSounds();
				        }
		        	}
					  
		            lastSpeed = speed;
		        	if(coolDown > 0){
		        		coolDown--;
		        	}
	        	}
	        }
    	}
    }
    
    public final void run() {
        loadDecoder();
        // Exits at once unless the decoder loaded or the sounds are available.
        if (!available && !ready) {
            return;
        }
        // int flags: restart the end-of-turn sounds, replay the previous message, start a new announcement
        int restart = 0;
        int repeat = 0;
        int start = 0;
        int message = 0;
        int savedMessage = 0;
        
        for (;;) {
            awaitSignal();
            if (!disabled && active) {
                // Turning on plays message 2, then the saved message. Turning off resets the
                // countdown and restarts the cues.
                if (enabledChanged()) {
                    if (enabled) {
                        savedMessage = message;
                        message = 2;
                        start = 1;
                        repeat = 1;
                    } else {
                        countdown = -1;
                        start = 1;
                        restart = 1;
                        if (consumePending()) {
                            message = 1;
                        }
                    }
                } else {
                    if (enabled) {
                        // While enabled stays on, signals are ignored.
                        continue;
                    }

                    // Priority order: a pending restart, then reaching the near end, then
                    // finishing. Each fires once per edge.
                    if (consumePending()) {
                        message = 1;
                        start = 1;
                        restart = 1;
                    } 
                    else if (triggerNearEnd()) {
                        message = 3;
                        start = 1;
                    } 
                    else if (triggerFinished()) {
                        savedMessage = message;
                        message = 4;
                        countdown = -1;
                        start = 1;
                        repeat = 1;
                    }
                }

                if (restart != 0) {
                    restartSounds();
                    restart = 0;
                }

                // States 14 and 15 suppress playback.
                if (simulationEngine.turnType != 14 && simulationEngine.turnType != 15) {
                    if (start != 0) {
                        startSound(message);
                        start = 0;
                        if (repeat != 0) {
                            message = savedMessage;
                        }
                    }

                    if (player != null && (isInRange() || repeat != 0)) {
                        player.waitIfPlaying();
                        if (repeat != 0) {
                            // A repeat waits for the current clip and then plays the restored
                            // message.
                            repeat = 0;
                            start = 1;
                            continue;
                        }

                        player = null;
                        // Each finished play lowers the countdown by 100 and replays until it
                        // drops below zero. Example: 250 replays at 150 and 50, then stops.
                        countdown -= 100;
                        if (countdown < 0) {
                            countdown = -1;
                        }
                        if (countdown != -1) {
                            start = 1;
                        }
                    }
                }
                continue;
            }

            // Inactive or disabled: any clip still playing is cut off.
            if (player != null) {
                player.stop();
                player = null;
            }
        }
    }
    
    private void loadDecoder() {
        try {
            this.decoder = RouteAnnouncer.load();
            this.ready = true;
            this.countdown = -1;
        } catch (IOException e) {
        }
    }
    
    public final synchronized void requestRestart() {
    	this.pending = true;
    }
    
    public final synchronized boolean consumePending() {
	    	boolean result;
	    	
	        if (pending) {
	            pending = false;
	            result = true;
	        } else {
	            result = false;
	        }
        
        return result;
    }
    
    public final synchronized boolean enabledChanged() {
    
        // The first call compares against false.
        boolean result = prevEnabled ^ enabled;   
        prevEnabled = enabled;
        
        return result;
    }
    
    public final synchronized boolean triggerNearEnd() {
    
        boolean result;

        if (nearEnd && !wasNearEnd) {
            result = true;
            wasNearEnd = true;
        } else {
            if (!nearEnd) {
                wasNearEnd = false;
            }
            
            result = false;
        }

        return result;
    }

    public final synchronized boolean triggerFinished() {
        boolean result;

        if (locked && !lockHandled) {
            result = true;
            lockHandled = true;
        } else {
        	// Re-arms once locked clears, so the next lock fires again.
        	lockHandled = locked;
            result = false;
        }

        return result;
    }  
    
    private synchronized void signalReady() {
        // Signals coalesce: several signals before the thread wakes are handled as one.
        signalled = true;
        notifyAll();
    }

    private synchronized void awaitSignal() {
        while (!signalled) {
            try {
                // Interrupts are ignored. Only signalReady releases the wait.
                wait();
            }
            catch (InterruptedException e) {
            }
        }
        signalled = false;
    }
    
    private synchronized void startSound(int semaphore) {
        Announcement syntharanger;
        int lastPrefixInsertionItem = 0;
        int counter = 0;

        if (player != null) {
            player.stop();
            player = null;
        }

        if (sourcePoint != null) {
            if (countdown == -1) {
                // With no countdown running, the distance comes from remaining.
                counter = RouteAnnouncer.roundToBreak(remaining);
            } else {
                counter = RouteAnnouncer.roundToBreak(countdown);
            }

            // Zero with no target ahead and not near the end becomes -1.
            if (counter == 0 && simulationEngine.nextStep == null && !nearEnd) {
                counter = -1;
            }
        }

        if (targetPoint != null) {
            // A target is announced only within 200 and outside states 14 and 15. Otherwise it is
            // dropped until the next source change.
            if (targetDistance <= 200 && simulationEngine.nextTurnType != 14 && simulationEngine.nextTurnType != 15) {
                lastPrefixInsertionItem = RouteAnnouncer.roundToBreak(targetDistance);
            } else {
                targetPoint = null;
            }
        }

        try {
            syntharanger = decoder.select(semaphore, sourcePoint, counter, targetPoint, lastPrefixInsertionItem);
        } catch (IllegalStateException e) {
            syntharanger = null;
        }

        if (syntharanger != null) {
            try {
                player = new SoundPlayer(syntharanger);
            } catch (MediaException e) {
                player = null;
            }

            if (player != null) {
                countdown = counter;
                if (countdown == 0) {
                    // Zero becomes 10 so the countdown is not -1 and isInRange can still trigger.
                    // The next subtraction of 100 then ends it.
                    countdown = 10;
                }
                leadTime = RouteAnnouncer.computeTiming(sourcePoint, player.durationMs, clockValue);
            }
        }
    }
    
    private boolean isInRange() {
        if (countdown == -1) {
            return false;
        }
        
        // Example: countdown 200 and lead time 30 wait once remaining is 230 or less.
        if(remaining<=(countdown + leadTime)){
        	return true;
        }
        return false;
    }
    
    private void loadSounds(){
        String[] mp3Type = Sound.DEFAULT_TYPE;

        // Loaded twice from the same resource so left and right are separate players.
        endOfTurnSound_L = Sound.loadByName("endofturn",mp3Type );
        endOfTurnSound_R = Sound.loadByName("endofturn",mp3Type );
        
        if(endOfTurnSound_L != null && endOfTurnSound_R != null){
            available = true;
        }
    }

    private void checkPlaying(){
    	endOfTurnSound_R.isPlaying();
    }
    
    private void stopAndPlay(){
    	endOfTurnSound_L.stop();
    	endOfTurnSound_R.play();				
    }

    private void restartSounds(){
    	// Does nothing while disabled or when either cue failed to load.
    	if(disabled) return;
    	if(available){
    		endOfTurnSound_R.stop();
			endOfTurnSound_L.play();
    		endOfTurnSound_L.isPlaying();
    	}
    }
}
