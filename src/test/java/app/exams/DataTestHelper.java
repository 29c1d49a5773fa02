/*
 * Gives Robolectric tests a way to wait for the app's data layer: await polls on the test thread
 * while draining the main looper, onExecutor runs work on the database's executor and blocks for
 * it, and launch starts a coroutine the same way the view models do. Results reach the tests
 * through LiveData, which is why polling and looper idling go together.
 */
package app.exams;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/** Waiting for the data layer's background threads, and launching jobs as the app launches them. */
public final class DataTestHelper {
    private DataTestHelper() {
    }

    /** Runs posted main-thread work until the supplier gives a non-null value; fails after 10 s. */
    public static <T> T await(Supplier<T> value) {
        // Ten-second deadline; the loop sleeps 10 ms between checks, so a slow value costs at most
        // about 10 s before failing.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper delivers posted LiveData values before the supplier reads
            // them; without it, postValue results would never show.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Null means not ready yet, so a supplier cannot signal a real null answer and must
            // map it to some non-null value.
            if (result != null) return result;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T> T onExecutor(Callable<T> task) throws Exception {
        // Blocks until the task has run; an exception from the task comes back wrapped by
        // Future.get.
        return ExamRoomDatabase.executor.submit(task).get();
    }

    /**
     * The job is a two-argument function taking the scope and a continuation; it runs on
     * Dispatchers.IO inside the view model's scope, so cancelling that scope cancels it.
     */
    public static Job launch(ViewModel viewModel, Function2 job) {
        return BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, job);
    }
}
