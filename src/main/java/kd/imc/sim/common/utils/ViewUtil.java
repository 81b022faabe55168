/*
 * Static helpers that let a form plugin open other pages and adjust its own controls. Each opening
 * method builds a FormShowParameter or ListShowParameter and applies only the options the caller
 * supplied, skipping blank or null ones. When a callBackKey is given, it attaches a CloseCallBack
 * bound to the plugin, then hands the parameter to the plugin's view through showForm. Shorter
 * overloads forward to the fullest one with defaults. The remaining helpers fill combo items,
 * switch enablement and visibility, push data to a custom HTML control, and open or reactivate an
 * app's list page in the main view's sub-tab.
 */
package kd.imc.sim.common.utils;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 页面事件工具类
 */
public class ViewUtil {
    /**
     * 打开确认提示框
     *
     * @param plugin
     * @param showContent
     */
    public static void openNormalConfirm(AbstractFormPlugin plugin, String showContent, String callBackKey) {
        // Cancel and confirm captions come from localized resources, and the detail message passed
        // on is empty.
        openConfirm(callBackKey, showContent, plugin,
                ResManager.loadKDString("取消", "ViewUtil_0", "imc-sim-common"),
                ResManager.loadKDString("确认", "ViewUtil_1", "imc-sim-common"), "");
    }

    public static void openConfirm(String callBackKey, String showContent, AbstractFormPlugin that, String cancekName, String okName) {
        openConfirm(callBackKey, showContent, that, cancekName, okName, "");
    }

