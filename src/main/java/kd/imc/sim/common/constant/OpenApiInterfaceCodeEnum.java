/*
 * Maps each open-API interface code to a functional group, a description and the fully qualified
 * name of the class that serves it. The constructor builds that class name from a fixed package
 * root plus the group, so the group also acts as a sub-package segment. getInterfaceByCode is the
 * only lookup: it scans values() for an exact code match and returns null when none is found. All
 * fields are set once in the constructor and only read afterwards.
 */
package kd.imc.sim.common.constant;

public enum OpenApiInterfaceCodeEnum {

    /**
     * Arguments are, in order: group (sub-package), the code callers send, a Chinese description,
     * and the simple class name that the constructor turns into a full name.
     */
    BILL_RECEIVE("bill", "BILL.RECEIVE", "账单接收接口", "BillReceiveServiceImpl"),
    /**
     * 单据作废接口，适用于纸票
     */
    BILL_CANCEL("bill", "BILL.INVOICE.CANCEL", "单据作废接口，适用于纸票", "BillCancelServiceImpl"),
    /**
     * 单据开票接口，适用于纸票
     */
    BILL_CREATE("bill", "BILL.INVOICE.CREATE", "单据作废接口，适用于纸票", "BillCreateServiceImpl"),
    BILL_QUICK_RED("bill", "BILL.QUICK.RED", "单据快速红冲", "BillQuickRedServiceImpl"),
    BILL_PUSH("bill", "BILL.PUSH", "单据推送", "BillPushServiceImpl"),
    BILL_INVOICE_QUERY("bill", "BILL.INVOICE.QUERY", "单据发票查询", "BillInvoiceQueryImpl"),
    BILL_WITHDRAW("bill", "BILL.WITHDRAW", "单据撤回", "BillWithdrawImpl"),
    BILL_REVERSE_CREATE("bill", "BILL.REVERSE.CREATE", "创建逆向单据", "BillReverseCreateServiceImpl"),
    BILL_REISSUE_CREATE("bill", "BILL.REISSUE.CREATE", "创建重开单据", "BillReIssueCreateServiceImpl"),
    BILL_QUERY_ONE("bill", "BILL.QUERYONE", "查询开票申请单id", "BillQueryOneServiceImpl"),
    BILL_STARRY_KEY_QUEYR("bill", "BILL.STARRYSKY.QUERY", "星空单据查询", "StarrySkyBillInvoiceQueryImpl"),
    BILL_EAS_QUEYR("bill", "BILL.EAS.QUERY", "EAS单据查询", "EasBillInvoiceQueryImpl"),

    /**
     * 税控服务器接口
     */
    INVOICE_OPEN("invoice", "INVOICE.OPEN", "发票开具接口，适用于增值税专用发票纸票及电票、增值普通发票纸票及电票", "InvoiceOpenServiceImpl"),
    INVOICE_CREATE("invoice", "INVOICE.CREATE", "同步发票开具接口，适用于增值税专用发票纸票及电票、增值普通发票纸票及电票", "InvoiceCreateServiceImpl"),
    INVOICE_RESEND("invoice", "INVOICE.RESEND", "发票邮件短信重发接口", "EmailAndMsgResendServiceImpl"),
    INVOICE_IMPORT("invoice", "INVOICE.IMPORT", "示例企业发票导入", "InvoiceApiImportImpl"),
    QUICK_RED("invoice", "QUICK.RED", "快速红冲接口，暂时只支持普票", "QuickRedInvoiceServiceImpl"),
    INVOICE_CANCEL("invoice", "INVOICE.CANCEL", "发票作废接口，适用于增值税专用发票纸票、增值普通发票纸票", "InvoiceCancelServiceImpl"),
    INVOICE_QUERY("invoice", "INVOICE.QUERY", "发票查询接口，适用于增值税专用发票纸票及电票、增值普通发票纸票及电票", "InvoiceQueryServiceImpl"),
    INVOICE_PRINT("invoice", "INVOICE.PRINT", "发票打印，仅支持调用打印纸质发票", "InvoicePrintServiceImpl"),

    /**
     * 机动车发票开具
     */
    INVOICE_OPEN_VEHICLE("vehicle", "INVOICE.OPEN.VEHICLE", "机动车票开具", "VehicleInvoiceOpenServiceImpl"),
    INVOICE_RED_VEHICLE("vehicle", "INVOICE.RED.VEHICLE", "机动车票红冲", "VehicleInvoiceRedServiceImpl"),
    VEHICLE_INVOICE_CANCEL("vehicle", "INVOICE.CANCEL.VEHICLE", "机动车统一发票作废接口", "VehicleInvoiceCancelServiceImpl"),
    INVOICE_QUERY_VEHICLE("vehicle", "INVOICE.QUERY.VEHICLE", "机动车发票查询接口，适用于机动车销售统一发票", "VehicleInvoiceQueryServiceImpl"),

    /**
     * 红字信息表申请下载
     */
    REDINFOBILL_APPLY("redinfo", "REDINFOBILL.APPLY", "红字信息表申请接口，适用于增值税专用发票纸票及电票", "RedInfoBillApplyServiceImpl"),
    REDINFOBILL_DOWNLOAD("redinfo", "REDINFOBILL.DOWNLOAD", "红字信息表下载，适用于增值税专用发票纸票、电票", "RedInfoBillDownloadServiceImpl"),

    EQINFO_FIND("common", "EQINFO.FIND", "开票设备列表查询接口，当同一税号下有多个开票设备时，获取开票设备列表自行管理", "FindEquipmentServiceImpl"),
    INVOICETYPE_QUERY("common", "INVOICETYPE.QUERY", "发票类型查询", "GetInvoiceTypeImpl"),
    INVOICE_STOCK_QUERY("common", "INVOICE.STOCK.QUERY", "发票库存查询", "InvoiceStockQueryImpl"),

