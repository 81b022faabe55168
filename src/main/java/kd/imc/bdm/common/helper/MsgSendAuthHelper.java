/*
 * Whether an organization may send invoices to buyers by SMS.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.util.ImcConfigUtil;

public class MsgSendAuthHelper {

    /** Set per organization in imc_config (key msg_send_auth, subkey the org id, value "1"). */
    public static boolean msgSendAuthByOrgId(Long orgId) {
        return "1".equals(ImcConfigUtil.getValue("msg_send_auth", String.valueOf(orgId)));
    }
}
