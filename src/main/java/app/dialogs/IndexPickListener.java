/*
 * Callback that receives a picked position as an int index.
 */
package app.dialogs;

public interface IndexPickListener {

	void onIndexPicked(int index);
}
