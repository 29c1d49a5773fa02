/*
 * Holds the fixed lists a root check reads: package names, mount points and folders that may hold
 * binaries. The lists are public static arrays that callers read directly, except the binary
 * folders. getPaths is the only code that derives anything: it merges those folders with the
 * folders of the process's PATH, in order and without duplicates.
 */
package app.rootcheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the root check looks for: packages of root managers and of apps that hide or patch root,
 * mount points that must not be writable, and the folders searched for su and magisk binaries.
 */
public final class RootPaths {
    public static final String[] knownRootApps = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot"
    };

    public static final String[] knownRootAppsExtra = {
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
            "com.zachspong.temprootremovejb",
            "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree",
            "com.formyhm.hiderootPremium",
            "com.formyhm.hideroot",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
    };

    public static final String[] systemMountPoints = {
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor/bin",
            "/sbin",
            "/etc"
    };

    /**
     * This list is private, unlike the others, so callers get it only through getPaths, with the
     * PATH folders added. Every entry ends in "/", so a file name can be appended directly, as
     * StringUtil.concat expects.
     */
    private static final String[] binaryDirectories = {
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/cache/",
            "/data/",
            "/dev/"
    };

    /**
     * The private constructor means the class is never instantiated; all members are static.
     */
    private RootPaths() {
    }

    /** The binary folders above, then each folder of the PATH environment variable. */
    public static String[] getPaths() {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and PATH entries are appended to it.
        List<String> paths = new ArrayList<>(Arrays.asList(binaryDirectories));
        // PATH may be unset (null) or empty; in either case only the fixed folders are returned.
        String path = System.getenv("PATH");
        if (path != null && !path.isEmpty()) {
            // split drops trailing empty strings but keeps inner ones, so "a::b" yields an empty
            // segment, which becomes "/".
            for (String dir : path.split(":")) {
                // Entries are given a trailing "/" so they match the fixed entries. For example,
                // PATH "/system/bin:/foo" adds only "/foo/", since "/system/bin/" is already
                // listed.
                String withSlash = dir.endsWith("/") ? dir : dir + "/";
                if (!paths.contains(withSlash)) {
                    paths.add(withSlash);
                }
            }
        }
        // The result keeps the fixed folders first, then the PATH folders in PATH order.
        return paths.toArray(new String[0]);
    }
}
