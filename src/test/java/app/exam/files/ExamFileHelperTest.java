/*
 * Checks each helper in ExamFileHelper against the Android or library behaviour it stands in for,
 * under Robolectric. Every test starts from a reset process (setUp) and the test Application.
 * Asynchronous results, such as the coroutine test's, are polled through DataTestHelper.await,
 * which also runs posted main-thread work.
 */
package app.exam.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.res.ColorStateList;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import app.exams.AnyExamExistsJob;
import app.exams.DataTestHelper;
import app.exams.ExamStatusViewModel;
import repository.PatientInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library helpers merged into ExamFileHelper, one group per test. */
@RunWith(RobolectricTestRunner.class)
public class ExamFileHelperTest {
    private Application app;

    @Before
    public void setUp() {
        // Must run before the Application is used, so no singleton from an earlier test leaks in.
        TestSupport.installKeyStore();
        app = RuntimeEnvironment.getApplication();
    }

    /** Room's column lookup: the plain name, then the backtick-quoted one, else -1 or a throw. */
    @Test
    public void columnHelpersFindPlainAndQuotedNames() {
        // The second column is literally named with backticks, so a plain lookup of "name" misses
        // and only the quoted fallback finds index 1; "mrn" matches neither form.
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "`name`"});
        assertEquals(0, ExamFileHelper.getColumnIndexStrict(cursor, "id"));
        assertEquals(1, ExamFileHelper.getColumnIndexStrict(cursor, "name"));
        assertEquals(-1, ExamFileHelper.getColumnIndexSafe(cursor, "mrn"));
        assertThrows(IllegalArgumentException.class, () -> ExamFileHelper.getColumnIndexStrict(cursor, "mrn"));
    }

    /** A job started by hand: created unintercepted, intercepted by its dispatcher, resumed. */
    @Test
    @SuppressWarnings("unchecked")
    public void continuationHelpersStartAJobOnItsDispatcher() {
        // The view model is built directly rather than through a factory, so its repository is set
        // by hand.
        ExamStatusViewModel viewModel = new ExamStatusViewModel();
        viewModel.repository = new PatientInfo(app);
        List<Object> completed = new ArrayList<>();
        // Its context supplies Dispatchers.IO, the dispatcher that intercepted picks up, so
        // resuming the started job runs its body on an IO thread rather than inline.
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object result) {
                // Receives the job's final result; the IO thread adds it, so the test polls for it
                // instead of reading it at once.
                completed.add(result);
            }
        };
        Continuation started = ExamFileHelper.intercepted(ExamFileHelper.createCoroutineUnintercepted(
                new AnyExamExistsJob(viewModel, null), null, completion));
        // The first resume starts the body; the Unit value only kicks it off.
        started.resumeWith(Unit.INSTANCE);
        // No exam has been saved in this test, so the job reports FALSE.
        assertEquals(Boolean.FALSE, DataTestHelper.await(() -> viewModel.examStatus.getValue()));
        assertEquals(Unit.INSTANCE, DataTestHelper.await(() -> completed.isEmpty() ? null : completed.get(0)));

    }

    /** The scrollbar helpers agree with LinearLayoutManager's own scrollbar on a laid-out list. */
    @Test
    public void scrollbarHelpersMatchTheLayoutManager() {
        // A one-slot array lets the anonymous manager hand out the State of its last layout pass,
        // which the scrollbar calls need and which is not otherwise reachable.
        RecyclerView.State[] state = new RecyclerView.State[1];
        LinearLayoutManager manager = new LinearLayoutManager(app) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State s) {
                super.onLayoutChildren(recycler, s);
                state[0] = s;
            }
        };
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(app);
                // Rows are 30 px tall in a 300 px list, so about ten rows fill the screen.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 30));
                return new RecyclerView.ViewHolder(row) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 50;
            }
        });
        // Item 10's top sits 15 px above the list, so it spans -15..15 and item 20 spans 285..315:
        // items 10 through 20 are on screen.
        manager.scrollToPositionWithOffset(10, -15);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        OrientationHelper helper = OrientationHelper.createVerticalHelper(manager);
        View first = manager.findViewByPosition(10);
        View last = manager.findViewByPosition(20);
        RecyclerView.State s = state[0];

        // The helpers take the first and last visible child; with the smooth flag true each must
        // equal the manager's own value, offset against offset, calculateItemCountBetween against
        // the extent and computeScrollExtent against the range.
        assertEquals(manager.computeVerticalScrollOffset(s), ExamFileHelper.computeScrollOffset(s, helper, first, last, manager, true, false));
        assertEquals(manager.computeVerticalScrollExtent(s), ExamFileHelper.calculateItemCountBetween(s, helper, first, last, manager, true));
        assertEquals(manager.computeVerticalScrollRange(s), ExamFileHelper.computeScrollExtent(s, helper, first, last, manager, true));
        // Without smooth scrolling and with the reverse flag, the offset counts items after the
        // last visible one: 50 - 20 - 1 = 29.
        assertEquals(29, ExamFileHelper.computeScrollOffset(s, helper, first, last, manager, false, true));
        // Without smooth scrolling, the count is the position difference plus one: 20 - 10 + 1 =
        // 11.
        assertEquals(11, ExamFileHelper.calculateItemCountBetween(s, helper, first, last, manager, false));
    }

    /** A colour selector, a drawable and a theme attribute load through the app's resources. */
    @Test
    public void colourStateAndDrawableLoadersReadResources() {
        ColorStateList colours = ExamFileHelper.getColorStateList(app, R.color.abc_primary_text_material_dark);
        assertEquals(0xffffffff, colours.getDefaultColor());
        // A negated attribute in the state set asks for the colour of a view that is not enabled.
        assertEquals(0x4dffffff, colours.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        assertNotNull(ExamFileHelper.loadDrawable(app, R.drawable.ic_logo));
        // The test only requires that the theme attribute resolves to something other than the -1
        // miss value.
        assertNotEquals(-1, ExamFileHelper.getResourceIdFromAttr(app, android.R.attr.activityOpenEnterAnimation));
    }

    /** Each line of a file reaches the action, the last one without its line break. */
    @Test
    public void lineReaderPassesEachLine() throws Exception {
        File file = new File(app.getFilesDir(), "lines.txt");
        // The last line has no trailing line break, which checks that the final partial line is
        // still passed on.
        Files.write(file.toPath(), "su\n/system/xbin\nmagisk".getBytes("UTF-8"));
        List<Object> lines = new ArrayList<>();
        // The action is a Kotlin one-argument function, so it must return Unit.INSTANCE.
        ExamFileHelper.forEachLine(file, line -> {
            lines.add(line);
            return Unit.INSTANCE;
        });
        assertEquals(java.util.Arrays.asList("su", "/system/xbin", "magisk"), lines);
    }

    /** The owners set on a view are found by the library's view-tree lookups. */
    @Test
    public void viewTreeOwnersAreFoundFromTheView() {
        // setup drives the activity to resumed, so it is a working saved-state and back-pressed
        // owner.
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        View view = new View(activity);
        ExamFileHelper.setViewTreeSavedStateRegistryOwner(view, activity);
        ExamFileHelper.setViewTreeOnBackPressedDispatcherOwner(view, activity);
        assertSame(activity, ViewTreeSavedStateRegistryOwner.get(view));
        // The back-pressed owner is read straight from the view's tag, the slot the helper is
        // expected to fill.
        assertSame(activity, view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner));
    }
}
