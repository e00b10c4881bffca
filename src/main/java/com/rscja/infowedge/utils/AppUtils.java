/*
 * Keeps a static snapshot of the installed applications and answers membership queries against it.
 * isAppInstalled searches only that snapshot, so it returns false for every package until
 * refreshInstalledApp has run, and it won't see later installs or removals until the next refresh.
 */
package com.rscja.infowedge.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    private static final String TAG = "AppUtils";
    private static List<ApplicationInfo> listPackage = new ArrayList<>();

    public static int refreshInstalledApp(Context context) {
        // Replaces the whole cached list. The flag asks the package manager to include packages
        // that were uninstalled but still have data kept.
        listPackage = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Logs.d(TAG, "refreshInstalledApp(), size=" + listPackage.size());
        return listPackage.size();
    }

    public static boolean isAppInstalled(String packageName) {
        for (ApplicationInfo info : listPackage) {
            // Matches the exact package name. A null argument never matches, so the method returns
            // false.
            if (info.packageName.equals(packageName))
                return true;
        }
        return false;
    }

}
