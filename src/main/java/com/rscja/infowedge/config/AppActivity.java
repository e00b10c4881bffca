/*
 * Pairs an app package name with an activity name. Config.setToDefault uses "*" as the activity
 * for entries that cover a whole package.
 */
package com.rscja.infowedge.config;

public class AppActivity {

    private String appPackage;
    private String activity;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String toString() {
        return "AppActivity(appPackage=" + this.getAppPackage() + ", activity=" + this.getActivity() + ")";
    }

    /**
     * Has no no-argument constructor; both values are stored as given, null included.
     */
    public AppActivity(String appPackage, String activity) {
        this.appPackage = appPackage;
        this.activity   = activity;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public String getActivity() {
        return this.activity;
    }
}
