/*
 * Issues through the block-chain invoicing service (device type 6).
 */
package kd.imc.sim.common.service.issueinvoice.impl;

public class BlockChainIssueInvoiceImpl extends AbstractDeviceIssueInvoiceImpl {

    public BlockChainIssueInvoiceImpl() {
        super("blockChain", "6");
    }
}
