package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: an opaque position in the purchase history (here an index).
 */
public class Offset {

	public static final Offset BEGINNING = new Offset(0);

	private final int index;

	Offset(int index) {
		this.index = index;
	}

	int index() { return index; }

	public static Offset fromString(String text) {
		return new Offset(Integer.parseInt(text));
	}

	@Override
	public String toString() { return Integer.toString(index); }
}
