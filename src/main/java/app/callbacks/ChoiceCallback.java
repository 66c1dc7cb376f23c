package app.callbacks;

/**
 * Receives the option picked in an OptionsDialog.
 */
public interface ChoiceCallback {

    void onChoice(String value);
}
