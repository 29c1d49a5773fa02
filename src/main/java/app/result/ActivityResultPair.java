/*
 * Immutable pair linking an ActivityResultCallback with an ExamFileHelper; both final fields are
 * set once in the constructor.
 */
package app.result;

import androidx.activity.result.ActivityResultCallback;

import app.exam.files.ExamFileHelper;

public final class ActivityResultPair {
    public final ActivityResultCallback key;
    public final ExamFileHelper value;

    public ActivityResultPair(ActivityResultCallback key, ExamFileHelper value) {
        this.key = key;
        this.value = value;
    }
}
