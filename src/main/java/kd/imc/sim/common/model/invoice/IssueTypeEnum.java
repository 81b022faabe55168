/*
 * Issue types as numbers: blue or red.
 */
package kd.imc.sim.common.model.invoice;

public enum IssueTypeEnum {
    blue(0),
    red(1);

    private final int value;

    IssueTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
