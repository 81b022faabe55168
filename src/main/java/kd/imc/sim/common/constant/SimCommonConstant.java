/*
 * Constants shared by this module's helpers.
 */
package kd.imc.sim.common.constant;

public class SimCommonConstant {

    /** How long a notification stays on the view, in milliseconds. */
    public static final int SHOW_TIME = 3000;
}
