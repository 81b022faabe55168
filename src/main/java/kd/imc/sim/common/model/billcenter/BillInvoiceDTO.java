/*
 * Plain mutable holder that links one business bill, identified by tenant, system, bill number and
 * product, to the invoices issued for it by serial number. It also carries the invoiced amount,
 * the red-flush or write-off amount and an operation type, and has no logic beyond its getters and
 * setters.
 */
package kd.imc.sim.common.model.billcenter;

import java.math.BigDecimal;

/**
 * 票据与发票的请求关系DTO
 */
public class BillInvoiceDTO {

	/**
	 * 租户编码
	 */
	private String tenantNo;
	/**
	 * 系统编码
	 */
	private String systemCode;
	/**
	 * 单据编号
	 */
	private String billNo;

	/**
	 * 产品编码
	 */
	private String productId;

	/**
	 * 发票流水号
	 */
	private String[] invoiceSerialNos;

	/**
	 * Invoiced amount for the linked invoices; like the red-flush amount it stays null until a
	 * setter assigns it.
	 */
	private BigDecimal invoiceAmount;
	/**
	 * 操作类型
	 */
	private int opType;

	public String getTenantNo() {
		return tenantNo;
	}

	public void setTenantNo(String tenantNo) {
		this.tenantNo = tenantNo;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Returns the stored array reference itself, so a caller's changes to its elements are seen
	 * through this object.
	 */
	public String[] getInvoiceSerialNos() {
		return invoiceSerialNos;
	}
	public void setInvoiceSerialNos(String[] invoiceSerialNos) {
		this.invoiceSerialNos = invoiceSerialNos;
	}

	public BigDecimal getInvoiceAmount() {
		return invoiceAmount;
	}

	public void setInvoiceAmount(BigDecimal invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}

	/**
	 * Being a primitive int, the operation type reads 0 when it was never set.
	 */
	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	/* 已红冲/冲销金额 */
	private BigDecimal redFlushAmount;

	public BigDecimal getRedFlushAmount() {
		return redFlushAmount;
	}

	public void setRedFlushAmount(BigDecimal redFlushAmount) {
		this.redFlushAmount = redFlushAmount;
	}
}
