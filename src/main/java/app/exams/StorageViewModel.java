/*
 * View model for exam storage chores. prepareStorage runs ExamDirectoryJob on the IO dispatcher in
 * the view model scope. VideoThumbnailJob posts the saved frame path, or null, to mutableStatus,
 * which is also exposed as state.
 */
package app.exams;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import androidx.lifecycle.ViewModelKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class StorageViewModel extends ViewModel {
    /**
     * TAG is the simple class name, read once through Kotlin reflection when the class loads.
     */
    public static final String TAG = Reflection.getOrCreateKotlinClass(StorageViewModel.class).getSimpleName();
    public final MutableLiveData mutableStatus = new MutableLiveData();
    public final MutableLiveData state = this.mutableStatus;

    public final void prepareStorage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ExamDirectoryJob(this, context, null));
    }
}
