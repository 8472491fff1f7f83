/*
 * Callbacks a keyboard view fires on digit, delete and clear presses, and after each change.
 */
package qsbk.app.werewolf.widget.keyboard;

public interface KeyboardActionListener {
    public void onDelete();

    public void onClear();

    public void onNewText(String oldInput, String newInput);

    public void afterTextChanged(String input);
}
