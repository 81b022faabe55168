/*
 * Pulls sales invoices from an external service for each stored sync-log record and saves them
 * locally, one page at a time. For each record, a mutable map holds the paging cursor, the date
 * range, the count of saved invoices and the success status. The single-page query reads and
 * updates this map, and the batch loop keeps calling it while it returns true. The result is then
 * written back onto the log record and saved, whether or not the sync failed.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.service.AwsFpyService;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;

/**
 * AWS处理类
 */
public class AwsSyncInvoiceService {

    private static final Log logger = LogFactory.getLog(AwsSyncInvoiceService.class);

    /**
     * Logs are processed one after another, and a failure in one log's sync or save is caught so
     * that later logs still run.
     */
    public static void awsBatchSyncInvoice(Object[] pkValue){
        // 获取同步数据
        DynamicObject[] syncLogs = BusinessDataServiceHelper.load(pkValue, EntityMetadataCache.getDataEntityType("bdm_his_sync_log"));
        for (DynamicObject syncLog : syncLogs) {
            // 单次同步处理：单次拉取根据商户查询条件分页查询
            Map<String, Object> map = new HashMap<>(8);
            // 查询总记录数
            map.put("queryTotalCount", 0);
            // 分页查询开始页数
            map.put("queryPageCount", 1);
            // 每页数量
            map.put("pageSize", 500);
            // 查询开始时间
            map.put("startTime", DateUtils.format(syncLog.getDate("data_date_start")));
            // 查询结束时间
            map.put("endTime", DateUtils.format(syncLog.getDate("data_date_end")));
            // 执行结果：数量；状态
            map.put("updateCount", 0);
            // Status starts as success (1); the page query or the exception handler sets it to 0,
            // and saveResult reads it afterwards.
            map.put("status", 1);

            if (logger.isInfoEnabled()) {
                logger.info(MessageFormat.format("开始同步aws销项数据,税号{0}", syncLog.getString("tax_no")));
            }
            boolean continueSync = true;
            // Ends when a page reports no further page, when the query fails, or when an exception
            // occurs; an exception stops paging for this log only.
            while (continueSync) {
                try {
                    // 1. 同步
                    continueSync = sinleQueryAwsInvoice(syncLog, map);
                }catch (Exception e){
                    map.put("status", 0);
                    // Cuts the error message by GBK length so it fits the 500-limit log message
                    // field.
                    syncLog.set("msg",GBKUtils.cutGBKString(e.getMessage(),500));
                    logger.error("syncaws invoice exception ", e);
                    continueSync = false;
                }
            }
            // 2. 保存日志
            try {
                // Runs even after a failed sync, so the attempt count and partial success count
                // are still recorded.
                saveResult(syncLog, map);
            }catch (Exception e){
                logger.error("syncaws save invoice record exception", e);
            }
        }

    }

    /**
     * 保存日志
     * @param syncLog
     * @param map
     */
    public static void saveResult(DynamicObject syncLog, Map<String, Object> map){
        // Reads the Integer that was put in as a literal 1 or 0; a success overwrites any earlier
        // message with the success text.
        int status = (Integer) map.get("status");
        if (status == 1) {
            syncLog.set("msg", ResManager.loadKDString("同步成功", "AwsSyncInvoiceService_0", "imc-sim-common"));
            syncLog.set("status", "1");
        } else {
            syncLog.set("status", "0");
        }
        // Counts every attempt, including failed ones, and stores the number of invoices saved
        // across all pages as the success count.
        syncLog.set("deal_times", syncLog.getInt("deal_times") + 1);
        syncLog.set("success", map.get("updateCount"));
        syncLog.set("end_time", new Date());
        ImcSaveServiceHelper.save(syncLog);
    }


    /**
     * 单次查询Aws发票数据
     * @param syncLog
     * @param map
     * @return 是否需要继续查询下一页
     */
    public static boolean sinleQueryAwsInvoice(DynamicObject syncLog, Map<String, Object> map){
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(syncLog.get("org"));
        Map<String, Object> param = new HashMap<>(8);
        param.put("pageNo", map.get("queryPageCount"));
        param.put("pageSize", map.get("pageSize"));
        param.put("startTime",map.get("startTime"));
        param.put("endTime", map.get("endTime"));
        param.put("taxNo",syncLog.getString("tax_no"));

        // Sends the page number, page size, date range and tax number from the shared map and log;
        // the log's clientid is passed along with the org id.
        JSONObject retJson = AwsFpyService.newInstance().postAppJson("query_invoice", orgId, param,syncLog.getString("clientid"));
        if (retJson == null || retJson.isEmpty()) {
            map.put("status", 0);
            syncLog.set("msg",ResManager.loadKDString("未获取到发票信息","AwsSyncInvoiceService_1", "imc-sim-common"));
            return false;
        }
        if (logger.isInfoEnabled()) {
            logger.info("syncaws invoice result:"+retJson.toJSONString());
        }
        String retCode =retJson.getString("errcode");
        // Any error code other than "0000" marks the run failed and keeps the service's
        // description as the log message.
        if(!"0000".equals(retCode)){
            map.put("status",0);
            syncLog.set("msg",retJson.getString("description"));
            return false;
        }
        int totalElement = retJson.getInteger("totalElement");
        int totalPage = retJson.getInteger("totalPage");
        int currentPage = retJson.getInteger("currentPage");
        map.put("queryTotalCount", totalElement);
        JSONArray invoiceArr = retJson.getJSONArray("data");
        InvoiceAddServiceImpl invoiceAddService = new InvoiceAddServiceImpl();
        for (int i = 0; i < invoiceArr.size(); i++) {
            JSONObject invoiceJson = invoiceArr.getJSONObject(i);
            invoiceJson.put("orgid",orgId);
            // Each invoice is tagged with the org id first; only saves that return true increase
            // the update count.
            boolean saveSuccess = invoiceAddService.saveAwsInvoice(invoiceJson);
            if (saveSuccess) {
                // 更新count
                int hasUpdateCount = (Integer) map.get("updateCount");
                map.put("updateCount", hasUpdateCount + 1);
            }
        }

        // Paging continues only when the total is at least one full page of 500 and the current
        // page is not the last. For example, 1200 records over 3 pages: page 1 moves to 2, page 2
        // moves to 3, and page 3 stops. A total below 500 stops after the first page.
        if(totalElement >= 500 && currentPage != totalPage){
            // 下一页
            map.put("queryPageCount", currentPage + 1);
            return true;
        }
        return false;

    }
}
