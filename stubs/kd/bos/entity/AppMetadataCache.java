/*
 * Stand-in for the platform's app metadata cache: apps and their menus, registered by the caller.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, List<AppMenuInfo>> MENUS = new ConcurrentHashMap<>();

    public static void addMenu(String bizAppId, AppMenuInfo menu) {
        MENUS.computeIfAbsent(bizAppId, k -> new ArrayList<>()).add(menu);
    }

    public static AppInfo getAppInfo(String bizAppId) {
        return new AppInfo(bizAppId);
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String bizAppId) {
        return MENUS.getOrDefault(bizAppId, new ArrayList<>());
    }
}
