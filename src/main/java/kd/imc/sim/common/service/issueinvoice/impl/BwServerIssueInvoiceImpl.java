/*
 * Issues through a tax server of the BW kind (device type 1).
 */
package kd.imc.sim.common.service.issueinvoice.impl;

public class BwServerIssueInvoiceImpl extends AbstractDeviceIssueInvoiceImpl {

    public BwServerIssueInvoiceImpl() {
        super("bwServer", "1");
    }
}
