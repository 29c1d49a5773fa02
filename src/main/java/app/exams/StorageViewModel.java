package app.exams;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import coroutines.Builders;
import coroutines.Dispatchers;

import jvm.Intrinsics;
import jvm.Reflection;

public final class StorageViewModel extends ViewModel {
    /**
     * Resolves to the simple class name and serves as the log tag for the storage jobs.
     */
    public static final String TAG = Reflection.getOrCreateKotlinClass(StorageViewModel.class).getSimpleName();
    public final MutableLiveData mutableStatus = new MutableLiveData();
    public final MutableLiveData status = this.mutableStatus;

    public final void prepareStorage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Runs on the IO dispatcher; results reach observers through status.
        Builders.launch(androidx.lifecycle.N_2.g(this), Dispatchers.IO, new ExamDirectoryJob(this, context, null));
    }
}
