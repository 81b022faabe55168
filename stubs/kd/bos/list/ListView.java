/*
 * Stand-in for a form or list view of the platform's client: it shows nothing, it records what
 * was shown, set and invoked so that a caller can read it back.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;

public class ListView implements IListView {

    private final String pageId;
    /**
     * Every view's model wraps a new object of a type named form, whatever the page, while the
     * platform's model follows the form's own metadata.
     */
    private final IDataModel model = new IDataModel(new DynamicObject(new DynamicObjectType("form")));
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final Map<String, Object> controls = new HashMap<>();
    private Map<String, IFormView> views = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private IFormView mainView;
    private FormShowParameter formShowParameter = new FormShowParameter();

    public ListView(String pageId) {
        this.pageId = pageId;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getOperations() {
        return operations;
    }

    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public void putControl(String key, Object control) {
        controls.put(key, control);
    }

    public void putView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** The views of one session share the main view's pages, so a page id finds its page from any of them. */
    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
        if (mainView instanceof ListView) {
            ((ListView) mainView).views.putAll(views);
            views = ((ListView) mainView).views;
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getMainView() {
        return mainView == null ? this : mainView;
    }

    @Override
    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
        operations.add("sendFormAction:" + view.getPageId());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        // Only the message is kept, and the listener's plugin is never called back, while the
        // platform shows a dialog and calls the plugin with the button chosen.
        messages.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showTipNotification(String message, int milliseconds) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message, int milliseconds) {
        messages.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(message);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void invokeOperation(String operation) {
        // The name is only recorded and no operation runs here, whereas the platform runs the
        // operation on the view's data.
        operations.add(operation);
    }

    @Override
    public void updateView() {
        operations.add("updateView");
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void activate() {
        operations.add("activate");
    }
}
