/*
 * Stand-in for the platform's app metadata.
 */
package kd.bos.entity;

public class AppInfo {

    private final String appId;

    public AppInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() { return appId; }
}
