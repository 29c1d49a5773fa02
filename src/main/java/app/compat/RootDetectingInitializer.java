/*
 * Runs emoji metadata loading on a short-lived single-thread pool. It also offers checks for root
 * binaries and root-management apps, logging each hit through ExamFileHelper.
 */
package app.compat;

import app.exam.files.ExamFileHelper;
import app.rootcheck.RootPaths;
import app.task.DeferredTask;
import app.util.StringUtil;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback;

import com.google.android.exoplayer2.DefaultRenderersFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RootDetectingInitializer extends DefaultRenderersFactory implements StartupCallback {
    public final Context context;

    public RootDetectingInitializer(Context context) {
        super(context);
        // The one-argument constructor keeps the application context rather than the context
        // passed in.
        this.context = context.getApplicationContext();
    }

    @Override // app.compat.StartupCallback
    public void load(MetadataRepoLoaderCallback callback) {
        // The pool has zero core threads, at most one worker and a 15-second keep-alive, and the
        // unbounded deque queues any extra tasks.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), new NamedThreadFactory("EmojiCompatInitializer", 0));
        // Lets the pool's thread end after 15 idle seconds.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new DeferredTask(this, callback, threadPoolExecutor, 2));
    }

    public static boolean hasRootBinary(String binaryName) {
        boolean found = false;
        // Checks every listed directory without stopping early, so each hit is logged. It returns
        // false when no directory has the binary or the list is empty.
        for (String dir : RootPaths.getPaths()) {
            String fullPath = StringUtil.concat(dir, binaryName);
            if (new File(dir, binaryName).exists()) {
                ExamFileHelper.logVerbose(fullPath + " binary detected!");
                found = true;
            }
        }
        return found;
    }

    public boolean hasRootApp(ArrayList<String> appPkgs) {
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        for (String pkg : appPkgs) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, which is
                // swallowed; any installed package sets the result to true, and an empty list
                // gives false.
                pm.getPackageInfo(pkg, 0);
                ExamFileHelper.logError(pkg + " ROOT management app detected!");
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Unlike the other constructor, stores the context as passed.
     */
    public RootDetectingInitializer(Context context, boolean z) {
        super(context);
        this.context = context;
    }
}
