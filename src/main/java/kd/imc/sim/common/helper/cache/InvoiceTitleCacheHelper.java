/*
 * Loads an organisation's enabled invoice-title records (status "1") and indexes them by name;
 * getInvoiceTitleNMap uses the organisation of the current request context.
 */
package kd.imc.sim.common.helper.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 开票抬头缓存帮助类
 */
public class InvoiceTitleCacheHelper {

    public static Map<String, DynamicObject> getInvoiceTitleNMap() {
        return getInvoiceTitle(RequestContext.get().getOrgId());
    }

    public static Map<String, DynamicObject> getInvoiceTitle(Long orgId) {
        QFilter buyerFilter = new QFilter("org", "=", orgId).and("status", "=", "1");
        // Only id, name, taxno, addr, openingbank, mobilephone and email are read.
        DynamicObjectCollection buyerAddrDc = QueryServiceHelper.query("bdm_invice_title_strate", String.format("%s , %s, %s , %s, %s, %s, %s", "id", "name", "taxno", "addr", "openingbank", "mobilephone", "email"), buyerFilter.toArray());
        if(buyerAddrDc.size()==0){
            return new HashMap<>(2);
        }
        // When two records share a name, the merge keeps the later row in the query result.
        return buyerAddrDc.stream()
                .collect(Collectors.toMap(k -> k.getString("name"), v -> v, (v1, v2)->v2));
    }

}
