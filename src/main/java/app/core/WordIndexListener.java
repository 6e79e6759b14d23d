/*
 * A single-method callback: implementers receive the new int index each time it changes.
 */
package app.core;

/**
 * Hears the bonus word index whenever BonusWordPanel sets it.
 */
public interface WordIndexListener {
	void onWordIndexChanged(int index);
}
