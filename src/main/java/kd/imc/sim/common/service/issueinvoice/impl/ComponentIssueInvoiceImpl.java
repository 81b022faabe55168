/*
 * Issues through the tax component on the seller's computer (device types 0, and 3 for a simulated device).
 */
package kd.imc.sim.common.service.issueinvoice.impl;

public class ComponentIssueInvoiceImpl extends AbstractDeviceIssueInvoiceImpl {

    public ComponentIssueInvoiceImpl() {
        super("component", "0", "3");
    }
}
