/*
 * An issuing channel: whether it issues an invoice (support), and issuing it (issue), whose
 * MsgResponse carries the result code and, on success, the issued invoice's data as JSON.
 */
package kd.imc.sim.common.service.issueinvoice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.model.MsgResponse;

public interface IIssueInvoice {

    Log log = LogFactory.getLog(IIssueInvoice.class);

    boolean support(DynamicObject invoice);

    MsgResponse issue(DynamicObject invoice);
}
