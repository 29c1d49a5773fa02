package app.exams;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import coroutines.Builders;
import coroutines.Dispatchers;

import jvm.Intrinsics;

import app.imaging.SingleLiveEvent;

import repository.PatientInfo;

public final class SecurityMonitorViewModel extends AndroidViewModel {
    public final Application application;
    /**
     * Same instance as mutableEvents, exposed under a second name.
     */
    public final SingleLiveEvent events;
    public final SingleLiveEvent mutableEvents;
    public final PatientInfo repository;

    public SecurityMonitorViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        SingleLiveEvent singleLiveEvent = new SingleLiveEvent();
        this.mutableEvents = singleLiveEvent;
        this.events = singleLiveEvent;
        this.repository = new PatientInfo(application);
    }

    public final void startMonitoring() {
        // Each call starts another loop on the IO dispatcher; nothing here stops an earlier one.
        Builders.launch(androidx.lifecycle.N_2.g(this), Dispatchers.IO, new RootDetectionLoop(this, null));
    }
}
