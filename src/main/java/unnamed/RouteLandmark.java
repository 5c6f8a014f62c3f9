package unnamed;

public final class RouteLandmark
extends Item {
    public final int type;
    public final boolean isStart;
    public final boolean isStop;
    public final boolean isDetour;

    public RouteLandmark(int type, boolean atTurn, int distance, String label, String text, boolean isStart, boolean isStop, boolean isDetour) throws IllegalArgumentException {
        super(atTurn, distance, label, text);
        this.type = type;
        this.isStart = isStart;
        this.isStop = isStop;
        this.isDetour = isDetour;
    }

    /**
     * Text is rewritten only when the unit setting (units) is nonzero. The word before the
     * unit is replaced with the appendDistance output, and the unit itself is dropped. Distances
     * below 995 look up this.unit, and all others look up " km".
     */
    public final void appendText(StringBuffer stringBuffer, int offset) {
        String text = this.text;
        if (AppState.getInstance().units != 0) {
            String unitText = this.distance < 995 ? this.unit : " km";
            int unitIndex = text.indexOf(unitText);
            // Start of the number before the unit. In "Turn in 500 m", pos lands on "5".
            int pos = text.lastIndexOf(' ', unitIndex - 1) + 1;
            stringBuffer.append(text.substring(0, pos));
            UnitFormatter.appendDistance(this.distance, stringBuffer);
            pos = unitIndex + unitText.length();
            // For type 103, the integer word before "km/h" becomes mph, truncated: 100 km/h gives
            // 62 mph. If no such word exists, the rest of the text is copied unchanged. A
            // non-numeric word makes parseInt throw.
            if (this.type == 103) {
                // Convert the speed given in km/h to mph.
                int speedEnd = text.lastIndexOf(' ', text.indexOf("km/h") - 1);
                if (speedEnd > 0) {
                    int speedStart = text.lastIndexOf(' ', speedEnd - 1) + 1;
                    int kmh = Integer.parseInt(text.substring(speedStart, speedEnd));
                    int mph = (int)((double)kmh / 1.609344);
                    stringBuffer.append(text.substring(pos, speedStart));
                    stringBuffer.append(mph);
                    stringBuffer.append(" mph");
                } else {
                    stringBuffer.append(text.substring(pos, text.length()));
                }
            } else {
                stringBuffer.append(text.substring(pos, text.length()));
            }
        } else {
            stringBuffer.append(text);
        }
    }
}
