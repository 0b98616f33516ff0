/*
 * Static access to environment data: init stores the application context, and the getters and the
 * statistic parameters read it afterwards. Until init runs, getPackageName returns null and
 * jsonParameter skips the version lookup.
 */
package com.lansabex.android.sdk.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the application context; init must run before the getters are used.
 */
public class EnvironmentUtils {
    private static Context sContext;

    public static void init(Context context) {
        // Keeping the application context rather than the passed one means this static field never
        // holds on to an activity.
        sContext = context.getApplicationContext();
    }

    public static String getPackageName() {
        return sContext != null ? sContext.getPackageName() : null;
    }

    public static class Config {

        /**
         * Whether InteractionInfoUtils writes the requested urls to a report file.
         */
        public static boolean isUrlPrintEnable() {
            // Always false here, so url printing stays off.
            return false;
        }
    }

    public static class GeneralParameters {

        /**
         * The parameters sent with every statistic commit.
         */
        public static JSONObject jsonParameter() throws JSONException {
            JSONObject parameter = new JSONObject();
            // Before init this value is null, and org.json's put with a null value leaves the
            // "package" key out.
            parameter.put("package", getPackageName());
            if (sContext != null) {
                try {
                    // A failed lookup is printed and only "v" is left out, while the model and OS
                    // fields are still added.
                    PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
                    parameter.put("v", info.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            parameter.put("model", Build.MODEL);
            parameter.put("os", Build.VERSION.RELEASE);
            return parameter;
        }
    }
}
