package com.zenvirio.catwarz;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    //
    // AppVersion: the versionCode of the installed app
    //
    public static int AppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
