/*
 * Stand-in for the platform's close callback: the plugin to notify and the action key.
 */
package kd.bos.form;

public class CloseCallBack {

    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() { return plugin; }
    public String getActionId() { return actionId; }
}
