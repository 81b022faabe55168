/*
 * Picks the invoice-issuing implementation for an invoice. A shared static map starts with seven
 * built-in implementations and, on each lookup, gains classes named in the
 * imc_sim_issue_invoice_service configuration under keys starting with "imc". getIssueInvoice
 * merges that configuration into the map, then asks each implementation, newest registration
 * first, whether it supports the invoice, and returns the first that does or throws a message
 * exception.
 */
package kd.imc.sim.common.service.issueinvoice;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BlockChainIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.ComponentIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.HostModeIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.LyServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.VirtualUkeyIssueInvoiceImpl;

public class IssueInvoiceFactory {

    private static final Log LOG = LogFactory.getLog(IssueInvoiceFactory.class);

    /**
     * Insertion order matters because lookups scan it backwards: configured entries added later
     * win over the built-ins, and among built-ins allEle is tried first and component last. The
     * map is shared by all callers and grows inside getIssueInvoice, so it is synchronized.
     */
    private static Map<String,IIssueInvoice> issueInvoiceServiceMap = Collections.synchronizedMap(new LinkedHashMap<>());

    static {
        issueInvoiceServiceMap.put("component", new ComponentIssueInvoiceImpl());
        issueInvoiceServiceMap.put("blockChain", new BlockChainIssueInvoiceImpl());
        issueInvoiceServiceMap.put("bwServer", new BwServerIssueInvoiceImpl());
        issueInvoiceServiceMap.put("hostMode", new HostModeIssueInvoiceImpl());
        issueInvoiceServiceMap.put("lyServer", new LyServerIssueInvoiceImpl());
        issueInvoiceServiceMap.put("virtualUkey", new VirtualUkeyIssueInvoiceImpl());
        issueInvoiceServiceMap.put("allEle", new AllEleIssueInvoiceImpl());
    }


    private static Map<String,String> getSimIssueInvoiceServiceMap(){
        Map<String, String> issueServiceMap = new HashMap<>(4);
        try {
            issueServiceMap = ImcConfigUtil.getValue("imc_sim_issue_invoice_service");
            if (CollectionUtils.isEmpty(issueServiceMap)) {
                // An empty configuration is cached as JSON for 86400 seconds, one day.
                CacheHelper.put("imc_sim_issue_invoice_service", SerializationUtils.toJsonString(issueServiceMap), 86400);
            }
            // Only keys beginning with "imc" survive, so a key like "custom" is dropped. Any
            // exception is swallowed and the map as held so far is returned.
            issueServiceMap.entrySet().removeIf(config -> !config.getKey().startsWith("imc"));
        } catch (Exception e) {

        }
        return issueServiceMap;
    }

    public static IIssueInvoice getIssueInvoice(DynamicObject invoice){
        try {
            Map<String, String> configuredServiceMap = getSimIssueInvoiceServiceMap();
            if (CollectionUtils.isEmpty(configuredServiceMap)){
                // With no configured services, "imc" entries registered earlier are removed so
                // they stop being chosen. With a non-empty configuration, registered entries that
                // are no longer listed are kept.
                issueInvoiceServiceMap.entrySet().removeIf(next -> next.getKey().startsWith("imc"));
            }
            Set<Map.Entry<String, String>> entries = configuredServiceMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Keys already present are not instantiated again, so each configured class is
                // created once per key.
                if (issueInvoiceServiceMap.containsKey(entry.getKey())) {
                    continue;
                }
                // The value is a class name that is loaded by reflection and built with its
                // no-argument constructor. If this fails, the "implementation class not found"
                // message is logged with the class name and the next entries are still added.
                try {
                    Class<IIssueInvoice> clazz = (Class<IIssueInvoice>) Class.forName(entry.getValue());
                    IIssueInvoice iIssueInvoice = clazz.newInstance();
                    issueInvoiceServiceMap.put(entry.getKey(), iIssueInvoice);
                } catch (Exception e) {
                    LOG.error("未找到对应的开票实现类：" + entry.getValue(), e);
                }
            }
        } catch (Exception e){
            LOG.info("未找到对应的开票实现类");
        }
        IIssueInvoice[] serviceArr = issueInvoiceServiceMap.values().toArray(new IIssueInvoice[0]);
        for (int i = serviceArr.length - 1; i >= 0; i--) {
            IIssueInvoice iIssueInvoice = serviceArr[i];
            // A support check that throws is logged and the next implementation is asked.
            try {
                if (iIssueInvoice.support(invoice)) {
                    return iIssueInvoice;
                }
            } catch (Exception e) {
                LOG.error("开票实现类校验失败：" + iIssueInvoice.getClass().getName(), e);
            }
        }
        // Reached when no implementation supports the invoice.
        throw new MsgException(ResManager.loadKDString("暂不支持该开票方式", "IssueInvoiceFactory_1", "imc-sim-common"));
    }
}
