/*
 * Thread pools of the work that follows issuing. Each runs its tasks one at a time, in order.
 */
package kd.imc.bdm.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolsHelper {

    /** 发票存入收票仓库、回调账单中心 */
    public static final ExecutorService invokeRimSaveInvoiceThreadPool = pool("imc-rim-save");
    /** 开票回写原始单据 */
    public static final ExecutorService issueEndWriteBackThreadPool = pool("imc-issue-writeback");
    /** 开票后的推送、抬头、商品、对账 */
    public static final ExecutorService issueEndAsyncThreadPool = pool("imc-issue-async");

    private static ExecutorService pool(String name) {
        return Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
