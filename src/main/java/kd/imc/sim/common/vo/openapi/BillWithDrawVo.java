/*
 * The withdraw notice sent to a business system: who withdrew which bills of which sellers, and when.
 */
package kd.imc.sim.common.vo.openapi;

import java.util.List;

/**
 * Plain holder of the notice fields, with no checks in any getter or setter.
 */
public class BillWithDrawVo {

    private String backPerson;
    /**
     * Kept as text, so its format is whatever the caller sets.
     */
    private String backTime;
    private String businessSystemCode;
    /**
     * Bill numbers of the withdrawn bills; the setter stores the given list itself, so later
     * changes to that list show through the getter.
     */
    private List<String> billNo;
    /**
     * Seller tax numbers, stored by reference like billNo.
     */
    private List<String> sellerTaxpayerId;

    public String getBackPerson() {
        return backPerson;
    }

    public void setBackPerson(String backPerson) {
        this.backPerson = backPerson;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public List<String> getBillNo() {
        return billNo;
    }

    /**
     * No copy is made; a null list stays null.
     */
    public void setBillNo(List<String> billNo) {
        this.billNo = billNo;
    }

    public List<String> getSellerTaxpayerId() {
        return sellerTaxpayerId;
    }

    public void setSellerTaxpayerId(List<String> sellerTaxpayerId) {
        this.sellerTaxpayerId = sellerTaxpayerId;
    }
}
