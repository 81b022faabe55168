/*
 * Issues through a tax server of the LY kind (device type 4).
 */
package kd.imc.sim.common.service.issueinvoice.impl;

public class LyServerIssueInvoiceImpl extends AbstractDeviceIssueInvoiceImpl {

    public LyServerIssueInvoiceImpl() {
        super("lyServer", "4");
    }
}
