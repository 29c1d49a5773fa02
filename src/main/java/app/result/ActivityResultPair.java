package app.result;

import parcel.ResultContract;

import app.exam.files.ExamFileHelper;

/**
 * Immutable pairing of a result contract with its ExamFileHelper.
 */
public final class ActivityResultPair {
    public final ResultContract key;
    public final ExamFileHelper value;

    public ActivityResultPair(ResultContract key, ExamFileHelper value) {
        this.key = key;
        this.value = value;
    }
}
