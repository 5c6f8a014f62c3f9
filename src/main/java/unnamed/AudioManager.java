/*
 * Drives the spoken route announcements and the end-of-turn cue sounds. A caller runs update with
 * each new RouteState: while the announcer is loaded it copies the state into fields and wakes the
 * background thread; otherwise, if the cues loaded, update plays the cues itself as turnDistance
 * crosses fixed distances. The thread in run waits on awaitSignal and picks a message from
 * edge-triggered checks: 1 on a step change, 2 when offRoute turns on, 3 on reaching the end and 4
 * on a speed warning. It then builds a SoundPlayer in startSound and plays it once the distance
 * left falls within range. The lock on this guards the flags and the step snapshot that update and
 * the thread share.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * The constructor starts the thread that runs the announcement loop, so update and run execute on
 * different threads.
 */
public final class AudioManager implements Runnable {

    private final RouteState state;
    private final GpsReceiver receiver;
    public boolean disabled = false;
    /**
     * lastDistance and coolDown are used only in the cue-only path of update, when the announcer
     * did not load.
     */
    private int lastDistance;
    private int coolDown;
    /**
     * Set only when loadAnnouncer succeeds; it selects which of the two paths update takes.
     */
    private boolean ready;
    private boolean active;
    private RouteAnnouncer announcer;
    /**
     * Set by update on a step change and cleared by consumePending, so each change is seen once by
     * the thread.
     */
    private boolean pending;
    /**
     * wasOffRoute, wasNearEnd and warningHandled hold the previous value of their flag, so the
     * checks below fire only on a change.
     */
    public boolean wasOffRoute;
    public boolean nearEnd;
    public boolean wasNearEnd;
    public boolean warningHandled = false;
    public boolean speedWarning = false;
    private boolean signalled;
    private RouteNode step;
    private int turnDistance;
    private RouteNode nextStep;
    private int nextLength;
    private int speed;
    private SoundPlayer player;
    /**
     * -1 means no countdown is running; otherwise it holds the distance of the next repeat,
     * lowered by 100 after each play.
     */
    private int countdown;
    /**
     * Extra distance from computeTiming, added to countdown in isInRange so a clip starts early
     * enough to finish.
     */
    private int leadTime;
    private boolean offRoute;
    private Sound endOfTurnSound_L = null;
    private Sound endOfTurnSound_R = null;
    private boolean cuesLoaded = false;
    
    public AudioManager(RouteState state)
    {
        this.state = state;
        this.receiver = GpsReceiver.getInstance();

        (new Thread(this)).start();
        // Voice off turns off announcements and cues.
        disabled = AppState.getInstance().isVoiceOff();
        
        // cuesLoaded becomes true only if both cue sounds load.
        loadSounds();
    }
    
    public final void update() {
    	
    	if (!disabled) {
	    		
	        if (ready) {
	        	// Only phase 3 activates announcements. Every call while ready wakes the
	        	// thread once.
	        	if (state.phase != 3) {
	                this.active = false;
	                // Wakes the thread, so a clip still playing is cut off.
	                signalReady();
	            }
	            else {
	                this.active = true;
	
	                this.offRoute = state.offRoute;
	                this.speedWarning = state.speedWarning;
	                
	                // Near end means there is no next step and remainingDistance is below 50.
	                if(state.nextStep == null && state.remainingDistance<50){
	                	nearEnd = true;
	                }else{
	                	nearEnd = false;
	                }
	                // A new step snapshots the next step and queues a restart. The snapshot is
	                // taken under the lock startSound holds while it reads it.
	                synchronized (this) {
	                    if (this.step!=state.step) {
	                    	step = state.step ;
	                        nextStep = state.nextStep;
	                        nextLength = state.nextLength;
	                        requestRestart();
	                    }

	                    turnDistance    = state.turnDistance;
	                    speed = receiver.speed;
	                }
	                
	                signalReady();
	            }
	        } else if(cuesLoaded){
	        	if(state.offRoute){
	        		// After offRoute clears, the first two updates only record lastDistance. Crossings
	        		// are checked from the third update on.
	        		coolDown = 2;
	        	}else{
			        	// turnDistance is compared with the previous update's value, so each cue
			        	// fires once, as a threshold is crossed going down.
			        	int distance = state.turnDistance;
		
		        	if(coolDown == 0){
		        		if(distance<60 && lastDistance >= 60){
			        		// Example: lastDistance 65 and distance 55 cross 60, so the right cue
			        		// is prefetched ahead of the crossing at 20.
			        		prepareRightCue();
			        	}
		        		if(distance<20 && lastDistance >= 20){
				        	playRightCue();
				        }
		        				        			        	
						// The three crossings share one call, so a jump from 520 to 90 plays the
						// left cue once, not three times.
						if((distance<100 && lastDistance >= 100) ||
							(distance<200 && lastDistance >= 200) || 
							(distance<500 && lastDistance >= 500)){
				        	playLeftCue();
				        }
		        	}
					  
		            // Saved during cool-down too, so the first check after it compares against a
		            // fresh distance.
		            lastDistance = distance;
		        	if(coolDown > 0){
		        		coolDown--;
		        	}
	        	}
	        }
    	}
    }
    
