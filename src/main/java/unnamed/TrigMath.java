package unnamed;

public final class TrigMath {

	// Series x - x^3/3 + x^5/5, converted from radians to degrees.
	public static final short atanDegrees(double value) {
		double sum = value;
		double factor = -1.0D * value * value;
		double term = sum * factor;

		for (int i = 3; i < 6; i += 2) {
			sum += term / i;
			term *= factor;
		}

		// Truncates toward zero. For example, 0.5 gives 0.4646 radians, about 26.6 degrees,
		// returned as 26.
		return (short) (int) (sum * 180.0D / Math.PI);
	}
}
