/*
 * Codes for taxation modes, with predicates that sort a raw code string into the tax-control
 * family ("0", "1", "2") or the all-electric family ("0", "01", "02"). A null or unknown code
 * makes every predicate return false because the comparison always calls equals on the constant's
 * value.
 */
package kd.imc.sim.common.model.invoice;

public enum TaxedTypeEnum {

	/*
	 * 数电票发票票种:normal--普通发票，subtract--减按计征，deduction--差额征税,all_e_deduction--差额征收
	 */
	normal("0"),
	subtract("1"),
	deduction("2"),

	all_e_deduction_full("01"),
	all_e_deduction("02");

	private final String value;

	TaxedTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	

	public static boolean taxControlTaxedType(String taxedType) {
		return
    			TaxedTypeEnum.normal.getValue().equals(taxedType)||
    			TaxedTypeEnum.subtract.getValue().equals(taxedType)||
    			TaxedTypeEnum.deduction.getValue().equals(taxedType);
	}

	/**
	 * "0" belongs to both families, so a normal code passes this check and the tax-control one.
	 */
	public static boolean alleTaxedType(String taxedType) {
		return TaxedTypeEnum.normal.getValue().equals(taxedType)
				|| TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)
				|| TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType);
	}

	public static boolean alleTaxedTypeDeduction(String taxedType) {
		return TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)
				|| TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType);
	}
	
	/**
	 * Covers deduction in both families, "2", "01" and "02", but not the reduced-rate "1".
	 */
	public static boolean deduction(String taxedType) {
		return TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)
				|| TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)
				|| TaxedTypeEnum.deduction.getValue().equals(taxedType);
	}

}
