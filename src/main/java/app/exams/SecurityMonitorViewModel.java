/*
 * View model that runs root detection in the background and can wipe all stored exam data.
 * startMonitoring launches RootDetectionLoop on the IO dispatcher within the view model scope, so
 * the loop is cancelled when the view model is cleared. events and mutableStatus are the same
 * SingleLiveEvent.
 */
package app.exams;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.imaging.SingleLiveEvent;

import repository.PatientInfo;

public final class SecurityMonitorViewModel extends AndroidViewModel {
    public final Application application;
    public final SingleLiveEvent events;
    public final SingleLiveEvent mutableStatus;
    public final PatientInfo repository;

    public SecurityMonitorViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        SingleLiveEvent singleLiveEvent = new SingleLiveEvent();
        this.mutableStatus = singleLiveEvent;
        this.events = singleLiveEvent;
        // The repository is created here, so this view model's PatientInfo is a separate instance
        // from those other view models build.
        this.repository = new PatientInfo(application);
    }

    public final void startMonitoring() {
        // Each call launches another independent loop in the same scope, and each loop receives
        // this view model.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, c) -> RootDetectionLoopKt.RootDetectionLoop((CoroutineScope) scope, this, (Continuation) c));
    }

    /**
     * Wipes every exam row and file and recreates the empty new exam directories (the work of
     * DeleteAllExamsJob, run on the calling thread). Called by RootDetectionLoop on a rooted
     * result.
     */
    public static final void deleteAllExams(SecurityMonitorViewModel securityMonitorViewModel) {
        new DeleteAllExamsJob(securityMonitorViewModel, null).invokeSuspend(Unit.INSTANCE);
    }
}
