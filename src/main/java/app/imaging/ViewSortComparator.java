/*
 * Supplies several unrelated orderings through one raw Comparator chosen by type, and each
 * ordering casts both arguments to its own element type. Type 0 orders Size objects by ascending
 * area, and type 1 orders RecyclerView prefetch tasks. Type 2 orders media Format objects by
 * descending bitrate, and type 3 orders int arrays by their first element. Any other type orders
 * Views by descending elevation.
 */
package app.imaging;

import android.util.Size;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Format;

import java.lang.reflect.Field;

import java.util.Comparator;
import java.util.WeakHashMap;

public final class ViewSortComparator implements Comparator {
    public final int type;

    public ViewSortComparator(int i) {
        this.type = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        // Views with a higher elevation come first
                        View view = (View) obj;
                        View view2 = (View) obj2;
                        // ViewCompat.getZ gives elevation plus translationZ. Equal values return
                        // 0, so their relative order is left as it was.
                        float m = ViewCompat.getZ(view);
                        float m2 = ViewCompat.getZ(view2);
                        int i4 = 0;
                        if (m > m2) {
                            i4 = -1;
                        } else if (m < m2) {
                            i4 = 1;
                        }
                        return i4;
                    }
                    int[] first = (int[]) obj;
                    int[] second = (int[]) obj2;
                    // Ascending by first element: {5} against {2} gives 3, so {2} comes first.
                    return first[0] - second[0];
                } else {
                    Format first = (Format) obj;
                    // The operands are reversed so higher bitrates come first. Bitrate 800 against
                    // 500 gives -300, so the 800 format sorts earlier.
                    return ((Format) obj2).bitrate - first.bitrate;
                }
            } else {
                GapTask first = new GapTask(obj);
                GapTask second = new GapTask(obj2);
                RecyclerView recyclerView = first.d;
                // Tasks with a RecyclerView come before tasks without one. Ties go to immediate
                // tasks, then to higher b, then to smaller c. For example, b of 10 against 4 gives
                // -6, so the first task sorts earlier.
                if ((recyclerView == null ? 1 : 0) != (second.d == null ? 1 : 0)) {
                    int i4 = 1;
                    if (recyclerView != null) {
                        i4 = -1;
                    }
                    return i4;
                }
                boolean flag = first.a;
                if (flag != second.a) {
                    return flag ? -1 : 1;
                }
                int difference = second.b - first.b;
                if (difference == 0) {
                    return first.c - second.c;
                }
                return difference;
            }
        }
        // Sizes are ordered by area
        Size size = (Size) obj;
        Size size2 = (Size) obj2;
        // Widths are widened to long before multiplying so large areas do not overflow int, and
        // signum cuts the difference to -1, 0 or 1. For example, 1920x1080 against 1280x720
        // returns 1.
        return Long.signum((((long) size.getWidth()) * size.getHeight()) - (((long) size2.getWidth()) * size2.getHeight()));
    }

    /**
     * The fields of a RecyclerView GapWorker.Task (package-private, so read by name): d = view,
     * a = immediate, b = viewVelocity, c = distanceToItem.
     */
    private static final class GapTask {
        final RecyclerView d;
        final boolean a;
        final int b;
        final int c;

        GapTask(Object task) {
            d = (RecyclerView) field(task, "view");
            a = (Boolean) field(task, "immediate");
            b = (Integer) field(task, "viewVelocity");
            c = (Integer) field(task, "distanceToItem");
        }

        private static Object field(Object task, String name) {
            try {
                // getDeclaredField searches only the object's own class, not its superclasses.
                // setAccessible is needed because the fields are not public, and any reflective
                // failure becomes an IllegalStateException.
                Field field = task.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field.get(task);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
