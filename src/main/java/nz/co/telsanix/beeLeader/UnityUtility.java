/*
 * Stores the application context taken from an Activity and uses it to look up the installed
 * package's version name. initialize must run before getAppVersion, because getAppVersion reads
 * the stored context.
 */
package nz.co.telsanix.beeLeader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UnityUtility
{
    /**
     * Static, so it holds one context for the whole process; it stays null until initialize is
     * called.
     */
    static private Context _context = null;

    public static void initialize(Activity currentActivity)
    {
        _context = currentActivity.getApplicationContext();
    }

    public static String getAppVersion()
    {
        PackageManager packageManager = _context.getPackageManager();
        String packageName = _context.getPackageName();
        String versionName = null;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
           versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Null when getPackageInfo throws NameNotFoundException, because that exception is
        // swallowed.
        return versionName;
    }
}
