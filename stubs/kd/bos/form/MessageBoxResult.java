/*
 * Stand-in for the platform's message box answer, each with its number.
 */
package kd.bos.form;

public enum MessageBoxResult {
    None(0), Yes(6), No(7), Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
