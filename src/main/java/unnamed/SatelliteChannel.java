package unnamed;

public final class SatelliteChannel {
    public short valueA;
    public short valueB;
    public short valueC;
    public boolean active;
    public boolean fresh;
    public boolean releasePending;
    public boolean releaseFresh;

    public SatelliteChannel() {
        this.active = false;
        this.fresh = false;
        this.releasePending = false;
        this.releaseFresh = false;
    }

    /**
     * Two-step latch. After activate, the first call marks the press fresh and the second clears
     * active, so a press stays active through one full update. updateReleased works the same way
     * for releases.
     */
    public final void updatePressed() {
        if (this.fresh) {
            this.active = false;
            this.fresh = false;
        } else if (this.active) {
            this.fresh = true;
        }
    }

    public final void updateReleased() {
        if (this.releaseFresh) {
            this.releasePending = false;
            this.releaseFresh = false;
        } else if (this.releasePending) {
            this.releaseFresh = true;
        }
    }

    public final void activate(short valueA, short valueB, short valueC) {
        this.active = true;
        this.fresh = false;
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
    }

    public final void markReleasePending() {
        this.releasePending = true;
        this.releaseFresh = false;
    }
}
