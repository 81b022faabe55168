/*
 * Issues through a tax device in host mode (device type 2).
 */
package kd.imc.sim.common.service.issueinvoice.impl;

public class HostModeIssueInvoiceImpl extends AbstractDeviceIssueInvoiceImpl {

    public HostModeIssueInvoiceImpl() {
        super("hostMode", "2");
    }
}
