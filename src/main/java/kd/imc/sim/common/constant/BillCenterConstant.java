/*
 * Holds entity keys for the bill center's bill lists, status logs, push records and mapping
 * configuration. It also holds integer codes for the invoicing operation a bill undergoes: -1
 * cancel, 1 and 2 full and partial issue, 3 and 4 full and partial red flush, 5 and 6 full and
 * partial reissue after tax copying.
 */
package kd.imc.sim.common.constant;

/**
 * Only static constants are declared here, so callers use the class name and never need an
 * instance.
 */
public class BillCenterConstant {
   public static final String SIM_BILL_LIST = "sim_bill_list";//业务单列表
   public static final String SIM_RECEIVE_BILL = "sim_receive_bill"; //应收单列表
   public static final String SIM_BILL_LOG = "sim_bill_log";//状态日志
   public static final String SIM_BILL_REQUEST = "sim_bill_request";//推送记录
   public static final String SIM_FRONT_SYSTEM_CFG = "sim_front_system_cfg";//前置系统配置
   public static final String SIM_SOURCE_TARGET_ORG_REL = "sim_source_targe_org_rel";//来源单元-开票单元关系
   public static final String SIM_CLASS_MAPPING_CFG = "sim_class_mapping_cfg";//类别映射配置
    /**
     * 作废
     */
    public static final int CANCEL_INVOICE_OP_TYPE = -1;
    /**
     * 全额开票
     */
    public static final int FULLY_INVOICED_OP_TYPE = 1;
    /**
     * 部分开票
     */
    public static final int PARTIAL_INVOICING_OP_TYPE = 2;
    /**
     * 全部红冲
     */
    public static final int FULLY_RED_FLUSH_OP_TYPE = 3;
    /**
     * 部分红冲
     */
    public static final int PARTIAL_RED_FLUSH_OP_TYPE = 4;
    /**
     * 抄税全部重开
     */
    public static final int REPEAT_INVOICE_FULLY_OP_TYPE = 5;

    /**
     * 抄税部分重开
     */
    public static final int REPEAT_INVOICE_PARTIAL_OP_TYPE = 6;
    
}
