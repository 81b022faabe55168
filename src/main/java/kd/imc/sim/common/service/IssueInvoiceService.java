/*
 * Issues an invoice record and carries the result through to storage and follow-up work.
 * doIssueInvoice takes a distributed lock per order number, checks and prepares the record, lets a
 * factory-chosen issuer call the issuing channel, and passes the response to handleIssueResponse.
 * That method branches on the error code into success, submitted-and-pending, or failure. On
 * success, the returned code and number are merged into the record, and red-invoice offsets are
 * applied to the original blue invoice inside a new transaction. Thread pools then run write-back,
 * rim storage, bill-center and business callbacks using a copied RequestContext. Separate static
 * helpers issue and reverse vehicle invoices through a component service and open a print dialog.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.enums.PushStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.helper.ConfigCacheHelper;
import kd.imc.bdm.common.helper.DeviceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.InvTitleSettingHelper;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.MsgSendAuthHelper;
import kd.imc.bdm.common.helper.RedConfirmHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.SendMsgEmailService;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.utils.ViewUtil;
import kd.imc.sim.common.constant.RedConfirmStatusEnum;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueRequestDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceTaxCodeDTO;
import kd.imc.sim.common.helper.AccountCheckHelper;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.IssueInvoiceFailHelper;
import kd.imc.sim.common.helper.eim.EimInvoiceCallBackHelper;
import kd.imc.sim.common.helper.goodsinfo.GoodsInfoEditHelp;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;
import kd.imc.sim.common.model.invoice.IssueTypeEnum;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import kd.imc.sim.common.service.issueinvoice.IssueInvoiceFactory;
import kd.imc.sim.common.utils.DeviceUtil;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;

/**
 * 发票开具服务
 *
 */
public class IssueInvoiceService {
    /**
     * Several methods below catch exceptions and only record them here, so these log entries are
     * the only trace of those failures.
     */
    private static final Log LOG = LogFactory.getLog(IssueInvoiceService.class);
    
    /**
     * 开具发票
     * 
     * @param invoice
     *            发票
     * @return MsgResponse 开票结果
     */
    public static MsgResponse doIssueInvoice(DynamicObject invoice) {
        // Created before the try so that both catch blocks have an object to fill with error code
        // 9999 when the failure happens before any issuing response exists.
        MsgResponse response = new MsgResponse();
        // The lock key is the order number with a fixed prefix. Two concurrent calls for the same
        // orderno contend for it, while different orders never block each other. A null orderno
        // concatenates to the text "null", so all such records share one key.
        String key = "imc_doIssueInvoice_" + invoice.getString("orderno");
        // Released in the finally block whatever path the method takes, including the early return
        // after a failed parameter check.
        DLock lock = DLock.create(key);
        try {
            // Logs the device number and order number before locking, so rejected attempts can
            // still be traced.
            LOG.info(String.format("开始开票,设备编号%s,流水号%s", invoice.get("jqbh"), invoice.get("orderno")));
            // If tryLock reports failure, the MsgException thrown next is handled by the first
            // catch. That catch returns code 9999 and sends an error callback instead of issuing
            // twice.
            boolean success = lock.tryLock(500);
            if (!success) {
                throw new MsgException(ResManager.loadKDString("该发票正在开票中，请稍后再试","IssueInvoiceService_1", "imc-sim-common"));
            }
            // Read once here because it feeds the parameter-check gate. warpInvoiceDynamicObject
            // reads the same flag again to decide how issuesource is filled.
            String elePaper = invoice.getString("iselepaper");
            boolean isElePaper = AllEleAuthHelper.isElePaper(elePaper);
            //非数电票，或非负数发票，开票前校验参数
            if ((!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) && !isElePaper)
                    || invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0) {
                // The check is skipped only for negative-amount invoices that are all-electronic
                // or electronic-paper. Example: amount -100 on an all-electronic type skips it.
                // Amount 0, or any paper-only invoice, is checked.
                String msgException = InvoiceCheckService.checkParams(invoice, true);
                if (!StringUtils.isEmpty(msgException)) {
                    // This early return sends no error callback and writes no retry record, unlike
                    // the exception paths and the failure branch of handleIssueResponse.
                    return MsgResponse.valueOfError("9999", msgException);
                }
            }
            //开票前置处理，填充下数据,
            warpInvoiceDynamicObject(invoice);
            
            // Runs after warpInvoiceDynamicObject, so it receives the record with issuesource
            // filled and, for non-all-electronic invoices, code and number cleared.
            IssuePolicyHelper.makeIssuePolicy(invoice);
            
            // The implementation is chosen from the invoice record itself. Its issue result is a
            // MsgResponse whose error code drives every later branch.
            IIssueInvoice issueInvoice = IssueInvoiceFactory.getIssueInvoice(invoice);
            // The response is assigned to the outer variable, so if handleIssueResponse throws,
            // the catch blocks overwrite its message and code with 9999 rather than building a new
            // object.
            response = issueInvoice.issue(invoice);
            //处理开票结果
            return handleIssueResponse(invoice, response);
        }
        catch (MsgException e) {
            // MsgException carries its own text in getErrorMsg, so this path reports that text
            // unchanged to both the caller and the error callback.
            LOG.error("IssueInvoiceServiceissueFailed_" + e.getErrorMsg(), e);
            response.setErrorMsg(e.getErrorMsg());
            response.setErrorCode("9999");
            // The error callback is sent for every MsgException, including a failed lock attempt
            // and a missing device from warpInvoiceDynamicObject.
            CallbackHelperUtil.sendErrorCallbackMessage(e.getErrorMsg(), invoice,
                    OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            return response;
        }
        catch (Exception e) {
            // Any other exception, including runtime errors from the issuer or result handling,
            // ends here.
            LOG.error("IssueInvoiceServiceissueFailed_" + e.getMessage(), e);
            // The caller-facing message is cut by GBK length to 200, while the callback on the
            // next statement receives the full exception message.
            response.setErrorMsg(String.format(ResManager.loadKDString("开票异常! %s", "IssueInvoiceService_2", "imc-sim-common"),
                    GBKUtils.cutGBKString(e.getMessage(), 200)));
            response.setErrorCode("9999");
            CallbackHelperUtil.sendErrorCallbackMessage(e.getMessage(), invoice,
                    OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            return response;
        }
        finally {
            // Unlock runs on every path, so the next caller for this order number can proceed once
            // this call returns.
            lock.unlock();
        }
    }
    
    /**
     * 开票前置处理，填充数据。
     * 
     * @param invoiceDynamicObject
     */
    public static void warpInvoiceDynamicObject(DynamicObject invoiceDynamicObject) {
        //没有发票来源（开票渠道）时，在这里根据设备编号自动填充
        if (StringUtils.isEmpty(invoiceDynamicObject.getString("issuesource"))) {
        	// Only when issuesource is empty. Invoices that are neither all-electronic nor
        	// electronic-paper need a device registered under the seller tax number, and that
        	// device's equipmenttype becomes the issue source. Other invoices get the fixed code
        	// "12" with no device lookup.
        	if(!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {//数电票开票不需要设备编号
        		//销方税号下不存在该设备编号，报错
            	DynamicObject equipmentDynamicObject = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoiceDynamicObject.getString("jqbh"),invoiceDynamicObject.getString("salertaxno"));
            	// A missing device aborts issuing with a MsgException, which doIssueInvoice turns
            	// into code 9999 plus an error callback.
            	if (equipmentDynamicObject == null) {	
    	        	throw new MsgException(String.format(ResManager.loadKDString("销方税号不存在设备编号%s","IssueInvoiceService_3", "imc-sim-common"), invoiceDynamicObject.getString("jqbh")));
    	        }
            	// The equipment type value is copied as-is. Later checks such as issuesource "0"
            	// in updateInvoiceDB and "3" in fillPreFileUrl compare against it.
            	invoiceDynamicObject.set("issuesource",equipmentDynamicObject.get("equipmenttype"));
        	}else {
        		// Fixed source code used whenever the all-electronic or electronic-paper test
        		// holds.
        		invoiceDynamicObject.set("issuesource","12");
        	}            
        }
        // Clears any code and number held before issuing for non-all-electronic invoices.
        // handlerIssueSuccess later writes the values returned by the issuer. All-electronic
        // invoices keep theirs.
        if (!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype"))) {//非数电票开票前清空发票代码、发票号码
        	invoiceDynamicObject.set("invoicecode", "");
            invoiceDynamicObject.set("invoiceno", "");
        }     
        // Reset to "0" on every issue attempt, whatever value the record carried before.
        invoiceDynamicObject.set("uploadismcstatus", "0");
    }
    
    /**
     * 处理开票结果。
     * 
     * @param invoiceDynamicObject
     * @param response
     * @return
     */
    public static MsgResponse handleIssueResponse(DynamicObject invoiceDynamicObject, MsgResponse response) {
        // The code decides the branch. Success is compared ignoring case, while the submitted code
        // is compared exactly.
        String errorCode = response.getErrorCode();
        LOG.info(String.format("handleIssueResponse errorCode: %s", errorCode));
        //开票成功
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(errorCode)) {
        	// All persistence for a successful issue happens inside handlerIssueSuccess, which may
        	// also rewrite respData and the error code of this same response.
        	handlerIssueSuccess(invoiceDynamicObject, response);
        } else if (ErrorType.SUBMITED.getCode().equals(errorCode)) {
        	//任务已提交，开票状态置为开票中
            invoiceDynamicObject.set("issuestatus", IssueStatusEnum.underway.getCode());
            // The issuer's message is kept in result so the pending state shows what the channel
            // reported.
            invoiceDynamicObject.set("result", response.getErrorMsg());
            // The record is saved as underway. The retry record for this order is removed because
            // the task is already with the channel.
            ImcSaveServiceHelper.save(invoiceDynamicObject);
            // Deletes every sim_fail_auto_issue row whose orderno matches, not just one.
            DeleteServiceHelper.delete("sim_fail_auto_issue",
                    new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());
        } else {
            //开票失败
            //（1） 发回业务系统回调
            CallbackHelperUtil.sendErrorCallbackMessage(response.getErrorMsg(), invoiceDynamicObject,
                    OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());

            //（2） 自动化开票策略表新增记录
            IssueInvoiceFailHelper.createFailAutoIssueRecord(invoiceDynamicObject, response.getErrorMsg(), errorCode);
        }
        // Returns the same response object it received, after any changes made in the success
        // path.
        return response;
    }
    
