/*
 * Holds a two-part percentage split plus the remainder to 100, read from and written as
 * "first;second" text, so the remainder is never stored in that form. Unless the four-argument
 * constructor turns it off, normalizing replaces out-of-range parts with 80 and 10.
 */
package app.quiz;

public final class PercentSplit {
	public int firstPercent;
	public int secondPercent;
	public int remainder;
	
	public PercentSplit(int firstPercent, int secondPercent, int remainder) {
		this(firstPercent, secondPercent, remainder, true);
	}
	
	public PercentSplit(int firstPercent, int secondPercent, int remainder, boolean normalize) {
		this.firstPercent = firstPercent;
		this.secondPercent = secondPercent;
		this.remainder = remainder;

		if (normalize)
			normalize();
	}
	
	public PercentSplit(String value) {
		String[] split = value.split(";");
		firstPercent = Integer.parseInt(split[0]);
		secondPercent = Integer.parseInt(split[1]);

		normalize();
	}
	
	/**
	 * Example: 120 and 30 become 80 and 10 with remainder 10; 95 and 50 become 95 and 10 with
	 * remainder -5, so the total stays 100 but the remainder can go negative.
	 */
	private void normalize() {
		this.firstPercent = this.firstPercent < 0 || this.firstPercent > 100 ? 80 : this.firstPercent;
		this.secondPercent = this.secondPercent < 0 || this.secondPercent > 100 || this.secondPercent + firstPercent > 100 ? 10 : this.secondPercent;
		this.remainder = 100 - firstPercent - secondPercent;
	}

	public int getTotal() {
		return firstPercent + secondPercent + remainder;
	}
	
	@Override
	public String toString() {
		return String.format("%1$d;%2$d", firstPercent, secondPercent);
	}
}
