/*
 * Issues through a virtual UKey (device type 5).
 */
package kd.imc.sim.common.service.issueinvoice.impl;

public class VirtualUkeyIssueInvoiceImpl extends AbstractDeviceIssueInvoiceImpl {

    public VirtualUkeyIssueInvoiceImpl() {
        super("virtualUkey", "5");
    }
}
