/*
 * Collects the string keys under which the invoice-creation pages store and read shared cached
 * values, such as batch ids, order numbers, loaded detail, deduction and freight rows,
 * tax-inclusion flags, and seller and device identifiers. The writer and the reader must use the
 * same key, so changing a value breaks lookups of data already cached under the old one.
 */
package kd.imc.sim.common.constant;

public class CreateInvoiceCacheConstant {
    public static final String CACHE_KEY_BATCH_FID = "invoiceBatchFid";//缓存集合
    public static final String CACHE_KEY_BATCH_ORDER_NO = "batchOrderNo";//缓存订单号
    public static final String CACHE_KEY_LOAD_ITEM = "loadItems";//明细集合
    public static final String CACHE_KEY_LOAD_DEDUC_ITEM = "loadDeducItems";//扣除额集合
    public static final String CACHE_KEY_LOAD_FREIGHT_ITEM = "loadFreightItems";//货运信息
    public static final String CACHE_KEY_LOAD_TAX_FLAG = "loadTaxFlag";//含税不含税标识
    /**
     * Unlike the load keys above, this key and the next keep the invoice's original detail and
     * deduction data.
     */
    public static final String CACHE_KEY_INVOICE_ITEM = "issueItemData";//存放原始发票明细数据
    public static final String CACHE_KEY_DEDUC_ITEM = "issueDeducItem";//存放原始发票扣除额数据
    public static final String CACHE_KEY_FREIGHT_ITEM = "freightItem";//货运信息
    public static final String CACHE_KEY_EDIT_TYPE = "editType";//编辑类型(发票编辑页面按规则汇总用到)
    public static final String CACHE_KEY_BATCH_SAVE = "batchSave";//批量保存
    public static final String CACHE_KEY_EQUIPMENT_NO = "equipment_no";//设备号
    public static final String CACHE_KEY_SELLER_TAX_NO = "seller_tax_no";//销售方纳税人号

    public static final String CACHE_KEY_SELECT_BILL_ISSUETYPE = "select_bill_issyetype";//票种
    public static final String CACHE_KEY_SELECT_BILL_NEXT_PARAM = "select_bill_next_param";//下一步参数

    //发票缓存表key
    public static final String CACHE_KEY_REDINFO_INVOICE_PARAM = "redinfo_invoice_param";// 开蓝
    public static final String CACHE_KEY_REDINFO_DB_PARAM = "redinfo_db_param";// 查询db中的蓝字发票
}
