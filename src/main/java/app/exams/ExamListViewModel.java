/*
 * View model that builds its own PatientInfo repository and hands every exam insert to the shared
 * ExamRoomDatabase.executor, so callers never run database writes themselves. Both LiveData fields
 * are read from the repository once, at construction, and stay the same objects for the life of
 * the view model.
 */
package app.exams;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import entity.ExamEntity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import repository.PatientInfo;

import androidx.lifecycle.LiveData;

import tasks.ExamFilesTask;
import tasks.ExamListTask;
import tasks.ExamTask;

public final class ExamListViewModel extends AndroidViewModel {
    public final LiveData allExams;
    public final PatientInfo repository;
    public final MutableLiveData examsLiveData;

    public ExamListViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        PatientInfo patientInfo = new PatientInfo(application);
        this.repository = patientInfo;
        this.allExams = patientInfo.trackedExams;
        // The cast assumes the repository's liveExams is a MutableLiveData; any other type throws
        // ClassCastException during construction.
        this.examsLiveData = (MutableLiveData) patientInfo.liveExams;
    }

    public final void insertExam(ExamEntity exam) {
        PatientInfo patientInfo = this.repository;
        patientInfo.getClass();
        ExamRoomDatabase.executor.execute(new ExamTask(patientInfo, 0, exam));
    }

    public final void insert(ExamEntity exam, ArrayList files) {
        PatientInfo patientInfo = this.repository;
        patientInfo.getClass();
        ExamRoomDatabase.executor.execute(new ExamFilesTask(patientInfo, exam, files, 0));
    }

    public final void insertImages(ArrayList exams) {
        PatientInfo patientInfo = this.repository;
        patientInfo.getClass();
        // Whatever execute throws is logged under tag G and dropped, so the caller gets no signal
        // that the images were not queued.
        try {
            ExamRoomDatabase.executor.execute(new ExamListTask(patientInfo, exams, 0));
        } catch (Exception exception) {
            Log.e("G", exception.toString());
        }
    }
}