    EQUIPMENT_STOCK_QUERY("common", "EQUIPMENT.STOCK.QUERY", "即时查询设备库存接口", "QueryStockImpl"),

    QR_GET_BILL("qr", "QR.GET.BILL", "扫码开票拉取或生成销售单-二次扫码", "QRGetBillServiceImpl"),

    QR_GET_BILL_LIST("qr", "QR.GET.BILL_LIST", "扫码开票拉取或生成销售单-二次扫码", "QRGetBillListServiceImpl"),

    QR_INVOICE_OPEN("qr", "QR.INVOICE.OPEN", "扫码开票-开票", "QRInvoiceOpenServiceImpl"),
    IMAC_SYNC_CARDBAG("qr", "IMAC.SYNC.CARDBAG", "同步插入卡包状态到发票云", "ImacSyncCardBagStateServiceImpl"),
    QR_INVOICE_EMAIL("qr", "QR.INVOICE.EMAIL", "移动云发票邮箱重推", "IMacMsgResendServiceImpl"),

    QR_SAVE_BUYER("qr", "QR.SAVE.BUYER", "桌牌扫码-保存购方信息", "QRSaveBuyerServiceImpl"),

    /**
     * Constants in the alle group resolve to classes under the impl.alle package.
     */
    ALLE_INVOICE_OPEN("alle", "ALLE.INVOICE.OPEN", "数电开票", "InvoiceOpenAllEServiceImpl"),
    YYPT_ADD_ORG("alle", "YYPT.ADD.ORG", "数电新增企业", "AllEAddOrgAndCompanyImpl"),
    ALLE_INVOICE_RED("alle", "ALLE.INVOICE.RED", "数电红冲", "AllEQuickRedInvoiceServiceImpl"),
    CREDITLINE_QUERY("alle", "CREDITLINE.QUERY", "授信额度查询", "AllEQueryCreditQuotaServiceImpl"),
    ALLE_INVOICE_QUERY("alle", "ALLE.INVOICE.QUERY", "数电票查询", "AllEInvoiceQueryServiceImpl"),
    ALLE_BATCH_QUERY("alle", "ALLE.BATCH.QUERY", "数电批量发票查询", "AllEInvoiceBatchQueryServiceImpl"),
    ALLE_LOGIN_CHECK("alle", "ALLE.LOGIN.CHECK", "数电电子税局登录检测", "AllELoginCheckServiceImpl"),

    REDCONFIRMBILL_APPLY("redconfirm", "REDCONFIRMBILL.APPLY", "红字信息表确认单申请录入接口", "RedConfirmBillApplyServiceImpl"),
    /**
     * The code here carries an ALLE prefix that the constant name lacks, so lookups must pass the
     * code string, not the constant name.
     */
    REDCONFIRMBILL_QUERY("redconfirm", "ALLE.REDCONFIRMBILL.QUERY", "红字信息表确认单查询接口", "RedConfirmBillQueryServiceImpl"),
    REDCONFIRMBILL_REVOKE("redconfirm", "REDCONFIRMBILL.REVOKE", "红字信息表确认单撤销接口", "RedConfirmBillRevokeServiceImpl"),
    REDCONFIRMBILL_CONFIRM("redconfirm", "REDCONFIRMBILL.CONFIRM", "红字信息表确认单确认接口", "RedConfirmBillConfirmServiceImpl"),

    // 联云开票成功回调
    ISMC_CALLBACK_INVOICE("ismc","ISMC.CALLBACK.INVOICE","联云开票成功税控系统云回调发票云","ISMCCallbackInvoiceServiceImpl"),

    /**
     * Its code, CALLBACK.CONFIG.INIT, does not start with its group name; the group only decides
     * the package of the implementation class.
     */
    EAS_CALLBACK_CONFIG_INIT("eas","CALLBACK.CONFIG.INIT","回调EAS系统鉴权参数初始化","EasCallBackConfigInitImpl"),

    XK_CALLBACK_CONFIG_INIT("xk","XK.CALLBACK.CONFIG.INIT","回调星空系统鉴权参数初始化","XkCallBackConfigInitImpl");

    /**
     * Group name, also inserted as the sub-package segment of impl.
     */
    private String packagePrefix;
    /**
     * Exact key matched by getInterfaceByCode; the match is case-sensitive, as String.equals is.
     */
    private String code;
    private String desc;

    /**
     * Holds the full name built in the constructor, not the simple name passed in.
     */
    private String impl;

    private OpenApiInterfaceCodeEnum(String packagePrefix, String code, String desc, String impl) {
        // Root package plus group plus a dot; with group qr and QRInvoiceOpenServiceImpl the
        // result is kd.imc.sim.formplugin.openapi.service.impl.qr.QRInvoiceOpenServiceImpl.
        String PACKAGE_NAME = "kd.imc.sim.formplugin.openapi.service.impl." + packagePrefix + '.';
        this.packagePrefix = packagePrefix;
        this.code = code;
        this.desc = desc;
        this.impl = PACKAGE_NAME + impl;
    }

    /**
     * Linear scan in declaration order that returns the first constant whose code equals the
     * argument; an unknown code or a null argument gives null, since equals(null) is false, so
     * callers must check the result.
     */
    public static OpenApiInterfaceCodeEnum getInterfaceByCode(String code) {
        for (OpenApiInterfaceCodeEnum apiCode : values()) {
            if (apiCode.getCode().equals(code)) {
                return apiCode;
            }
        }
        return null;
    }

    public String getPackagePrefix() {
        return packagePrefix;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getImpl() {
        return impl;
    }

}