    public final void run() {
        loadAnnouncer();
        // With neither the announcer nor the cues loaded, the thread ends at once.
        if (!cuesLoaded && !ready) {
            return;
        }
        // int flags: restart the end-of-turn sounds, replay the previous message, start a new announcement
        int restart = 0;
        int repeat = 0;
        int start = 0;
        // savedMessage holds the message in use before a one-off message (2 or 4), so it can be
        // restored once that one has been started.
        int message = 0;
        int savedMessage = 0;
        
        for (;;) {
            awaitSignal();
            if (!disabled && active) {
                // True only on the update where offRoute flips, in either direction.
                if (offRouteChanged()) {
                    if (offRoute) {
                        savedMessage = message;
                        message = 2;
                        start = 1;
                        repeat = 1;
                    } else {
                        // Going back on route drops any running countdown, so startSound reads the
                        // live turnDistance.
                        countdown = -1;
                        start = 1;
                        restart = 1;
                        // A step change while off route is announced as soon as the route is
                        // rejoined.
                        if (consumePending()) {
                            message = 1;
                        }
                    }
                } else {
                    if (offRoute) {
                        // While offRoute stays on, signals are ignored.
                        continue;
                    }

                    // Checks run in priority order: a step change first, then near end, then the
                    // speed warning. Only one of them fires per signal.
                    if (consumePending()) {
                        message = 1;
                        start = 1;
                        restart = 1;
                    } 
                    else if (triggerNearEnd()) {
                        message = 3;
                        start = 1;
                    } 
                    else if (triggerWarning()) {
                        savedMessage = message;
                        message = 4;
                        countdown = -1;
                        start = 1;
                        repeat = 1;
                    }
                }

                // The left cue restarts on a step change and on rejoining the route.
                if (restart != 0) {
                    playLeftCue();
                    restart = 0;
                }

                // For turn types 14 and 15 nothing is started or played. start stays set, so the
                // sound starts on a later signal once the type changes.
                if (state.turnType != 14 && state.turnType != 15) {
                    if (start != 0) {
                        startSound(message);
                        start = 0;
                        // The one-off message is already in the player, so message can go back to
                        // its saved value at once.
                        if (repeat != 0) {
                            message = savedMessage;
                        }
                    }

                    // A repeated message plays at once, whatever the distance. It then sets start
                    // and waits for the next signal to rebuild the saved message.
                    if (player != null && (isInRange() || repeat != 0)) {
                        player.playAndWait();
                        if (repeat != 0) {
                            repeat = 0;
                            start = 1;
                            continue;
                        }

                        player = null;
                        // Example: an announcement at 300 leaves countdown 200, so another one is
                        // started; at 50 it drops to -50, becomes -1, and the repeats end.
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

            // Reached when disabled or not in phase 3; any clip still playing is stopped.
            if (player != null) {
                player.stop();
                player = null;
            }
        }
    }
    
    private void loadAnnouncer() {
        try {
            this.announcer = RouteAnnouncer.load();
            this.ready = true;
            // An IOException leaves ready false and countdown unchanged.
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
    
    public final synchronized boolean offRouteChanged() {
    
        // XOR is true when the flags differ; saving the new value means the next call returns
        // false until offRoute changes again.
        boolean result = wasOffRoute ^ offRoute;   
        wasOffRoute = offRoute;
        
        return result;
    }
    
    public final synchronized boolean triggerNearEnd() {
    
        boolean result;

        // Fires once when near end begins, and re-arms only after nearEnd turns false again.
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

    public final synchronized boolean triggerWarning() {
        boolean result;

        if (speedWarning && !warningHandled) {
            result = true;
            warningHandled = true;
        } else {
        	// Re-arms once speedWarning clears, so the next warning fires again.
        	warningHandled = speedWarning;
            result = false;
        }

        return result;
    }  
    
    private synchronized void signalReady() {
        // The flag keeps a signal sent before the thread waits, and any number of signals before
        // it wakes count as one.
        signalled = true;
        notifyAll();
    }

    private synchronized void awaitSignal() {
        // Interrupts are ignored; only signalReady ends the wait.
        while (!signalled) {
            try {
                wait();
            }
            catch (InterruptedException e) {
            }
        }
        signalled = false;
    }
    
    /**
     * Synchronized, so the step, nextStep and turnDistance read here stay consistent with the
     * snapshot update writes.
     */
    private synchronized void startSound(int message) {
        Announcement announcement;
        int nextDistance = 0;
        int distance = 0;

        if (player != null) {
            player.stop();
            player = null;
        }

        if (step != null) {
            if (countdown == -1) {
                // With no countdown running, the distance comes from turnDistance.
                distance = RouteAnnouncer.roundToBreak(turnDistance);
            } else {
                distance = RouteAnnouncer.roundToBreak(countdown);
            }

            // Zero with no next step and not near the end becomes -1.
            if (distance == 0 && state.nextStep == null && !nearEnd) {
                distance = -1;
            }
        }

        if (nextStep != null) {
            // The next step is announced only within 200 and outside states 14 and 15. Otherwise
            // it is dropped until the next step change.
            if (nextLength <= 200 && state.nextTurnType != 14 && state.nextTurnType != 15) {
                nextDistance = RouteAnnouncer.roundToBreak(nextLength);
            } else {
                nextStep = null;
            }
        }

        try {
            // A select that throws IllegalStateException yields no announcement, which leaves
            // player null.
            announcement = announcer.select(message, step, distance, nextStep, nextDistance);
        } catch (IllegalStateException e) {
            announcement = null;
        }

        if (announcement != null) {
            try {
                player = new SoundPlayer(announcement);
            } catch (MediaException e) {
                player = null;
            }

            if (player != null) {
                // A distance of 0 becomes 10, so isInRange still treats the countdown as running,
                // and a distance of -1 leaves it stopped.
                countdown = distance;
                if (countdown == 0) {
                    countdown = 10;
                }
                leadTime = RouteAnnouncer.computeTiming(step, player.durationMs, speed);
            }
        }
    }
    
    /**
     * Returns false while no countdown runs, so then a clip plays only when repeat is set.
     */
    private boolean isInRange() {
        if (countdown == -1) {
            return false;
        }
        
        // Example: countdown 200 and lead time 30 wait once turnDistance is 230 or less.
        if(turnDistance<=(countdown + leadTime)){
        	return true;
        }
        return false;
    }
    
    private void loadSounds(){
        String[] mp3Type = Sound.DEFAULT_TYPE;

        // Both fields load the same resource as two separate Sound objects, so one can be
        // prefetched while the other plays.
        endOfTurnSound_L = Sound.loadByName("endofturn",mp3Type );
        endOfTurnSound_R = Sound.loadByName("endofturn",mp3Type );
        
        if(endOfTurnSound_L != null && endOfTurnSound_R != null){
            cuesLoaded = true;
        }
    }

    private void playRightCue(){
    	endOfTurnSound_R.start();
    }
    
    private void prepareRightCue(){
    	// Stops the left cue and prefetches the right one for the coming playRightCue.
    	endOfTurnSound_L.stop();
    	endOfTurnSound_R.prefetch();				
    }

    private void playLeftCue(){
    	// Unlike the other cue methods this one checks disabled and cuesLoaded itself, because run
    	// also calls it.
    	if(disabled) return;
    	if(cuesLoaded){
    		endOfTurnSound_R.stop();
			endOfTurnSound_L.prefetch();
    		endOfTurnSound_L.start();
    	}
    }
}
