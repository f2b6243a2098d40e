/*
 * Holds the promoted-app list, which can be replaced after construction. Each entry fixes its
 * name, package and icon URL in its constructor and never changes.
 */
package com.support.response;

import java.util.List;

/**
 * The promoted apps shown on the more-apps screen.
 */
public class PromotionResponse {

    /**
     * Null until setApps runs; MoreAppsAdapter treats null as an empty list.
     */
    private List<PromotionalApp> apps;

    public List<PromotionalApp> getApps() {
        return apps;
    }

    public void setApps(List<PromotionalApp> apps) {
        this.apps = apps;
    }

    public static class PromotionalApp {
        private final String appName;
        private final String packageName;
        private final String iconUrl;

        /**
         * No argument is checked, so any of them may be null.
         */
        public PromotionalApp(String appName, String packageName, String iconUrl) {
            this.appName = appName;
            this.packageName = packageName;
            this.iconUrl = iconUrl;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
