/*
 * Holds string codes for special invoice kinds: legacy two-digit codes and "E"-prefixed codes for
 * all-electric invoices. The nested enum pairs each all-electric kind with a display description,
 * an Excel label and the invoicing platform's code, and offers lookups between these forms. Most
 * lookups fall back to the normal code "00" when nothing matches. The two static predicates decide
 * whether a code is an all-electric special kind and whether that kind is converted as a single
 * row.
 */
package kd.imc.sim.common.model.invoice;

import java.util.Arrays;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 发票特殊票种类型
 */
public class InvoiceSpecialType {

    /**
     * 普通发票
     */
    public static final String NORMAL = "00";
    
    /**
     * Agricultural-product purchase code; the enum's PURCHASE constant takes its code from here,
     * not from the "E16" constant.
     */
    public static final String PURCHASE = "02";
    /**
     * 成品油
    */
    public static final String OIL = "08";

    /**
     * 卷烟
     */
    public static final String TOBACCO = "11";

    public static final String VEHICLE = "18";
    
    
    /**
     * 不动产租赁
     */
    public static final String ESTATE_LEASE = "E06";

    /**
     * 建筑
     */
    public static final String BUILD = "E03";

    /**
     * 不动产销售
     */
    public static final String ESTATE_SALE = "E05";

    /**
     * 货物运输
     */
    public static final String FREIGHT = "E04";

    /**
     * 成品油
     */
    public static final String ALL_ELE_OIL = "E01";

    /**
     * 卷烟
     */
    public static final String ALL_ELE_TOBACCO = "E18";
    
    /**
     * 农产品收购
     */
    public static final String ALL_ELE_PURCHASE = "E16";

    /**
     * 抵扣通行费
     */
    public static final String DKTXF = "06";

    /**
     * 不可抵扣通行费
     */
    public static final String BDKTXF = "07";
    
    /**
     * Only the seven all-electric kinds listed here take part in the lookups below; plain legacy
     * codes such as "08" or "11" are absent and resolve to the fallbacks.
     */
    public static enum InvoiceSpecialTypeEnum {
        
    	BUILD(InvoiceSpecialType.BUILD,"建筑服务","建筑服务（数电票）", "03"),
    	
    	ESTATE_LEASE(InvoiceSpecialType.ESTATE_LEASE, "不动产租赁","不动产经营租赁（数电票）", "06"),
    	
    	ESTATE_SALE(InvoiceSpecialType.ESTATE_SALE,"不动产销售", "不动产销售（数电票）", "05"),
    	
    	FREIGHT(InvoiceSpecialType.FREIGHT, "货物运输", "货物运输（数电票）", "04"),
    	
    	ALL_ELE_OIL(InvoiceSpecialType.ALL_ELE_OIL,"成品油","成品油（数电票）","01"),
    	
    	PURCHASE(InvoiceSpecialType.PURCHASE,"农产品收购","农产品收购（数电票）","16"),
    	
    	ALL_ELE_TOBACCO(InvoiceSpecialType.ALL_ELE_TOBACCO, "卷烟", "卷烟（数电票）","18");
    	
        private String code;
        private String description;
        private String excelDesctiption;
        /**
         * 开票平台特殊票种代码
         */
        private String lqCode;
        
        private InvoiceSpecialTypeEnum(String code,String description,String excelDesctiption, String lqCode) {
            this.code = code;
            this.description = description;
            this.excelDesctiption = excelDesctiption;
            this.lqCode = lqCode;
        }

        
        
        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
        public String getExcelDesctiption() {
            return excelDesctiption;
        }
        
        public String getLqCode() {
            return lqCode;
        }



		/**
		 * Linear scan by code that returns null, not "00", when no constant matches; a null code
		 * also yields null.
		 */
		public static String getDescriptionByCode(String code) {
            for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
                if (c.getCode().equals(code)) {
                    return c.description;
                }
            }
            return null;
        }

        /**
         * Needs an exact match on the Excel label, such as "建筑服务（数电票）" giving "E03"; any other
         * text, null included, gives "00".
         */
        public static String getCodeByExcelDescription(String excelDesctiption) {
            for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
                if (c.getExcelDesctiption().equals(excelDesctiption)) {
                    return c.code;
                }
            }
            return InvoiceSpecialType.NORMAL;
        }

        /**
         * Acts as a validity filter: a known code is returned unchanged, for example "E03" gives
         * "E03", while a blank or unknown code such as "08" gives "00".
         */
        public static String getCodeBySpecialType(String specilaType) {
            if (StringUtils.isBlank(specilaType)) {
                return InvoiceSpecialType.NORMAL;
            }
            for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
                if (c.getCode().equals(specilaType)) {
                    return c.code;
                }
            }
            return InvoiceSpecialType.NORMAL;
        }

		/**
		 * Reads the constant's lqCode, so "E06" gives "06" and PURCHASE's "02" gives "16".
		 * Blank, "00" or unknown input gives an empty string.
		 */
		public static String getLqCodeBySpecialType(String specilaType) {
			if (StringUtils.isBlank(specilaType) || InvoiceSpecialType.NORMAL.equals(specilaType)) {
				return "";
			}
			for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
				if (c.getCode().equals(specilaType)) {
					return c.lqCode;
				}
			}
			return "";
		}
		
		/**
		 * Reverse of the lqCode field: "06" gives "E06" and "16" gives "02"; an unmatched value
		 * gives "00".
		 */
		public static String getCodeByLqCode(String lqCode) {
			for(InvoiceSpecialTypeEnum enums:InvoiceSpecialTypeEnum.values()) {
				if(StringUtils.equals(enums.getLqCode(), lqCode)) {
					return enums.code;
				}
			}
			return InvoiceSpecialType.NORMAL;
		}
        
    }
    
    
    
    /**
     * 判断全电发票特殊交易类型对应的实体是否是特殊行内容。即该实体只有一行数据转换。
     * 特殊票种：建筑，不动产租赁，不动产销售，没有项目行这类东西。
     * @param specialType
     * @return
     */
    public static boolean allEleSpecialOneRow(String specialType) {
    	// A null check is made first, so the equals calls below never run on a null argument.
    	if(specialType == null ) {
    		return false;
    	}
    	// True for exactly three codes: "E03", "E06" and "E05". Other all-electric kinds, such as
    	// freight "E04", return false.
    	return BUILD.equals(specialType) ||
    			ESTATE_LEASE.equals(specialType) ||
    			ESTATE_SALE.equals(specialType);
    }

    /**
     * 判断传入的全电发票特殊票种是否是特殊票种
     * @param specialType
     * @return
     */
    public static boolean allEleSpecialType(String specialType) {
    	if(specialType == null ) {
    		return false;
    	}
    	// Tests membership among the enum codes, so "E04" and "02" give true while "08" and "00"
    	// give false.
    	return Arrays.stream(InvoiceSpecialType.InvoiceSpecialTypeEnum.values()).anyMatch(enums-> enums.getCode().equals(specialType));
    }

}