    /**
     * 开票成功处理结果 
     * 
     * @param invoiceDynamicObject
     * @param response
     * @return MsgResponse
     */
    public static MsgResponse handlerIssueSuccess(DynamicObject invoiceDynamicObject, MsgResponse response) {
    	//发票数据的处理
        JSONObject json = JSON.parseObject(response.getRespData());
        //云预生成pdf地址
        fillPreFileUrl(invoiceDynamicObject, json, response);
        //取开票返回的发票代码、号码
        String invoiceCode = json.getString("invoicecode");
        // The response code and number drive both the duplicate cleanup and the existence check
        // that follow. Deletion runs first, so a same-number record from buyertype source 9, 2, 10
        // or 8 no longer counts as existing afterwards.
        String invoiceNo = json.getString("invoiceno");
        //删除下载等来源的同号发票
        deleteIncomeDownloadInvoice(invoiceCode, invoiceNo);
        //判断发票是否已存在
        boolean invoiceExists = InvoiceCheckService.checkInvoiceExists(invoiceCode, invoiceNo);
        // In this branch the passed record is updated and saved directly. Remaining red amount,
        // setInvoiceNo2Red, the afterissue operation, SMS/email and write-back are not run. Only
        // rim storage and the bill-center callback are queued.
        if (invoiceExists) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("流水号：[%s]发票代码：[%s],发票号码：[%s]在系统中已存在，更新发票状态",
                		invoiceDynamicObject.getString("orderno"), json.getString("invoicecode"), json.getString("invoiceno")));
            }
            // Forces the success code on the response even though it already passed the success
            // test, keeping the returned result uniform.
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            invoiceDynamicObject.set("invoicecode", json.getString("invoicecode"));
            invoiceDynamicObject.set("invoiceno", json.getString("invoiceno"));
            // alletaxinvoiceno is copied only in this branch. updateInvoiceDB does not set it.
            invoiceDynamicObject.set("alletaxinvoiceno", json.getString("alletaxinvoiceno"));
            invoiceDynamicObject.set("invoicestatus", "0");//开票成功后，发票状态置为正常
            invoiceDynamicObject.set("result", "");
            invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());//开票状态置为开具成功
            String fileUrl = json.getString("fileurl");
            // fileurl is filled from the response only when the record has none. A preview URL
            // already placed by fillPreFileUrl is therefore kept.
            if (StringUtils.isBlank(invoiceDynamicObject.getString("fileurl"))
                    && StringUtils.isNotEmpty(fileUrl)) {
                invoiceDynamicObject.set("fileurl", fileUrl);
            }
            //根据订单号删除自动开票重试的记录
            DeleteServiceHelper.delete("sim_fail_auto_issue",
                    new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());
            // The save happens on the calling thread before the task is queued, so rim and the bill
            // center read the saved invoice.
            ImcSaveServiceHelper.save(invoiceDynamicObject);
            //保存发票到rim仓库
            RequestContext context = RequestContext.get();
            // The RequestContext is captured on the calling thread and re-set inside the pool
            // task, because the pool thread does not carry the caller's context.
            ThreadPoolsHelper.invokeRimSaveInvoiceThreadPool.execute(() -> {
                RequestContext.copyAndSet(context);
                invokeRimSaveInvoice(invoiceDynamicObject);
                // 回调账单中心
                invokeBillCenter(invoiceDynamicObject);
            });
            return response;
        }
        //发票入库前操作
        beforeSaveInvoiceOperation(invoiceDynamicObject, json);
        //发票数据入库
        saveInvoice(invoiceDynamicObject);
        //发票入库后操作
        afterSaveInvoiceOperation(invoiceDynamicObject);
        // New invoices go through three ordered stages. Fields are filled from the response before
        // the transactional save, and follow-up tasks start only after the save returns.
        return response;
    }

    /**
     * 回调账单中心
     *
     * @param invoiceDynamicObject 发票动态对象
     */
    private static void invokeBillCenter(DynamicObject invoiceDynamicObject) {
        // Best-effort: any exception is logged and swallowed, so the caller's pool task continues
        // with its next step.
        try {
            String systemSource = invoiceDynamicObject.getString("systemsource");
            LOG.info("invokeBillCenter, systemSource:{}", systemSource);
            // Whether to call back depends only on a matching interface mapping for the system
            // source. Any match counts.
            boolean flag = dealCheckNeedPushStatusMethod(systemSource);
            if (flag) {
                LOG.info(String.format("开始回调账单中心，发票流水号是%s",
                        invoiceDynamicObject.getString("orderno")));
                // Passes only the primary key, so the remote callback service reads the invoice by
                // id rather than from this in-memory object.
                DispatchServiceHelper.invokeBizService("imc", "sim",
                        "BillCenterCallBackServiceImpl", "callback", new Object[]{invoiceDynamicObject.getPkValue()});
            }
        }
        catch (Exception e) {
            // Only the order number is logged, not the exception itself.
            LOG.error(String.format("回调账单中心失败，发票流水号是%s",
                    invoiceDynamicObject.getString("orderno")));
        }

    }

    /**
     * 检查系统来源是否存在对应的接口映射
     *
     * @param systemSource 系统源
     * @return boolean
     */
    private static boolean dealCheckNeedPushStatusMethod(String systemSource) {
        // Prefix match on the mapping number. Example: systemsource "ABC" matches numbers "ABC"
        // and "ABC01". A null source concatenates to the pattern "null%".
        QFilter qFilter = new QFilter("number", "like", systemSource + "%");
        DynamicObject dynamicObject = SimClassMappingService.getInterfaceByCondition(qFilter);
        // Any non-null result means a mapping exists. The row's contents are not used.
        return dynamicObject != null;
    }

    /**
     * 删除发票代码、发票号码相同且来源为下载等的发票
     *
     * @param invoiceCode 发票代码
     * @param invoiceNo 发票号码
     */
    private static void deleteIncomeDownloadInvoice(String invoiceCode, String invoiceNo) {
        //筛选出发票代码、发票号码相同且来源为下载等的发票
        QFilter invoiceFilter = InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo)
                .and("buyertype", "in", new String[]{"9", "2", "10", "8"});
        // queryOne only detects whether such a record exists and supplies buyertype for the log
        // message.
        DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "buyertype",
                invoiceFilter.toArray());

        if (invoice != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("数据库已存在来源为[%s]，发票代码[%s]，发票号码为[%s]的发票，执行删除",
                        invoice.getString("buyertype"), invoiceCode, invoiceNo));
            }
            // Deletes with the same filter, so every matching record is removed, not just the one
            // read above.
            DeleteServiceHelper.delete("sim_vatinvoice", invoiceFilter.toArray());
        }
    }

    /**
     * 调用rim保存发票
     *
     * @param invoiceDynamicObject 发票动态对象
     */
    public static void invokeRimSaveInvoice(DynamicObject invoiceDynamicObject) {
        // Exceptions anywhere here are logged and swallowed, so a storage failure never reaches
        // the issuing flow.
        try {
            String buyerTaxNo = invoiceDynamicObject.getString("buyertaxno");
            // The buyer's organisation is found by matching the buyer tax number to epinfo.number,
            // with enterprisemainorg "1". Without such an organisation the method returns without
            // calling rim.
            QFilter qFilter = new QFilter("epinfo.number", "=", buyerTaxNo)
                    .and("enterprisemainorg", "=", "1");
            DynamicObject org =
                    BusinessDataServiceHelper.loadSingle("bdm_org", "", qFilter.toArray());
            if(org==null){
                return;
            }
            Map<String, Object> param = new HashMap<>();
            // Only the buyer organisation id and the order number are sent. The receiving service
            // must locate the invoice itself by serial number.
            param.put("buyerOrgId", org.getPkValue());
            param.put("serialNo", invoiceDynamicObject.getString("orderno"));
            if (LOG.isInfoEnabled()) {
                LOG.info("调用rim保存发票传参：" + SerializationUtils.toJsonString(param));
            }
            // The returned map is only logged. Nothing in it changes the invoice.
            Map<String, Object> response = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim",
                    "FpzsService", "syncSimInvoice", new Object[]{param});
            if (LOG.isInfoEnabled()) {
                LOG.info("调用rim保存发票返回：" + SerializationUtils.toJsonString(response));
            }
        } catch (Exception e) {
            // Logged with the stack trace, unlike invokeBillCenter.
            LOG.error("调用rim保存发票报错",e);
        }
    }

    /**
     * 填充pdf预览地址
     * @param invoiceDynamicObject
     * @param json
     * @param response
     */
    public static void fillPreFileUrl(DynamicObject invoiceDynamicObject, JSONObject json, MsgResponse response) {
        //先判断有没有返回一份pdf的OSS地址
        String fileUrl = json.getString("fileurl");
        // Nothing to do when the issuer already returned a fileurl, or when ofdstatus is already
        // "1".
        if(StringUtils.isNotEmpty(fileUrl) || "1".equals(invoiceDynamicObject.getString("ofdstatus"))){
            return;
        }
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        // The preview-URL path is only for electronic invoices that are not all-electronic.
        // Everything else falls to the paper cache refresh in the else branch.
        if (InvoiceUtils.isEtcInvoice(invoiceType) && !InvoiceUtils.isAllEInvoice(invoiceType)) {
            //判断签章方式
            String signType = fetchPdfNeedCreateFromISMC();
            String issueSource = invoiceDynamicObject.getString("issuesource");
            // No preview URL is fetched when issuesource is "3", when the device is an OFD device,
            // or when the sign type is "1". The record's fileurl stays as it was.
            if("3".equals(issueSource)|| DeviceHelper.isOfdDevice(invoiceDynamicObject.getString("issuesource"))
                    || "1".equals(signType)){
                //不需要pdf预览地址
            }else {
                //加载云预览预生成pdf地址
                JSONObject prePdfJSONObject = fetchPreFileUrlFromISMC(invoiceDynamicObject);
                if(prePdfJSONObject!=null){
                    // Sets fileurl and snapshoturl on the record, and also writes fileurl into the
                    // shared json and re-serialises respData. This is why the later
                    // existing-invoice branch and the caller see the same URL.
                    invoiceDynamicObject.set("fileurl",prePdfJSONObject.getString("fileurl"));
                    invoiceDynamicObject.set("snapshoturl",prePdfJSONObject.getString("snapshoturl"));
                    //返回前端最终使用链接
                    json.put("fileurl",prePdfJSONObject.getString("fileurl"));
                    response.setRespData(SerializationUtils.toJsonString(json));
                }
            }
        }else {
            //纸质发票，询问ISMC是否需要返回版式文件，更新缓存
            if (StringUtils.isBlank(CacheHelper.get("paperNeedPdf"))) {
                if (InvoiceUtils.isPaperInvoice(invoiceType)) {
                    try {
                        Map<String, Object> reqMap = new HashMap<>();
                        MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchSignType", reqMap);
                        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                            String respData = msgResponse.getRespData();
                            JSONObject jsonObject = JSONObject.parseObject(respData);
                            // Cached with an expiry argument of 3600, so the remote question is
                            // asked again once the entry lapses.
                            CacheHelper.put("paperNeedPdf", jsonObject.getString("paperNeedPdf"),3600);
                        }
                    }catch (Exception e){
                        // On failure the cache stays blank, so the next paper invoice asks again.
                        // The failure is logged at info level.
                        LOG.info(String.format("fetchPaperCreateFail:%s", e.getMessage()),e);
                    }
                }
            }
        }
    }
    /**
     *  从ISMC获取预生成pdf地址
     * @param invoiceDynamicObject 发票
     * @return JSONObject
     */
    public static JSONObject fetchPreFileUrlFromISMC(DynamicObject invoiceDynamicObject) {
        // Returns null on a non-success code or any exception. fillPreFileUrl treats null as no
        // preview URL and leaves the record unchanged.
        Map<String, String> reqMap = new HashMap<>();
        try {
            // The environment type comes from configuration and defaults to "1" when the value is
            // empty.
            String envType = ImcConfigUtil.getValue("dim_imc_pdfurl_env","dim_imc_pdfurl_env_pro");
            if(StringUtils.isEmpty(envType)){
                envType = "1";
            }
            reqMap.put("orderno", invoiceDynamicObject.getString("orderno"));
            reqMap.put("salertaxno", invoiceDynamicObject.getString("salertaxno"));
            // At this point issuetime is the record's value before updateInvoiceDB applies the
            // response, because fillPreFileUrl runs first in handlerIssueSuccess.
            reqMap.put("issuetime", DateUtils.format(invoiceDynamicObject.getDate("issuetime"), "yyyyMMdd"));
            reqMap.put("issuesource", invoiceDynamicObject.getString("issuesource"));
            reqMap.put("envtype",envType);
            // A fresh UUID is used as the request id on each call.
            MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchPrePdfUrl", reqMap);
            if (!ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                return null;
            }
            return JSONObject.parseObject(msgResponse.getRespData());
        } catch (Exception e) {
            // Logged as an error and reported to the caller as null, the same as a non-success
            // code.
            LOG.error("获取税控系统云预生成pdf地址失败", e);
            return null;
        }
    }

    /**
     * 发票入库前操作
     *
     * @param invoiceDynamicObject 发票动态对象
     * @param json                 json
     */
    private static void beforeSaveInvoiceOperation(DynamicObject invoiceDynamicObject, JSONObject json) {
        //更新发票数据
        updateInvoiceDB(invoiceDynamicObject, json);
        //设置作废审批状态
        updateInvoiceInvalidApproval(invoiceDynamicObject);
        //设置发票联次
        setPaperInvoiceSheet(invoiceDynamicObject, json);

        // The order matters. updateInvoiceDB may change invoicetype for converted red invoices,
        // and updateBaseInvoiceType then derives the base type from the final invoicetype.
        // setPaperInvoiceSheet reads the invoice code from the response json, not from the record.
        updateBaseInvoiceType(invoiceDynamicObject);
    }

    /**
     * 更新 基本发票类型
     *
     * @param invoiceDynamicObject 发票动态对象
     */
    public static void updateBaseInvoiceType(DynamicObject invoiceDynamicObject) {
        // Maps the invoice type code to a base code, then looks up the base type id in the cache
        // keyed by that base code. On a miss it loads bd_invoicetype by number and caches the id
        // with no expiry argument.
        try {
            String baseCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceDynamicObject.getString("invoicetype"));
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject =
                        BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            // Any exception, such as no bd_invoicetype row for the base code, leaves
            // baseinvoicetype unchanged and is logged.
            invoiceDynamicObject.set("baseinvoicetype", Long.parseLong(id));
        } catch (Exception e) {
            LOG.error("updateBaseInvoiceType_error ", e);
        }
        // Called outside the try, so the tax organisation is still set when the base type lookup
        // fails.
        updateTaxOrg(invoiceDynamicObject);
    }

    /**
     * 获取 基本发票类型
     *
     * @param invoiceType 发票类型
     * @return Long
     */
    public static Long getBaseInvoiceType(String invoiceType) {
        // Same cached lookup as updateBaseInvoiceType, but returning the id instead of setting it
        // on a record.
        try {
            String baseCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceType);
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject =
                        BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            return Long.parseLong(id);
        } catch (Exception ignore) {
            // Failures are logged and fall through to the 0 below.
            LOG.error("getBaseInvoiceType", ignore);
        }
        // 0 is the result for any failure, so callers must treat 0 as not found.
        return 0L;
    }

    /**
     * 根据销方税号设置税务组织
     *
     * @param dynamicObject 动态对象
     */
    public static void updateTaxOrg(DynamicObject dynamicObject) {
        // The seller tax number is matched against bastax_taxorg.unifiedsocialcode. taxorg is set
        // only when a row is found, and exceptions are ignored.
        try {
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", dynamicObject.getString("salertaxno"));
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                // The org reference is converted to its long id before being stored.
                dynamicObject.set("taxorg", DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org")));
            }

        } catch (Exception e) {
        }
    }

    /**
     * 根据销方税号获取税务组织
     *
     * @param salerTaxNo 销方税号
     * @return Long
     */
    public static Long getTaxOrgLongValue(String salerTaxNo) {
        // Same lookup as updateTaxOrg. Returns the org id, or 0 when no row matches or the lookup
        // fails.
        try {
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", salerTaxNo);
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                return DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org"));
            }
        } catch (Exception e) {
        }
        // 0 is shared by both the not-found and the error cases.
        return 0L;
    }


    /**
     * 发票入库
     * 
     * @param invoiceDynamicObject
     */
    public static void saveInvoice(DynamicObject invoiceDynamicObject) {
        // requiresNew opens a transaction separate from any caller transaction. The red-amount
        // updates, the red-info or confirm-bill write and the invoice save commit or roll back
        // together.
        try (TXHandle tx = TX.requiresNew()) {
            // setRemainRedAmount catches Exception itself, so only its Errors, or failures from
            // setInvoiceNo2Red or the save, reach the rollback below.
            try {
                // 发票入库前，设置剩余可红冲金额
                setRemainRedAmount(invoiceDynamicObject);
                //红字发票开票成功写入红字信息表或红字确认单
                setInvoiceNo2Red(invoiceDynamicObject);
                // 发票数据入库
                ImcSaveServiceHelper.save(invoiceDynamicObject);
            } catch (Throwable t) {
                // Marks the new transaction for rollback before rethrowing, so closing the handle
                // does not commit partial updates.
                tx.markRollback();
                // Rethrown so handlerIssueSuccess, and in turn doIssueInvoice, report the failure.
                throw t;
            }
        }
        try {
            // The afterissue operation runs after the transaction has closed. Its failure is only
            // logged, and the saved invoice stays committed.
            OperationServiceHelper.executeOperate("afterissue", "sim_vatinvoice",
                    new DynamicObject[] {invoiceDynamicObject}, null);
        }
        catch (Exception e) {
            // Only logged, so afterSaveInvoiceOperation still runs after a failed afterissue
            // operation.
            LOG.error(String.format("执行开票后操作失败，流水号%s", invoiceDynamicObject.getString("orderno")), e);
        }
    }
    
    /**
     * 将红字发票的发票号码写到红字信息表或红字确认单中
     * @param invoice
     */
    private static void setInvoiceNo2Red(DynamicObject invoice){
    	// Only non-positive amounts continue. A zero amount is therefore handled like a red
    	// invoice here.
    	if(invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0){
    		return;
    	}
    	String invoiceType = invoice.getString("invoicetype");
    	// Special invoices that are not electronic-paper update the red information row matching
    	// infocode and the invoice's organisation. Status becomes "4" and issuetime becomes now.
    	if(InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))){
    		DynamicObject redInfoFromDB = BusinessDataServiceHelper.loadSingle("sim_red_info", PropertieUtil.getAllPropertiesSplitByComma("sim_red_info"), new QFilter("infocode", "=", invoice.get("infocode")).and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"))).toArray());
        	// Without a matching red information row nothing is written, and the invoice save
        	// still proceeds.
        	if(redInfoFromDB != null) {
        		redInfoFromDB.set("invoicecode", invoice.get("invoicecode"));
        		redInfoFromDB.set("invoiceno", invoice.get("invoiceno"));
        		redInfoFromDB.set("status", "4");//已开具
        		redInfoFromDB.set("issuetime", new Date());
        		// update rather than save, within the requiresNew transaction opened by
        		// saveInvoice.
        		SaveServiceHelper.update(redInfoFromDB);
        	}
    	}else if(InvoiceUtils.isAllEInvoice(invoiceType) ||AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))){
    		//红字数电发票的发票号码写回红字确认单
    		QFilter qFilter;
    		// govuuid takes precedence. The confirmation number is used only when govuuid is
    		// empty.
    		if(StringUtils.isNotEmpty(invoice.getString("govuuid"))){
    			qFilter = new QFilter("govuuid", "=", invoice.getString("govuuid"));
    		}else{
    			qFilter = new QFilter("number", "=", invoice.getString("infocode"));
    		}
    		
    		// Only four fields are loaded, which is all the loop below reads or writes.
    		DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
													    				String.join(",", 
														                		"invoiceno", 
														                		"issuestatus",
														                		"invoicetype",
														                		"confirmstatus"), 
													                		qFilter.toArray());
    		// No confirmation bill means nothing to write back.
    		if(redConfirmBills.length == 0){
    			return;
    		}
    		// Every matching bill is updated, not just the first.
    		for (DynamicObject redConfirmBill : redConfirmBills) {
    			// The red invoice's number and type are copied onto each bill, and issuestatus
    			// becomes "0".
    			redConfirmBill.set("invoiceno",  invoice.get("invoiceno"));
    			redConfirmBill.set("issuestatus",  "0");//已开具
    			redConfirmBill.set("invoicetype", invoice.getString("invoicetype"));
    			// Buyer-confirmed or seller-confirmed bills are promoted to the all-confirmed
    			// code. Other statuses are left as they were.
    			if(RedConfirmStatusEnum.BUYER_CONFIRM.getBillCode().equals(redConfirmBill.getString("confirmstatus"))//买方已确认
    			   || RedConfirmStatusEnum.SELLER_CONFIRM.getBillCode().equals(redConfirmBill.getString("confirmstatus"))){//卖方已确认
    				redConfirmBill.set("confirmstatus", RedConfirmStatusEnum.ALL_CONFIRM.getBillCode());//已确认
    			}
			}
    		
    		// Saves all bills in one call.
    		SaveServiceHelper.update(redConfirmBills);
    	}
    	
    }

    /**
     * 发票入库后操作
     * 
     * @param invoiceDynamicObject
     */
    public static void afterSaveInvoiceOperation(DynamicObject invoiceDynamicObject) {
        // Logged before any step, so a missing follow-up can be matched to the order.
        LOG.info("afterSaveInvoiceDB_" + invoiceDynamicObject.getString("orderno"));
        // Both pool tasks are queued first, then the retry record is deleted and the EIM callback
        // runs on this thread. An exception in any step skips the later ones and is only logged.
        try {
            //异步执行开票后的后续任务，比如发送短信邮件等
            asyncBackTask(invoiceDynamicObject);

            // 回写原始单据，保存发票到rim，回调账单中心及业务系统
            writeBack2OriginalAndCallBack(invoiceDynamicObject);
            //删除自动开票重试的记录
            DeleteServiceHelper.delete("sim_fail_auto_issue",
                    new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());
            //EIM主动回调开票结果
            EimInvoiceCallBackHelper.callBackOrder(invoiceDynamicObject);
                        
        }
        catch (Exception e) {
            LOG.error("afterSaveInvoiceOperation_error ", e);
        }
    }

    /**
     * 异步回写开票金额到原始单据并执行回调
     * @param invoiceDynamicObject
     */
    private static void writeBack2OriginalAndCallBack(DynamicObject invoiceDynamicObject) {
        // Captured here because the pool thread does not inherit the caller's RequestContext.
        RequestContext context = RequestContext.get();
        // Steps run one after another in one pool task. The write-back, invokeRimSaveInvoice and
        // invokeBillCenter have their errors caught, so the remaining steps in this task still run.
        ThreadPoolsHelper.issueEndWriteBackThreadPool.execute(() -> {
            RequestContext.copyAndSet(context);
            // Runs first in the task, so the original bill receives the issued amount before any
            // callback goes out.
            try {
                IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoiceDynamicObject);
            } catch (Exception e) {
                LOG.error("writeBackIssueAmount2OriginBill_error ", e);
            }

            // Same rim storage call as in the existing-invoice branch of handlerIssueSuccess.
            invokeRimSaveInvoice(invoiceDynamicObject);
            // 1. 回调账单中心
            invokeBillCenter(invoiceDynamicObject);

            // 2. 调用api和财务票协同的回调逻辑
            callBackApiOrFI(invoiceDynamicObject);
        });
    }

    /**
     * 调用api和财务票协同的回调客户逻辑
     *
     * @param invoiceDynamicObject 发票动态对象
     */
    public static void callBackApiOrFI(DynamicObject invoiceDynamicObject) {
        // Two gates: the invoice must need a callback at all, and then either the source's
        // callback setting must allow it at issue time, or ofdstatus must already be "1".
        if (CallbackHelperUtil.isNeedCallBack(invoiceDynamicObject)) {
            LOG.info(String.format("callBackApiOrFI invoiceDynamicObject:%s",
                    SerializationUtils.toJsonString(invoiceDynamicObject)));
            String systemSource = invoiceDynamicObject.getString("systemsource");
            // The per-source callback type comes from the configuration cache and is passed to
            // isIssuedCallBack.
            String systemSourceCallbackType = ConfigCacheHelper.getCacheValue("sim_system_source_callback_type");
            if (CallbackHelperUtil.isIssuedCallBack(invoiceDynamicObject, systemSourceCallbackType)
                    || "1".equals(invoiceDynamicObject.getString("ofdstatus"))) {
                // 回调客户逻辑
                CallbackHelperUtil.sendCallbackMessage(invoiceDynamicObject, systemSource,
                        OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            }
        }
    }

    /**
     * 同步发票回调
     *
     * @param invoice 发票
     */
    public static void syncInvoiceCallback(DynamicObject invoice) {
        // A blank system source means there is no business system to call back.
        String systemSource = invoice.getString("systemsource");
        if(StringUtils.isBlank(systemSource)) {
            return;
        }
        // Matches logs for the same organisation that are not cancellations and are not
        // invoice-error or bill-error callbacks, so earlier error callbacks do not block a resend.
        QFilter qFilter= new QFilter("business_type","!=", OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode())
                .and("org","=",DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
        .and("callbacktype","not in", new String[] {CallBackLogTypeEnum.invoiceError.getValue(),CallBackLogTypeEnum.billError.getValue()});
        //发票来自ar开票单时，按原始单据id查询回调日志，否则按发票id查询
        if(CallbackHelperUtil.isFromArIssueBill(systemSource)){
            // For AR bill sources the log is keyed by the source bill id from the relation.
            // Without a relation there is nothing to match, and no callback is sent.
            DynamicObject fiBillRelation = CallBackLogHelper.getFiBillRelation(invoice);
            if(fiBillRelation==null){return;}
            qFilter.and("business_fid","=",fiBillRelation.getLong("sbillid"));
        }else{
            // Other sources match logs by the invoice's own primary key.
            qFilter.and("business_fid","=",invoice.getPkValue());
        }
        //回调表中没有存在数据.才调用回调的逻辑
        if(!QueryServiceHelper.exists("invsm_callback_log",qFilter.toArray())) {
            // Called only when no matching callback log exists.
            callBackApiOrFI(invoice);
        }

    }
    
    /**
     * 开票成功后的异步任务
     */
    private static void asyncBackTask(DynamicObject invoiceDynamicObject){
        // Captured on the calling thread and re-set inside the pool task.
        RequestContext context = RequestContext.get();
        // The steps run in order within one task. An exception in one step skips the rest of that
        // task.
        ThreadPoolsHelper.issueEndAsyncThreadPool.execute(() -> {
            RequestContext.copyAndSet(context);

            // SMS and email are sent only for all-electronic invoices whose pushstatus
            // warpPushStatus set to underway.
            if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && PushStatusEnum.underway.getCode().equals(invoiceDynamicObject.get("pushstatus"))) {
                // 发送短信|邮件
                SendMsgEmailService.sendMultiMsg(invoiceDynamicObject, invoiceDynamicObject.getString("buyerphone"),
                        invoiceDynamicObject.getString("buyeremail"));
            }
            // 更新被重开发票的重开状态
            updateInvalidInvoiceAlreadyIssue(invoiceDynamicObject);
            // 推送发票到ISMC
            ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(invoiceDynamicObject, true);
            //抬头信息维护
            InvTitleSettingHelper.dealInvTitleBySetting(invoiceDynamicObject);

            //按设置处理商品信息
            GoodsInfoEditHelp.dealGoodsInfoBySetting(invoiceDynamicObject);

            //开票后对账
            AccountCheckHelper.accountCheck(invoiceDynamicObject);
        });
    }

    /**
     * 设置发票作废审批状态
     * @param invoiceDynamicObject 发票
     */
    private static void updateInvoiceInvalidApproval(DynamicObject invoiceDynamicObject) {
        // Errors in working out the status are logged and leave billstatus unchanged.
        try {
            String billStatus;
            if (InvoiceUtils.isEtcInvoice(invoiceDynamicObject.getString("invoicetype"))) {
                // Electronic invoice types never need invalidation approval.
                billStatus = BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
            } else {
                // Other types take their status from the sim_invoice_valid_list setting for the
                // invoice's buyertype.
                billStatus = BillHelper.getBillStatusByTableName("sim_invoice_valid_list",
                        invoiceDynamicObject.getString("buyertype"));
            }
            invoiceDynamicObject.set("billstatus", billStatus);
        } catch (Exception e) {
            // Logged only, so saving continues with the previous billstatus.
            LOG.error("更新发票作废审批状态", e);
        }
    }
    
    /**
     * 更新发票数据
     * @param invoiceDynamicObject 发票
     * @param json 开票成功的json
     */
    private static void updateInvoiceDB(DynamicObject invoiceDynamicObject, JSONObject json) {
        // Invoice status "0" and issue-success status are set before anything else, so later steps
        // see a successfully issued invoice.
        invoiceDynamicObject.set("invoicestatus", "0");
        invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());//开票状态置为开具成功
        // Copied straight from the response, and null when the response has no checkcode.
        invoiceDynamicObject.set("checkcode", json.get("checkcode"));
        //抽取公共开票结果数据到数据库对象中。
        invoiceDynamicObject.set("createtime", new Date());

        // String.valueOf turns a missing number into "null", which has length 4, so the
        // 20-character test below fails for it.
        String invoiceNo = json.getString("invoiceno");
        String issueType = invoiceDynamicObject.getString("issuetype");
        // For red issues on electronic-paper records whose returned number is 20 characters, paper
        // normal becomes all-electronic normal and paper special becomes all-electronic special.
        // The electronic-paper flag is cleared in both cases.
        if(IssueType.RED_INVOICE.getTypeCode().equals(issueType) && String.valueOf(invoiceNo).length() == 20 && AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))){
            String invoiceType = invoiceDynamicObject.getString("invoicetype");
            //根据发票号码长度判断是电子发票，更改发票类型
            if(InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType)){
                // This conversion changes which branch sets issuetime just below, because that
                // test reads the updated invoicetype.
                invoiceDynamicObject.set("invoicetype", InvoiceType.ALL_E_NORMAL.getTypeCode());
                invoiceDynamicObject.set("iselepaper", "0");
            }
            if(InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)){
                invoiceDynamicObject.set("invoicetype", InvoiceType.ALL_E_SPECIAL.getTypeCode());
                invoiceDynamicObject.set("iselepaper", "0");
            }
        }

        // Non-all-electronic, non-electronic-paper invoices keep only the date part through
        // handleIssueTime. The others parse the full date and time pattern.
        if(!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            invoiceDynamicObject.set("issuetime", handleIssueTime(String.valueOf(json.get("issuetime"))));
        }else {
            invoiceDynamicObject.set("issuetime", DateUtils.stringToDate(json.getString("issuetime"),"yyyy-MM-dd HH:mm:ss"));
        }
        // 记录开票时间
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoiceDynamicObject, "kptime")){
            // Written only when the entity has a kptime field, so entities without it are not
            // touched.
            invoiceDynamicObject.set("kptime", new Date());
        }

        invoiceDynamicObject.set("invoicecode", json.get("invoicecode"));
        // Code and number from the response overwrite the record, including the values cleared
        // earlier by warpInvoiceDynamicObject.
        invoiceDynamicObject.set("invoiceno", json.get("invoiceno"));
        invoiceDynamicObject.set("skm", json.get("skm"));
        //发票来源为0时，取开票接口返回的版式文件地址
        if("0".equals(invoiceDynamicObject.getString("issuesource"))){
            // Only issue source "0" takes both file URLs from the response. Other sources keep
            // whatever fillPreFileUrl or the record already held.
            invoiceDynamicObject.set("fileurl", json.get("fileurl"));
            invoiceDynamicObject.set("snapshoturl", json.get("snapshoturl"));
        }
        
        // Clears any earlier failure message now that the issue succeeded.
        invoiceDynamicObject.set("result", "");
        // 推送状态,发送短信邮箱时用
        warpPushStatus(invoiceDynamicObject);
        String ofdStatus = invoiceDynamicObject.getString("ofdstatus");
        if(StringUtils.isEmpty(ofdStatus)){
            // Defaults an empty ofdstatus to "0" before the paper and all-electronic rules below
            // may override it.
            invoiceDynamicObject.set("ofdstatus", "0");
        }
        //纸票返回的数据中没有pdf生成的时候，设置为版式文件不需要创建
        if (InvoiceUtils.isPaperInvoice(invoiceDynamicObject.getString("invoicetype"))) {
            // Paper: an http fileurl means "1". Otherwise "3" is set unless the cached
            // paperNeedPdf is "1". Example: an empty cache gives "3", and cache "1" leaves the
            // value from above.
            String fileUrl = invoiceDynamicObject.getString("fileurl");
            if (StringUtils.isNotEmpty(fileUrl) && fileUrl.startsWith("http")) {
                invoiceDynamicObject.set("ofdstatus", "1");
            } else {
                if (!"1".equals(CacheHelper.get("paperNeedPdf"))) {
                    invoiceDynamicObject.set("ofdstatus", "3");
                }
            }
        }
        //全电有自己的地址，直接设定ofd已经生成
        if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && StringUtils.isNotEmpty(invoiceDynamicObject.getString("fileurl"))) {
            // Any non-empty fileurl on an all-electronic invoice sets "1", whether or not it
            // starts with http.
            invoiceDynamicObject.set("ofdstatus", "1");
        }
        //默认发票一次都没有下载过，打印过
        invoiceDynamicObject.set("downloadflag", "0");
        // Download flag, print flag and reissue status all start at "0" for a newly issued
        // invoice.
        invoiceDynamicObject.set("printflag", "0");
        invoiceDynamicObject.set("reissuestatus", "0");

        // Runs last, so every buyer and seller value written above is swapped together.
        reverseBuyerSellerByPurchase(invoiceDynamicObject);
    }

    /**
     * 处理发票开票时间
     * @param issueTimeStr
     * @return
     */
    public static Date handleIssueTime(String issueTimeStr){
        // Blank input aborts with a KDBizException. This propagates out of handlerIssueSuccess
        // before the invoice is saved.
        if(StringUtils.isBlank(issueTimeStr)){
            throw new KDBizException(ResManager.loadKDString("开票日期为空","IssueInvoiceService_12", "imc-sim-common"));
        }
        // DateUtils.handleDate parses the text, and the format round-trip then drops the time of
        // day, leaving midnight of that date.
        Date date = DateUtils.handleDate(issueTimeStr);
        issueTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // The yyyy-MM-dd text is parsed back into a Date for the issuetime field.
        return  DateUtils.stringToDate(issueTimeStr);
    }

    /**
     * 购进发票，交换销方与购方的税号、银行账号、地址、名称
     * @param waitInvoice 原始单据
     */
    public static void reverseBuyerSellerByPurchase(DynamicObject waitInvoice) {
        // Only specialtype "02" swaps name, tax number, address and bank between buyer and seller.
        // Phone and email stay as they are.
        if ("02".equals(waitInvoice.getString("specialtype"))) {
            // The buyer values are held first because the set calls below overwrite them before
            // they are copied to the seller side.
            String buyerTaxNo = waitInvoice.getString("buyertaxno");
            String buyerName = waitInvoice.getString("buyername");
            String buyerAddr = waitInvoice.getString("buyeraddr");
            String buyerBank = waitInvoice.getString("buyerbank");

            waitInvoice.set("buyername", waitInvoice.get("salername"));
            waitInvoice.set("buyertaxno", waitInvoice.get("salertaxno"));
            waitInvoice.set("buyeraddr", waitInvoice.get("saleraddr"));
            waitInvoice.set("buyerbank", waitInvoice.get("salerbank"));
            waitInvoice.set("salername", buyerName);
            waitInvoice.set("salertaxno", buyerTaxNo);
            waitInvoice.set("saleraddr", buyerAddr);
            waitInvoice.set("salerbank", buyerBank);
        }
    }

    /**
     * 前置推送状态
     */
    public static void warpPushStatus(DynamicObject invoiceDynamicObject) {
        //1.非电子票不发送短信邮件
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        // Checks run in order, and the first match sets pushstatus and returns. Non-electronic
        // types never push.
        if (!InvoiceUtils.isEtcInvoice(invoiceType)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }

        //2.只推送蓝字发票或者来源为4的红字发票
        int issueType = Integer.parseInt(invoiceDynamicObject.getString("issuetype"));
        // A non-numeric or empty issuetype throws NumberFormatException in parseInt. Red invoices
        // push only when buyertype is "4".
        if (IssueTypeEnum.red.getValue() == issueType && !"4".equals(invoiceDynamicObject.getString("buyertype"))) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //3.短信和邮箱至少有一个不为空
        String email = invoiceDynamicObject.getString("buyeremail");
        String phone = invoiceDynamicObject.getString("buyerphone");
        // Without either contact there is nobody to send to.
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(phone)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //数电票的文件地址不是http地址时不发送
        String fileUrl = invoiceDynamicObject.getString("fileurl");
        // An all-electronic invoice whose fileurl is set but not an http address is never pushed.
        if (InvoiceUtils.isAllEInvoice(invoiceType) && (StringUtils.isNotEmpty(fileUrl) && !fileUrl.startsWith("http"))) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
       
        //组织是否有发送短信的权限
        boolean sendMsgAuth = MsgSendAuthHelper.msgSendAuthByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid"))); 

        //4.有邮箱，或者发送短信且有短信则发送, 否则不发送
        if (StringUtils.isNotEmpty(email) || StringUtils.isNotEmpty(phone) && sendMsgAuth) {
            //非数电票
            if (!InvoiceUtils.isAllEInvoice(invoiceType)) {
                // The enclosing condition reads as email present, or phone present with SMS
                // permission, because && binds tighter than ||. Example: no email, a phone and no
                // permission gives none. Non-all-electronic invoices passing it become underway.
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
                return;
            } else {
                //数电票为模拟开票或有地址
            	boolean isAllEleMockInvoice = StringUtils.isNotEmpty(ImcConfigUtil.getValue("all_ele_mock_invoice",invoiceDynamicObject.getString("salertaxno")));
                // A non-empty fileurl here is already known to start with http, because of the
                // earlier check.
                if (isAllEleMockInvoice || StringUtils.isNotEmpty(fileUrl)) {
                    invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
                    return;
                }
            }
        }

        // Reached when the contact and permission test fails, or when an all-electronic invoice
        // has neither mock mode nor a file URL.
        invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
        return ;
    }
    
    /**
     * 设置纸票联次
     * @param invoiceDynamicObject
     * @param json
     */
    private static void setPaperInvoiceSheet(DynamicObject invoiceDynamicObject, JSONObject json){
        //根据发票代码取联次，取不到时按发票类型设置默认联次
        String desc = "-1";
        // String.valueOf makes a null type the text "null", which matches none of the type codes
        // below.
        String invoiceType = String.valueOf(invoiceDynamicObject.get("invoicetype"));
        // The type looked up by the electronic normal invoice description keeps "-1". Every other
        // type derives the copy count from the response's invoice code.
        if(!InvoiceType.getCodeByDesc("电子普通发票").equals(invoiceType)) {
            // Uses the code returned by the issuer, not the record's code, although both hold the
            // same value after updateInvoiceDB.
            desc = InvoiceUtils.getInvoiceFormsType(String.valueOf(json.get("invoicecode"))).getDesc();
            // When the code gives no description, paper normal defaults to two forms and paper
            // special to three forms. Anything else stays "-1".
            if(StringUtils.isBlank(desc)) {
                if(InvoiceType.getCodeByDesc("纸质普通发票").equals(invoiceType)) {
                    desc = InvoiceFormsEnum.TWOFORMS.getDesc();
                } else if(InvoiceType.getCodeByDesc("纸质专用发票").equals(invoiceType)) {
                    desc = InvoiceFormsEnum.THREEFORMS.getDesc();
                } else {
                    desc = "-1";
                }
            }
        }
        
        // The result is stored as the description text, not as an enum code.
        invoiceDynamicObject.set("invoicecopy",  desc);
        
    }
  /**
     * 重开发票成功后，更新被重开发票的重开状态
     *
     * @param invoiceObj 发票
     */
    private static void updateInvalidInvoiceAlreadyIssue(DynamicObject invoiceObj) {
        // Only buyertype "5" marks another invoice as reissued.
        String buyerType = invoiceObj.getString("buyertype");
        // The original invoice is the one whose reorderno equals this invoice's order number.
        if ("5".equals(buyerType)) {
            String orderNo = invoiceObj.getString("orderno");
            QFilter qFilter = new QFilter("reorderno", "=", orderNo);
            // Only id and reissuestatus are loaded, which is all that needs to change.
            DynamicObject originInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,reissuestatus",
                    qFilter.toArray());
            // Reissue status "1" is written to the original, and it is saved on its own.
            originInvoice.set("reissuestatus", "1");
            ImcSaveServiceHelper.save(originInvoice);
        }
    }

    /**
     * 设置剩余可红冲金额
     * 
     * @param dynamicObject
     */
    public static void setRemainRedAmount(DynamicObject dynamicObject) {
        // Exceptions are logged and swallowed, so a failure here does not roll back the
        // transaction in saveInvoice.
        try {
            // Rounded to two decimals half-up before comparing. Example: 0.004 rounds to 0.00 and
            // is treated as a red invoice.
            BigDecimal invoiceAmount = dynamicObject.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP);
            //蓝票
            if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {
                // Positive amounts only seed the blue invoice's own remaining amounts. No other
                // invoice is touched.
                setBlueInvoiceRemainRedAmount(dynamicObject);
                return;
            }
            //红票
            String originalInvoiceCode = dynamicObject.getString("originalinvoicecode");
            String originalInvoiceNo = dynamicObject.getString("originalinvoiceno");
            //找不到原发票时，不处理蓝票金额
            DynamicObject originalInvoice = getOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
            
            if(originalInvoice == null)
            	return;
            // buyertype is read from the original invoice, not from the red one being issued.
            String buyerType = originalInvoice.getString("buyertype");
            //数据来源为进项下载或aws公有云同步，按已红冲金额合计判断是否全额红冲
            if ("9".equals(buyerType) || "10".equals(buyerType)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("开的是红票，数据来源为进项下载或aws公有云同步");
                }
            	//查询原蓝票已开具的红票
            	QFilter originInvoiceQfilter = InvoiceQFilterUtil.getOriginInvoice(originalInvoice.getString("invoicecode"), originalInvoice.getString("invoiceno"));
                // Only red invoices already issued successfully are summed. The current one is not
                // yet saved, so it is added separately below.
                originInvoiceQfilter.and("issuestatus", "=", IssueStatusEnum.ok.getCode());
            	DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
												            			"sim_vatinvoice", 
												                        "invoiceamount",
												                        originInvoiceQfilter.toArray());
            	//累加红冲金额
            	BigDecimal totalRedInvoiceAmount = Arrays.stream(dynamicObjects).map(item -> item.getBigDecimal("invoiceamount"))
            						  							  	.reduce(BigDecimal.ZERO, BigDecimal::add);

            	//包括本次红冲，一共已经红冲了多少金额？
                totalRedInvoiceAmount = totalRedInvoiceAmount.add(dynamicObject.getBigDecimal("invoiceamount"));

                //蓝字发票的金额合计
                BigDecimal blueInvoiceEntryAmount = originalInvoice.getBigDecimal("invoiceamount");

                //如果蓝票的金额合计等于已经红冲的金额合计，说明全额红冲了
                if(blueInvoiceEntryAmount.add(totalRedInvoiceAmount).compareTo(BigDecimal.ZERO) == 0) {
                	//如果已经全额红冲，更新原发票为已红冲状态
    	        	originalInvoice.set("invoicestatus", "3");
                    // Example: blue 100, earlier red -40 and current red -60 sum to zero, so the
                    // original gets status "3". With current -50 the sum is -10 and nothing is
                    // saved.
                    ImcSaveServiceHelper.save(originalInvoice);
                }
            	// Returns without touching remainredamount or line values for these sources.
            	return;
            }
            //可红票额度合计
            BigDecimal remainRedAmount = originalInvoice.getBigDecimal("remainredamount").add(invoiceAmount);
            //可红票增值税额合计
            BigDecimal canRedTaxAmount = originalInvoice.getBigDecimal("canredtaxamount").add(dynamicObject.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
            // Both header totals are set before the line loop, which compares remainRedAmount with
            // zero.
            originalInvoice.set("remainredamount", remainRedAmount);
            originalInvoice.set("canredtaxamount", canRedTaxAmount);
            //发票明细还原
            DynamicObjectCollection oriInvoiceItems = originalInvoice.getDynamicObjectCollection("items");
            // Red lines are indexed by the original line id they point to. If two red lines share
            // an id, the later one wins.
            DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
            //按原发票明细行id索引红票明细
            Map<Long, DynamicObject> map = new HashMap<>();
            for (DynamicObject item : items) {
                // A red line without an originalinvoiceitemid is stored under the key getLong
                // returns for an empty value.
                map.put(item.getLong("originalinvoiceitemid"), item);
            }
            //扣减原发票明细的可红冲信息，已全额红冲时清除明细可红冲信息
            for (DynamicObject oriInvoiceItem : oriInvoiceItems) {
                // 获取原蓝字发票明细行信息，发票明细行id = 原始发票明细行id
                DynamicObject redItem = map.get(oriInvoiceItem.getLong("id"));
                if (redItem != null) {
                    // Adds the red line's negative amount and tax to the line's remaining values.
                    BigDecimal itemRemainRedAmount = oriInvoiceItem.getBigDecimal("itemremainredamount").add(redItem.getBigDecimal("amount"));
                    BigDecimal itemRemainRedTax = oriInvoiceItem.getBigDecimal("itemremainredtax").add(redItem.getBigDecimal("tax"));
                    //记录历史可红冲数量
                    BigDecimal redNum = redItem.getBigDecimal("num");
                    BigDecimal oriNum = oriInvoiceItem.getBigDecimal("num");
                    BigDecimal itemRemainRedNum = oriInvoiceItem.getBigDecimal("itemremainrednum");
                    // A null or zero remaining count with a non-zero original count restarts from
                    // the original count. Example: original 10, remaining blank, red -4 gives 6.
                    if(MathUtils.isNullOrZero(itemRemainRedNum) && MathUtils.isNotZero(oriNum)) {
                        //旧数据空白，直接取原始发票明细数量
                        itemRemainRedNum = oriNum;
                    }
                    // A zero or missing red count leaves the remaining count as it is.
                    if (MathUtils.isNotZero(redNum)) {
                        itemRemainRedNum = itemRemainRedNum.add(redNum);
                    }
                    // All three line values are written together, so they stay consistent on each
                    // referenced line.
                    oriInvoiceItem.set("itemremainredamount", itemRemainRedAmount);
                    oriInvoiceItem.set("itemremainredtax", itemRemainRedTax);
                    oriInvoiceItem.set("itemremainrednum", itemRemainRedNum);
                }else {
                    //如果可红票额度合计归0，明细置0
                    if(MathUtils.isZero(remainRedAmount)){
                        // This clears the remaining amount, tax and count on lines the red invoice
                        // did not reference.
                        oriInvoiceItem.set("itemremainredamount", BigDecimal.ZERO);
                        oriInvoiceItem.set("itemremainredtax", BigDecimal.ZERO);
                        oriInvoiceItem.set("itemremainrednum", BigDecimal.ZERO);
                    }
                }
            }
            //全额红冲,更新原发票为已红冲状态
            if (MathUtils.isZero(remainRedAmount)) {
            	// Status "3" is set on the original once nothing remains to reverse.
            	originalInvoice.set("invoicestatus", "3");
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("开的是红票，剩余可红冲金额为0，原发票置为红冲状态, 原蓝票号码为%s", originalInvoice.getString("invoiceno")));
                }
            }
            // The original invoice is written through SaveServiceHelper.update, inside the
            // saveInvoice transaction.
            SaveServiceHelper.update(originalInvoice);
        }
        catch (Exception e) {
            // Logged only, so the red invoice is still saved without the original being adjusted.
            LOG.error("写入剩余可红冲金额失败", e);
        }
    }
    
    /**
     * 开蓝字发票，剩余可红冲金额和明细中的可红冲金额，可红冲数量默认为发票金额，
     * @param invoice 开蓝字发票
     */
    public static void setBlueInvoiceRemainRedAmount(DynamicObject invoice){
    	
    	// A non-positive amount leaves everything unchanged, even when called directly from
    	// outside setRemainRedAmount.
    	if(invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0) {
    		return;
    	}
    	
    	// Status "3" zeroes all remaining values. Otherwise they are reset to the full invoice
    	// values.
    	String invoiceStatus = invoice.getString("invoicestatus");
    	
    	//如果蓝票已红冲，可红冲金额、可红冲税额置为0
        if (kd.bos.dataentity.utils.StringUtils.equals(invoiceStatus, "3")) {
        	//可红票额度合计
            invoice.set("remainredamount", BigDecimal.ZERO);
            //可红票增值税额合计
            invoice.set("canredtaxamount", BigDecimal.ZERO);
        } else {
        	//可红票额度合计
            invoice.set("remainredamount", invoice.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP));
            //可红票增值税额合计
            invoice.set("canredtaxamount", invoice.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        
        //发票明细还原
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");

        // Indexed loop, because a discounted line needs the line right after it.
        for (int i = 0; i < items.size(); i++) {
        	
        	// Each line is updated in place on the invoice's own items collection.
        	DynamicObject item =  items.get(i);
        	
        	//如果已红冲，明细的剩余可红冲数量、金额、税额置为0 ；否则置为原值
            if (kd.bos.dataentity.utils.StringUtils.equals(invoiceStatus, "3")) {
            	// A fully reversed invoice leaves no remaining amount, tax or count on any line.
            	item.set("itemremainredamount", BigDecimal.ZERO);
            	item.set("itemremainredtax", BigDecimal.ZERO);
            	item.set("itemremainrednum", BigDecimal.ZERO);
            } else {
            	// Row type "0" copies amount, tax and count. Row type "2" adds the next line's
            	// amount and tax. Example: 100 with -10 on the next line gives 90. Other row types
            	// are left unchanged.
            	if("0".equals(item.getString("rowtype"))){
            		//正常行
            		//可红票额度合计
            		item.set("itemremainredamount", item.getBigDecimal("amount"));
            		//可红票增值税额合计
            		item.set("itemremainredtax", item.getBigDecimal("tax"));
            		//可红票数量
            		item.set("itemremainrednum", item.getBigDecimal("num"));
            	}else if("2".equals(item.getString("rowtype"))) {
            		//被折扣行
            		//被折扣行的下一行为折扣行
            		DynamicObject discountItem = items.get(i + 1);
            		//可红票额度合计
            		item.set("itemremainredamount", item.getBigDecimal("amount").add(discountItem.getBigDecimal("amount")));
            		//可红票增值税额合计
            		item.set("itemremainredtax", item.getBigDecimal("tax").add(discountItem.getBigDecimal("tax")));
            		//可红票数量
            		item.set("itemremainrednum", item.getBigDecimal("num"));
            	}
            }
        }

    }
    
    /**
     * 获取原蓝字发票
     * @param dynamicObject 开票动态对象
     * @param originalInvoiceCode 原蓝字发票代码
     * @param originalInvoiceNo 原蓝字发票号码
     * @return 原蓝字发票
     */
	private static DynamicObject getOriInvoice(DynamicObject dynamicObject, String originalInvoiceCode,
			String originalInvoiceNo) {

		// Stays null unless one of the lookups below finds an invoice.
		DynamicObject originalInvoice = null;
        //如果有原蓝字发票号码，根据发票号码查询原蓝字发票
        if (StringUtils.isNotEmpty(originalInvoiceNo)) {
            // A non-empty original number takes precedence. The invoice is loaded by organisation,
            // code and number with no confirmation-bill lookup.
            return loadOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
        }
        
        //判断是否为数电票
        if (InvoiceUtils.isAllEInvoice(dynamicObject.getString("invoicetype"))
                || AllEleAuthHelper.isElePaper(dynamicObject.getString("iselepaper"))) {
	        // 获取对应的红冲确认单，根据红字信息表编号，组织id去获取
	        QFilter filter = RedConfirmHelper.getFilter(dynamicObject.getString("infocode"),
					DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.getDynamicObject("orgid")));
	        // 查询对应的红冲确认单
	        DynamicObject[] confirms = BusinessDataServiceHelper.load("sim_red_confirm_bill",
					PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill",true),
					filter.toArray());
	        // Only the first confirmation bill is consulted, and only when it carries an original
	        // number. Code and number are both taken from it.
	        if (confirms.length > 0 && StringUtils.isNotEmpty(confirms[0].getString("originalinvoiceno"))) {
	            originalInvoiceNo = confirms[0].getString("originalinvoiceno");
	            originalInvoiceCode = confirms[0].getString("originalinvoicecode");
	            // Uses the same organisation-scoped lookup as the direct path.
	            originalInvoice = loadOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
	        }
        }

        // Null is returned for non-electronic red invoices without an original number, or when no
        // usable confirmation bill exists.
        return originalInvoice;
	}

    /**
     * 加载原蓝字发票
     * @param dynamicObject 开票动态对象
     * @param originalInvoiceCode 原蓝字发票代码
     * @param originalInvoiceNo 原蓝字发票号码
     * @return 原蓝字发票
     */
	private static DynamicObject loadOriInvoice(DynamicObject dynamicObject, String originalInvoiceCode,
			String originalInvoiceNo) {
		// Matches the red invoice's organisation, code and number. loadSingle loads every property
		// so the line collection is available for updating.
		DynamicObject originalInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
				PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice",true),
		        new QFilter("orgid", "=", DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.get("orgid"))).and("invoicecode", "=", originalInvoiceCode)
		                                            .and("invoiceno", "=", originalInvoiceNo).toArray());
		// May be null when no invoice matches.
		return originalInvoice;
	}

    /**
     * 获取pdf签章方式
     * @return 签章方式
     */
    public static String fetchPdfNeedCreateFromISMC(){
        // The request carries no parameters.
        Map<String, Object> reqMap = new HashMap<>();
        // "0" is returned unless a successful response supplies another value, including when the
        // call throws.
        String pdfSignType= "0";
        try {
            // A fresh UUID is used as the request id on each call.
            MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchSignType", reqMap);
            //云返回当前签章信息
            if(ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())){
                String respData = msgResponse.getRespData();
                JSONObject jsonObject = JSONObject.parseObject(respData);
                pdfSignType = jsonObject.getString("pdfSignType");
                // paperNeedPdf is cached without an expiry argument here, while pdfSignType gets
                // 3600. This call therefore also refreshes the value read by updateInvoiceDB.
                CacheHelper.put("paperNeedPdf", jsonObject.getString("paperNeedPdf"));
                CacheHelper.put("pdfSignType",pdfSignType,3600);
            }
            if (LOG.isInfoEnabled()) {
                // The resulting sign type is logged whether it came from the response or stayed at
                // the default.
                LOG.info("getFetchType pdfSignType="+pdfSignType);
            }
        }catch (Exception e){
            // Only logged, and the default "0" is returned.
            LOG.error("获取税控系统云签章失败",e);
        }
        return pdfSignType;
    }

    /**
     * 机动车发票开具
     * @param vehicle
     * @return
     */
    public static ComponentResponse<VehicleInvoiceIssueResponseDTO> doIssueVehicleInvoice(DynamicObject vehicle) {
        // The device type becomes issuesource on the record before branching, so the mock path
        // also records it.
        String equipmentType = DeviceUtil.getDevType(vehicle.getString("jqbh"));
        // This overwrites any issuesource already on the record.
        vehicle.set("issuesource", equipmentType);
        //设备类型为3时，直接返回模拟的开具结果
        if ("3".equals(equipmentType)) {
            // Device type "3" returns a generated result with code "0000" and never calls the
            // component service.
            VehicleInvoiceIssueResponseDTO response = new VehicleInvoiceIssueResponseDTO();
            // Random code and number come from RandomString.nextString, with 10 and 8 as the first
            // argument.
            response.setFpdm(RandomString.nextString(10,true,false));
            response.setFphm(RandomString.nextString(8,true,false));
            // The issue time is now, in the same pattern that handleVehicleInvoice parses.
            response.setKprq(DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
            response.setJym(UUID.next());
            // Success is signalled by "0000", with the generated DTO as the response body.
            return new ComponentResponse<>("0000", ResManager.loadKDString("开具成功", "IssueInvoiceService_20", "imc-sim-common"), 0, response, null);
        }
        //组装开具请求
        VehicleInvoiceIssueRequestDTO request = (VehicleInvoiceIssueRequestDTO) DynamicObjectUtil.dynamicObject2Bean(VehicleInvoiceIssueRequestDTO.class, vehicle);
        //税率转换为百分数
        request.setTaxrate(vehicle.getBigDecimal("taxrate").multiply(new BigDecimal("100")).intValue());
        // Two decimals, rounded half-up. Example: 100.005 becomes "100.01".
        request.setTotal(vehicle.getBigDecimal("totalamount").setScale(2,BigDecimal.ROUND_HALF_UP).toString());
        //蓝字发票备注置空
        if(vehicle.getBigDecimal("totalamount").compareTo(BigDecimal.ZERO)>0){
            request.setRemark("");
        }
        // The goods code is wrapped in its own DTO, as the request expects.
        VehicleInvoiceTaxCodeDTO taxCode = new VehicleInvoiceTaxCodeDTO();
        taxCode.setCode(vehicle.getString("goodscode"));
        request.setTaxcode(taxCode);
        //组件请求数据
        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.VEHICLE_INVOICE_OPEN.getCzlx(), request, null, null);
        // Serialised once, and used for both the log entry and the POST body.
        String requestJson = JSONObject.toJSONString(componentRequest);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开具机动车票请求数据：[%s]", requestJson));
        }
        // The target URL is resolved from the device number, and the reply is mapped to
        // VehicleInvoiceIssueResponseDTO.
        ComponentResponse<VehicleInvoiceIssueResponseDTO> response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(vehicle.getString("jqbh")), requestJson, VehicleInvoiceIssueResponseDTO.class);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开具机动车票返回数据：[%s]", SerializationUtils.toJsonString(response)));
        }
        // Returned unchanged. handleVehicleInvoice applies it to the record.
        return response;
    }

    /**
     * Only changes fields on the passed record and does not save it, so the caller must persist
     * it.
     */
    public static void handleVehicleInvoice(ComponentResponse<VehicleInvoiceIssueResponseDTO> response, DynamicObject vehicleInvoice) {
        //更新结果
        if (response.isSucess()) {
            // Component fields fpdm, fphm, kprq and jym map to invoicecode, invoiceno, issuetime
            // and skm.
            vehicleInvoice.set("invoicecode", response.getResponse().getFpdm());
            vehicleInvoice.set("invoiceno", response.getResponse().getFphm());
            // Parsed with the same pattern the mock path uses to produce kprq.
            vehicleInvoice.set("issuetime", DateUtils.stringToDate(response.getResponse().getKprq(),"yyyy-MM-dd HH:mm:ss"));
            vehicleInvoice.set("issuestatus", IssueStatusEnum.ok.getCode());
            // Invoice status "0" matches the value updateInvoiceDB sets for ordinary invoices.
            vehicleInvoice.set("invoicestatus", "0");
            vehicleInvoice.set("skm", response.getResponse().getJym());
            // The tax organisation is set only on success.
            updateTaxOrg(vehicleInvoice);
        } else {
            // Failure sets the failed status and a result message cut by GBK length to 160.
            vehicleInvoice.set("issuestatus", IssueStatusEnum.failed.getCode());
            //按GBK长度截取160
            vehicleInvoice.set("result", GBKUtils.cutGBKString(response.getDescription(), 160));
        }
    }

    /**
     * Passes invoice code, number, type, device and organisation id to the print confirmation
     * form. That form reports back under the callback id "callback_sim_invoice_print_confirm".
     */
    public static void openPrintDialog(AbstractFormPlugin formPlugin,DynamicObject vehicles) {
        // Initial capacity 8 for the five parameters put below.
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("invoicecode",vehicles.get("invoicecode"));
        customParams.put("invoiceno",vehicles.get("invoiceno"));
        customParams.put("invoicetype",vehicles.get("invoicetype"));
        customParams.put("jqbh",vehicles.get("jqbh"));
        // The organisation reference is reduced to its long id before being passed to the dialog.
        customParams.put("orgid",DynamicObjectUtil.getDynamicObjectLongValue(vehicles.get("orgid")));
        // The form key and callback id are fixed strings. The calling plugin must handle that
        // callback id.
        ViewUtil.openDialog(formPlugin,customParams,"sim_invoice_print_confirm","callback_sim_invoice_print_confirm");
    }

    /**
     * Unlike doIssueVehicleInvoice, it does not write issuesource to the record.
     */
    public static  JSONObject doRedVehicleInvoice(DynamicObject vehicle) {
        // Device type "3" returns a generated result without calling the component.
        String equipmentType = DeviceUtil.getDevType(vehicle.getString("jqbh"));
        // The mock result has errcode "0". Its sjd field holds the inner object as a JSON string,
        // not as a nested object.
        if("3".equals(equipmentType)){
            // Callers must read errcode and sjd from this object, whether it comes from the mock
            // or the component.
            JSONObject json = new JSONObject();
            json.put("errcode","0");
            JSONObject sjd = new JSONObject();
            // Random code and number come from the same RandomString calls used for mock issuing.
            sjd.put("fpdm",RandomString.nextString(10,true,false));
            sjd.put("fphm",RandomString.nextString(8,true,false));
            // Both serialnum and jym are fresh UUIDs.
            sjd.put("serialnum",UUID.next());
            sjd.put("jym",UUID.next());
            //json包装
            json.put("sjd",sjd.toString());
            // The mock result returns before any request is built.
            return json;
        }
        // The reversal request names the invoice to reverse by code and number.
        Map<String, String> request = Maps.newHashMap();
        request.put("fpdm", vehicle.getString("invoicecode"));
        request.put("fphm", vehicle.getString("invoiceno"));
        // kpzl is taken from the record's issuetype.
        request.put("kpzl", vehicle.getString("issuetype"));
        // Built with the vehicle-red operation code.
        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.VEHICLE_INVOICE_RED.getCzlx(),request, null, null);
        // Serialised once, and used for the log entry and the POST body.
        String requestJson = JSONObject.toJSONString(componentRequest);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("机动车票红冲请求数据：[%s]", requestJson));
        }
        // The component URL is resolved from the device number, as for issuing.
        String url = ComponentServiceHelper.getComponentRequestUrl(vehicle.getString("jqbh"));
        // Returns the component's raw JSON reply without checking it. The caller interprets
        // errcode.
        return ComponentServiceHelper.doPost(url , requestJson);
    }




}
