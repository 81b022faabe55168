/*
 * Loads an organisation's goods records whose given field matches any value in a set, and returns
 * them keyed by that field's value.
 */
package kd.imc.sim.common.helper.cache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.OrgHelper;

public class GoodsInfoCacheHelper {

    /**
     * key names both the field that is filtered on and the field used as the map key. An empty
     * value set returns an empty map without running a query.
     */
    public static Map<String, DynamicObject> getGoodsInfo(String key, Long orgId, Set<String> keyValueSet) {
        String fields = "id,number,name,specifications,unit,taxrate,isinclusive,price,prices,taxcode,priority,ctrlstrategy,privilegeflag,privilegetype";
        QFilter baseDataFilter = ImcBaseDataHelper.getGoodsInfoFilter(orgId);
        if(CollectionUtils.isEmpty(keyValueSet)){
            return new HashMap<>(1);
        }
        baseDataFilter.and(OrgHelper.getIdFilter(keyValueSet,key));
        DynamicObject[] goodsCodes = BusinessDataServiceHelper.load("bdm_goods_info", fields, baseDataFilter.toArray(), "ctrlstrategy desc,priority ");
        if(goodsCodes.length==0){
            return new HashMap<>(1);
        }
        // Rows are sorted by ctrlstrategy descending, then priority ascending, and the merge keeps
        // the first row. For a duplicate key the record with the highest ctrlstrategy wins, and
        // among those the one with the lowest priority.
        return Arrays.stream(goodsCodes)
                .collect(Collectors.toMap(k -> k.getString(key), v -> v, (v1, v2)->v1));
    }

}
