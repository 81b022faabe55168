/*
 * Issue channels by their issue source code.
 */
package kd.imc.bdm.common.helper;

public class DeviceHelper {

    /** Whether the channel gives OFD files itself: the all-electronic channels (12 service, 13 tax platform). */
    public static boolean isOfdDevice(String issueSource) {
        return "12".equals(issueSource) || "13".equals(issueSource);
    }
}
