/*
 * Immutable pair of a display label and the int value used for selection.
 */
package app.dialogs;

public final class FilterOption {

	public final int value;
	public final String label;

	public FilterOption(String label, int value) {
		this.value = value;
		this.label = label;
	}
}
