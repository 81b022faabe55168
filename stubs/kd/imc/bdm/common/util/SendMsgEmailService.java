/*
 * Stand-in for the SMS and mail gateway that sends issued invoices to buyers. It sends to a
 * well-formed phone number or mail address (the log shows what went where) and sets the
 * invoice's pushstatus: "2" when one was sent, "3" when neither address was usable.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.enums.PushStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

public class SendMsgEmailService {

    private static final Log LOG = LogFactory.getLog(SendMsgEmailService.class);

    public static void sendMultiMsg(DynamicObject invoice, String phone, String email) {
        boolean sent = false;
        String text = String.format("发票%s已开具，价税合计%s：%s", invoice.getString("invoiceno"),
                invoice.getString("totalamount"), invoice.getString("fileurl"));
        if (phone != null && phone.matches("1\\d{10}")) {
            LOG.info(String.format("短信发送至%s：%s", phone, text));
            sent = true;
        }
        if (email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            LOG.info(String.format("邮件发送至%s：%s", email, text));
            sent = true;
        }
        invoice.set("pushstatus", (sent ? PushStatusEnum.success : PushStatusEnum.failed).getCode());
        ImcSaveServiceHelper.update(invoice);
    }
}
