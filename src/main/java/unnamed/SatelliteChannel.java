package unnamed;

public final class SatelliteChannel {
    public short elevation;
    public short azimuth;
    public short snr;
    public boolean active;
    public boolean aged;
    public boolean usedInFix;
    public boolean fixAged;

    public SatelliteChannel() {
        this.active = false;
        this.aged = false;
        this.usedInFix = false;
        this.fixAged = false;
    }

    /**
     * Two-step latch. After activate, the first call marks the channel aged and the second clears
     * active, so a channel stays active through one full update. ageFix works the same way
     * for markUsedInFix.
     */
    public final void ageView() {
        if (this.aged) {
            this.active = false;
            this.aged = false;
        } else if (this.active) {
            this.aged = true;
        }
    }

    public final void ageFix() {
        if (this.fixAged) {
            this.usedInFix = false;
            this.fixAged = false;
        } else if (this.usedInFix) {
            this.fixAged = true;
        }
    }

    public final void activate(short elevation, short azimuth, short snr) {
        this.active = true;
        this.aged = false;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.snr = snr;
    }

    public final void markUsedInFix() {
        this.usedInFix = true;
        this.fixAged = false;
    }
}