    public static void openConfirm(String callBackKey, String showContent, AbstractFormPlugin that, String cancekName, String okName, String showMsg) {
        // The listener pairs callBackKey with the plugin, so the button the user picks is
        // delivered to that plugin's confirm callback under this key.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackKey, that);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        // Captions are keyed by MessageBoxResult values: Cancel gets cancekName and Yes gets
        // okName, which matches the two buttons of MessageBoxOptions.OKCancel below.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), cancekName);
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), okName);
        that.getView().showConfirm(showContent, showMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
    }

    public static void openConfirmOK(String callBackKey, String showContent, AbstractFormPlugin that, String okName) {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackKey, that);
        Map<Integer, String> btnNameMaps = new HashMap<>();
        // Only the Yes caption is mapped, because MessageBoxOptions.OK shows a single button.
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), okName);
        that.getView().showConfirm(showContent, "", MessageBoxOptions.OK, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
    }

    /**
     * 打开弹框页面
     *
     * @param plugin
     * @param customParams
     * @param formId
     * @param callBackKey
     */
    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> customParams, String formId, String callBackKey) {
        // A null title leaves the caption unset, because the isEmpty test in the full overload
        // skips it.
        openDialog(plugin, null, customParams, formId, callBackKey);
    }

    public static void openDialog(AbstractFormPlugin plugin, String titleName, Map<String, Object> customParams, String formId, String callBackKey) {
        // The title bar is shown unless a caller uses the six-argument form with false.
        openDialog(plugin,titleName,customParams,formId,callBackKey,true);
    }
    public static void openDialog(AbstractFormPlugin plugin, String titleName, Map<String, Object> customParams, String formId, String callBackKey, boolean isShowTitle) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        // isEmpty, not isBlank, is used here, so a whitespace-only title is still applied as the
        // caption.
        if (!StringUtils.isEmpty(titleName)) {
            formShowParameter.setCaption(titleName);
        }
        // Modal display blocks the calling page until the dialog closes.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        // Without a callBackKey no CloseCallBack is attached, so the plugin gets no notice when
        // the dialog closes.
        if (StringUtils.isNotBlank(callBackKey)) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, callBackKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }
        formShowParameter.setShowTitle(isShowTitle);
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * 在主页面新Tab中打开页面
     *
     * @param plugin
     * @param customParams
     * @param formId
     * @param callBackKey
     */
    public static void openMainNewTabPage(AbstractFormPlugin plugin, String pageId, Map<String, Object> customParams, String formId, String callBackKey) {
        // Forwards with no caption and no operation status, so both stay as the target form
        // defines them.
        openMainNewTabPage(plugin, pageId, customParams, formId, callBackKey, null, null);
    }

    public static void openMainNewTabPage(AbstractFormPlugin plugin, String pageId, Map<String, Object> customParams, String formId, String callBackKey, String caption) {
        openMainNewTabPage(plugin, pageId, customParams, formId, callBackKey, caption, null);
    }

    public static void openMainNewTabPage(AbstractFormPlugin plugin, String pageId, Map<String, Object> customParams, String formId, String callBackKey, String caption, OperationStatus operationStatus) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        // A blank pageId leaves the page id unset on the parameter.
        if (StringUtils.isNotBlank(pageId)) {
            formShowParameter.setPageId(pageId);
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        // The status is set only when one is given; null keeps the form's default status.
        if (operationStatus != null) {
            formShowParameter.setStatus(operationStatus);
        }
        if (StringUtils.isNotBlank(caption)) {
            formShowParameter.setCaption(caption);
        }
        if (StringUtils.isNotBlank(callBackKey)) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, callBackKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * The openForm overloads differ only in options. This one sets the caption when it is
     * non-empty, so whitespace counts. The next one never sets a caption. The eight-argument one
     * also sets pageId and status and needs a non-blank caption.
     */
    public static void openForm(AbstractFormPlugin plugin, Map<String, Object> customParams, String formId, String callBackKey, ShowType showType, String caption) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        if (StringUtils.isNotEmpty(caption)) {
            formShowParameter.setCaption(caption);
        }
        if (StringUtils.isNotBlank(callBackKey)) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, callBackKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(formShowParameter);
    }

    public static void openForm(AbstractFormPlugin plugin, Map<String, Object> customParams, String formId, String callBackKey, ShowType showType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        if (StringUtils.isNotBlank(callBackKey)) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, callBackKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * The fullest openForm: every optional argument that is null or blank is skipped, and only
     * formId and showType are always applied.
     */
    public static void openForm(AbstractFormPlugin plugin, String pageId, Map<String, Object> customParams, String formId, String callBackKey, String caption, OperationStatus operationStatus, ShowType showType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        if (StringUtils.isNotBlank(pageId)) {
            formShowParameter.setPageId(pageId);
        }
        formShowParameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        if (operationStatus != null) {
            formShowParameter.setStatus(operationStatus);
        }
        if (StringUtils.isNotBlank(caption)) {
            formShowParameter.setCaption(caption);
        }
        if (StringUtils.isNotBlank(callBackKey)) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, callBackKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * 公共打开列表跟踪页面方法
     *
     * @param formId 操作单据编码
     */
    public static void openTrackListPage(AbstractFormPlugin plugin, String formId, Collection<Object> pkValus) {
        openTrackListPage(plugin, formId, pkValus, null);
    }

    public static void openTrackListPage(AbstractFormPlugin plugin, String formId, Collection<Object> pkValus, String capiton) {
        // The list is built with the same creation arguments that openListPageByMainPage uses.
        ListShowParameter parameter = ShowFormHelper.createShowListForm(formId, true, 2, false);
        LinkQueryPkIdCollection link = new LinkQueryPkIdCollection();
        // Each primary key goes into the link-query collection handed to the list. pkValus is
        // iterated directly, so it must not be null.
        for (Object pk : pkValus) {
            link.addLinkQueryPkId(pk);
        }
        // A caption is applied only when it is not blank. No CloseCallBack is attached, so the
        // caller is not told when this list closes.
        if (StringUtils.isNotBlank(capiton)) {
            parameter.setCaption(capiton);
        }
        parameter.setLinkQueryPkIdCollection(link);
        plugin.getView().showForm(parameter);
    }

    /**
     * 公共打开列表页面方法
     * 1.lookup
     * 2.单选
     * 3.无设置标题
     *
     * @param plugin      调用插件对象
     * @param qFilter     单据列表过滤条件
     * @param formId      打开单据编码
     * @param callBackKey 关闭回调方法
     */
    public static void openListPage(AbstractFormPlugin plugin, QFilter qFilter, String formId, String callBackKey) {
        // Opens as a lookup list with single selection, no preselected rows, no custom parameters
        // and no caption.
        openListPage(plugin, qFilter, formId, callBackKey, true);
    }

    public static void openListPage(AbstractFormPlugin plugin, QFilter qFilter, String formId, String callBackKey, String caption) {
        // Lookup is on and selection is single; only the caption is added to the defaults.
        openListPage(plugin, qFilter, formId, callBackKey, true, false, null, null, caption);
    }

    public static void openListPage(AbstractFormPlugin plugin, QFilter qFilter, String formId, String callBackKey, boolean lookUp) {
        // The lookUp flag is passed through. Selection stays single, with no preselected rows,
        // parameters or caption.
        openListPage(plugin, qFilter, formId, callBackKey, lookUp, false, null, null, null);
    }

    public static void openListPage(AbstractFormPlugin plugin, QFilter qFilter, String formId,
                                    String callBackKey, boolean lookUp, boolean isMultiSelect, Object[] pkIds) {
        // Only customParams and caption are left as null.
        openListPage(plugin, qFilter, formId, callBackKey, lookUp, isMultiSelect, pkIds, null, null);
    }

    /**
     * 公共打开列表页面方法
     *
     * @param plugin      调用插件对象
     * @param qFilter     单据列表过滤条件
     * @param formId      打开单据编码
     * @param callBackKey 关闭回调方法
     * @param lookUp
     * @param isMultiSelect
     * @param customParams
     * @param caption      显示标题,为空时不设置
     */
    public static void openListPage(AbstractFormPlugin plugin, QFilter qFilter, String formId,
                                    String callBackKey, boolean lookUp, boolean isMultiSelect,
                                    Object[] pkIds, Map<String, Object> customParams, String caption) {
        // isMultiSelect decides whether the list allows one row or several rows to be picked.
        ListShowParameter parameter = ShowFormHelper.createShowListForm(formId, isMultiSelect);
        parameter.setLookUp(lookUp);
        //设置回显的选中行
        if (pkIds != null && pkIds.length > 0) {
            parameter.setSelectedRows(pkIds);
        }
        if (qFilter != null) {
            // The filter is appended to the list's existing filters, not put in their place, so
            // any filters the list already carries still apply.
            List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
            filters.add(qFilter);
        }
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        if (StringUtils.isNotBlank(caption)) {
            // The title bar is turned on only when a caption is given; otherwise showTitle stays
            // as the list parameter was created.
            parameter.setShowTitle(true);
            parameter.setCaption(caption);
        }
        if (StringUtils.isNotBlank(callBackKey)) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, callBackKey));
        }
        plugin.getView().showForm(parameter);
    }


    /**
     * 主页面打开列表页面方法(多选)
     *
     * @param plugin      调用插件对象
     * @param qFilter     单据列表过滤条件
     * @param formId      打开单据编码
     * @param callBackKey 关闭回调方法
     * @param showType    showType
     * @param caption     caption
     */
    public static void openListPageByMainPage(AbstractFormPlugin plugin, QFilter qFilter, String formId, String callBackKey, ShowType showType, String caption) {
        // Forwards with null customParams, so only the filter, show type, callback and caption are
        // applied.
        openListPageByMainPage(plugin, qFilter, null, formId, callBackKey, showType, caption);
    }

    /**
     * 主页面打开列表页面方法(多选)
     *
     * @param plugin       调用插件对象
     * @param qFilter      单据列表过滤条件
     * @param formId       打开单据编码
     * @param callBackKey  关闭回调方法
     * @param showType     showType
     * @param caption      caption
     * @param customParams customParams
     */
    public static void openListPageByMainPage(AbstractFormPlugin plugin, QFilter qFilter, Map<String, Object> customParams, String formId, String callBackKey, ShowType showType, String caption) {
        // The list is always created for multiple selection, whatever the caller's needs.
        ListShowParameter parameter = ShowFormHelper.createShowListForm(formId, true, 2, false);
        if (qFilter != null) {
            List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
            filters.add(qFilter);
        }
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        if (StringUtils.isNotBlank(showType)) {
            parameter.getOpenStyle().setShowType(showType);
        }
        if (StringUtils.isNotBlank(callBackKey)) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, callBackKey));
        }
        // isNotEmpty is used here, so a whitespace-only caption is still applied, unlike the
        // isNotBlank checks above.
        if (StringUtils.isNotEmpty(caption)) {
            parameter.setCaption(caption);
        }
        plugin.getView().showForm(parameter);
    }

    public static void bindDataToHtml(AbstractFormPlugin plugin, Map<String, Object> data, String key) {
        // Uses the plugin's own page id as the pageId sent with the data.
        bindDataToHtml(plugin, data, key, plugin.getView().getPageId());
    }

    /**
     * 给html绑定参数,附带时间戳和pageId
     *
     * @param plugin
     * @param data
     * @param key
     */
    public static void bindDataToHtml(AbstractFormPlugin plugin, Map<String, Object> data, String key, String pageId) {
        // Both entries are written into the caller's map, replacing any existing "time" or
        // "pageId". The map must therefore be non-null and mutable. The timestamp changes on every
        // call, so repeated binds of equal data still carry a new value.
        data.put("time", System.currentTimeMillis());
        data.put("pageId", pageId);
        CustomControl control = (CustomControl) plugin.getControl(key);
        // When getControl returns null nothing is sent, but the map keeps the two added entries.
        if (control != null) {
            control.setData(data);
        }
    }

    /**
     * 设置下拉框的数据（设置值显示和隐藏值）
     *
     * @param formPlugin 调用插件对象
     * @param controlId  控件id
     * @param itemMap    参数map集合  key 显示值, value 隐藏值
     */
    public static void setDropDownViewData(AbstractFormPlugin formPlugin, String controlId, Map<String, String> itemMap) {
        ComboEdit comboEdit = (ComboEdit) formPlugin.getControl(controlId);
        List<ComboItem> items = Lists.newArrayListWithCapacity(itemMap.size());
        for (Map.Entry<String, String> entry : itemMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // The map key becomes the shown caption and the map value the stored value. Items
            // follow the map's iteration order, so a HashMap gives no fixed order while a
            // LinkedHashMap keeps insertion order.
            ComboItem comboItem = new ComboItem(new LocaleString(key), value);
            items.add(comboItem);
        }
        // The control is enabled before its items are replaced, so a combo disabled earlier
        // becomes usable with the new list.
        formPlugin.getView().setEnable(Boolean.TRUE, controlId);
        comboEdit.setComboItems(items);
    }

    /**
     * 分录行设置输入框是否可用
     *
     * @param view
     * @param key
     * @param b
     * @param index
     */
    public static void setEntryRowEnable(IFormView view, String key, boolean b, int index) {
        // index is the entry row whose cell is switched. Only TextEdit and ComboEdit controls are
        // handled; any other control type, or a null control, is left unchanged.
        Object te = view.getControl(key);
        if (te instanceof TextEdit) {
            TextEdit textEdit = (TextEdit) te;
            textEdit.setEnable(key, b, index);
        } else if (te instanceof ComboEdit) {
            ((ComboEdit) te).setEnable(key, b, index);
        }
    }

    public static void setLabelViewData(IFormView view, String key, String content) {
        // The control must be a Label; any other type fails the cast.
        Label label = (Label) view.getControl(key);
        label.setText(content);
    }

    /**
     * 设置单据所有字段是否可用
     *
     * @param view
     */
    public static void setAllViewDisable(IFormView view, boolean enable, String formId) {
        // An empty object of formId is created only to read its entity type. Each property name is
        // then used as a field key, so enable true enables all of them and false disables all of
        // them.
        DynamicObject invoiceDynamicObject = BusinessDataServiceHelper.newDynamicObject(formId);
        IDataEntityType entityType = invoiceDynamicObject.getDataEntityType();
        DataEntityPropertyCollection collect = entityType.getProperties();
        for (IDataEntityProperty property : collect) {
            String field = property.getName();
            view.setEnable(enable, field);
        }
    }

    /**
     * 展示组合下拉框全部
     *
     * @param view
     * @param comboEditName
     * @param setDefault
     * @param defaultValue
     */
    public static void showComboEditAll(IFormView view, String comboEditName, boolean setDefault, String defaultValue) {
        // A null visibleKey makes showComboEditByKey keep every item from the field's metadata.
        showComboEditByKey(view, comboEditName, null,setDefault, defaultValue);
    }

    /**
     * 展示组合下拉框指定值
     *
     * @param view
     * @param comboEditName
     * @param visibleKey
     * @param setDefault
     * @param defaultValue
     */
    public static void showComboEditByKey(IFormView view, String comboEditName, Set<String> visibleKey, boolean setDefault, String defaultValue) {
        if (StringUtils.isBlank(comboEditName)) {
            throw new KDBizException(ResManager.loadKDString("控件名称不能为空", "ViewUtil_2", "imc-sim-common"));
        }
        // The control must be a ComboEdit whose property is a ComboProp, otherwise a cast fails.
        ComboEdit comboEdit = (ComboEdit) view.getControl(comboEditName);
        ComboProp property = (ComboProp) comboEdit.getProperty();
        List<ComboItem> items = Lists.newArrayList();
        List<ValueMapItem> comboItems = property.getComboItems();
        // Items are rebuilt from the field's metadata, not from the control's current list, so
        // earlier narrowing is undone. For example, with items A, B and C, a visibleKey of {A, C}
        // keeps A and C. A null or empty visibleKey keeps all three, and keys absent from the
        // metadata are ignored.
        for (ValueMapItem comboItem : comboItems) {
            String value = comboItem.getValue();
            if (!CollectionUtils.isEmpty(visibleKey) && visibleKey.contains(value)) {
                addItem(items, comboItem);
            }else if (CollectionUtils.isEmpty(visibleKey)) {
                addItem(items,comboItem);
            }
        }
        comboEdit.setComboItems(items);
        // The default is written through the model after the items are replaced, and it is not
        // checked against the items left visible.
        if (setDefault) {
            view.getModel().setValue(comboEditName, defaultValue);
        }
    }

    private static void addItem(List<ComboItem> items, ValueMapItem comboItem) {
        // Caption and value are copied from the metadata item, and each added item is marked
        // visible.
        ComboItem item = new ComboItem();
        item.setCaption(comboItem.getName());
        item.setValue(comboItem.getValue());
        item.setItemVisible(true);
        items.add(item);
    }

    /**
     * 按照字段来展示或不展示
     * @param fields 所有字段
     * @param selectList 需要展示的字段
     * @param view
     */
    public static void refreshItem(List<String> fields, List<String> selectList, IFormView view) {
        // Each field listed in fields is shown if selectList contains it and hidden otherwise;
        // fields not in fields are untouched. For example, fields [a, b, c] with selectList [b]
        // shows b and hides a and c.
        for (String field : fields) {
            if (selectList.contains(field)) {
                view.setVisible(Boolean.TRUE, field);
            }else {
                view.setVisible(Boolean.FALSE, field);
            }
        }
    }

    public static void openForm(String formId, IFormView iFormView, String bizAppId, String caption, boolean updateView) {
        openForm(formId, iFormView, bizAppId, caption, updateView,null);
    }

    public static void openForm(String formId, IFormView iFormView, String bizAppId, String caption, boolean updateView,
                                Map<String,Object> customMap) {
        List<AppMenuInfo> appMenuInfos = AppMetadataCache.getAppMenusInfoByAppId(bizAppId);
        // Takes the first menu of the app whose form is formId and whose parameter type is
        // ListShowParameter. If there is none, menuId stays null, and string concatenation then
        // starts billPageId with the text "null".
        Optional<AppMenuInfo> menuOptional = appMenuInfos
                .stream()
                .filter(appMenuInfo -> formId.equals(appMenuInfo.getFormId())
                        && "ListShowParameter".equals(appMenuInfo.getParamType()))
                .findFirst();
        String menuId = null;
        if (menuOptional.isPresent()) {
            menuId = menuOptional.get().getId();
        }
        String appId = AppMetadataCache.getAppInfo(bizAppId).getAppId();
        IFormView mainView = iFormView.getMainView();
        String mainViewPageId = mainView.getPageId();
        // Both ids are built by appending the main view's page id. For appId "x" and main page id
        // "p", mainPageId is "xp". Because billPageId is built the same way from menuId, opening
        // the same list again under the same main view yields the same id.
        String mainPageId = appId + mainViewPageId;
        String billPageId = menuId + mainViewPageId;
        // If a view with billPageId already exists, it is reactivated rather than opened twice.
        // The map sent has no "customparameters" entry, so activatePage only clears the three tab
        // parameters.
        if (null != mainView.getViewNoPlugin(billPageId)) {
            Map<String, Object> hashMap = new HashMap<>(4);
            hashMap.put("view", iFormView);
            hashMap.put("formnumber", formId);
            hashMap.put("parametertype", "ListShowParameter");
            ViewUtil.activatePage(billPageId, iFormView, hashMap, updateView);

        }else {
            ListShowParameter listShowParameter = new ListShowParameter();
            // The generic bos_list form shows the bill given by formId. The bill id, app id and
            // list type are also passed as custom parameters.
            listShowParameter.setFormId("bos_list");
            listShowParameter.setBillFormId(formId);
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listShowParameter.setHasRight(true);
            if (StringUtils.isNotEmpty(caption)) {
                listShowParameter.setCaption(caption);
            }
            listShowParameter.setAppId(appId);
            listShowParameter.setCustomParam("billFormId", formId);
            listShowParameter.setCustomParam("appid", appId);
            listShowParameter.setParentPageId(mainPageId);
            listShowParameter.setCustomParam("type", "list");
            // Caller entries are added after the fixed ones, so a customMap key of billFormId,
            // appid or type replaces the value set above.
            if (null != customMap && !customMap.isEmpty()) {
                for (Map.Entry<String, Object> entry : customMap.entrySet()) {
                    listShowParameter.setCustomParam(entry.getKey(), entry.getValue());
                }
            }
            // The list opens in the sub-tab target of the app page. The fixed billPageId is what
            // lets a later call find this tab through getViewNoPlugin.
            listShowParameter.getOpenStyle().setTargetKey("_submaintab_");
            listShowParameter.setPageId(billPageId);
            // The form is shown from the app page's view, and that view is then passed to
            // iFormView.sendFormAction.
            IFormView view = iFormView.getView(mainPageId);
            view.showForm(listShowParameter);
            iFormView.sendFormAction(view);
        }
    }

    public static void activatePage(String pageId, IFormView view, Map<String, Object> map, boolean updateView) {
        // The view is first looked up without plugins. If its service app is "bos", it is fetched
        // again through getView.
        IFormView childView = view.getViewNoPlugin(pageId);
        if (childView != null && "bos".equals(childView.getFormShowParameter().getServiceAppId())) {
            childView = view.getView(pageId);
        }
        if (childView != null) {
            // Nothing happens when the found view is the caller's own page.
            if (!view.getPageId().equalsIgnoreCase(childView.getPageId())) {
                Map<String, Object> customParameters = (Map<String, Object>)map.get("customparameters");
                // messageId, tabType and openPage are cleared first and then copied back only when
                // map's "customparameters" holds a non-null value for them, so values left from an
                // earlier open do not carry over.
                childView.getFormShowParameter().getCustomParams().remove("messageId");
                childView.getFormShowParameter().getCustomParams().remove("tabType");
                childView.getFormShowParameter().getCustomParams().remove("openPage");
                if (customParameters != null) {
                    if (customParameters.get("messageId") != null) {
                        childView.getFormShowParameter().setCustomParam("messageId", customParameters.get("messageId"));
                    }

                    if (customParameters.get("tabType") != null) {
                        childView.getFormShowParameter().setCustomParam("tabType", customParameters.get("tabType"));
                    }

                    if (customParameters.get("openPage") != null) {
                        childView.getFormShowParameter().setCustomParam("openPage", customParameters.get("openPage"));
                    }
                }
                // Before activation the reused page is marked as having right, as openForm does
                // for a new list.
                childView.getFormShowParameter().setHasRight(true);
                childView.activate();
                // The child view is refreshed only when the caller asks for it.
                if (updateView) {
                    childView.updateView();
                }

                // The calling view sends the child view's actions after activation and the
                // optional refresh.
                view.sendFormAction(childView);
            }
        } else {
            // When the page cannot be found, the user gets a tip notification instead of an
            // exception.
            view.showTipNotification(ResManager.loadKDString("系统已超时，请重新刷新登录!", "ViewUtil_3", "imc-sim-common"));
        }
    }


}
