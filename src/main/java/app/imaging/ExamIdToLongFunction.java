/*
 * Unboxes a Long into a primitive long for use wherever a ToLongFunction is expected. Every mode
 * goes through its own switch branch but returns the same value, so the mode chosen at
 * construction does not change the result.
 */
package app.imaging;

import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import java.util.function.ToLongFunction;

public final class ExamIdToLongFunction implements ToLongFunction {
    public final int mode;

    /**
     * The mode only selects which switch branch runs in applyAsLong.
     */
    public ExamIdToLongFunction(int i) {
        this.mode = i;
    }

    @Override // java.util.function.ToLongFunction
    public final long applyAsLong(Object obj) {
        // The cast throws ClassCastException if obj is not a Long, and unboxing a null throws
        // NullPointerException.
        Long l = (Long) obj;
        switch (this.mode) {
            case 0:
                int i = SelectImagesActivity.DEFAULT_INDEX;
                return l.longValue();
            case 1:
                int i2 = SelectImagesActivity.DEFAULT_INDEX;
                return l.longValue();
            case 2:
                int i3 = UpdateExamActivity.initialCount;
                return l.longValue();
            case 3:
                int i4 = UpdateExamActivity.initialCount;
                return l.longValue();
            case 4:
                int i5 = UpdateExamActivity.initialCount;
                return l.longValue();
            default:
                int i6 = UpdateExamActivity.initialCount;
                return l.longValue();
        }
    }
}
