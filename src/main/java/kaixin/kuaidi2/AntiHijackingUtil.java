/*
 * Looks at what the device is showing right now. foregroundPackages collects the package names of
 * running processes marked IMPORTANCE_FOREGROUND. checkActivity compares that list with this app
 * and with system apps, and isHome compares it with the installed home-screen launchers.
 * isReflectScreen only reads the keyguard state. Nothing is cached between calls, so two calls can
 * disagree if the foreground changes in between.
 */
package kaixin.kuaidi2;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AntiHijackingUtil {

    //前台应用是本应用或系统应用时返回true
    public static boolean checkActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns on the first package that is this app or a system app. An empty foreground list
        // gives false.
        for (String packageName : foregroundPackages(context)) {
            if (packageName.equals(context.getPackageName())) {
                return true;
            }
            try {
                if ((pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                //未安装的包不是系统应用
            }
        }
        return false;
    }

    //前台是桌面（启动器）时返回true
    public static boolean isHome(Context context) {
        List<String> foreground = foregroundPackages(context);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Every activity that answers the MAIN/HOME intent counts as a launcher, so any installed
        // home app in front gives true, not only the default one.
        for (ResolveInfo launcher : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (foreground.contains(launcher.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    //锁屏时返回true
    public static boolean isReflectScreen(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    //前台进程中的包名
    private static List<String> foregroundPackages(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> packages = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. That case, like processes without a pkgList,
        // just leaves the list shorter instead of throwing.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    // One process can carry several packages, and all of them are added.
                    // Duplicates across processes are kept.
                    packages.addAll(Arrays.asList(process.pkgList));
                }
            }
        }
        return packages;
    }
}
