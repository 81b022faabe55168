/*
 * Stand-in for the platform's form view, as the calls of this library use it.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    String getPageId();

    IDataModel getModel();

    <T> T getControl(String key);

    IFormView getMainView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions);

    void showTipNotification(String message);

    void showTipNotification(String message, int milliseconds);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int milliseconds);

    void showErrorNotification(String message);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void invokeOperation(String operation);

    void updateView();

    FormShowParameter getFormShowParameter();

    void activate();
}
