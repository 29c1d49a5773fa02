/*
 * Built from the application: it opens the database through ExamRoomDatabase.getDatabase, keeps
 * its DAO for the write tasks, and exposes two LiveData streams.
 */
package repository;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import dao.ExamDao;

import entity.ExamEntity;

import java.util.List;

/**
 * The exam repository: the DAO of the process's database, the live list of active exams, and the
 * id of the last exam saved (posted by the save task).
 */
public class PatientInfo {
    public final ExamDao dao;
    public final LiveData<List<ExamEntity>> trackedExams;
    public final MutableLiveData<Long> liveExams;

    public PatientInfo(Application application) {
        ExamRoomDatabase database = ExamRoomDatabase.getDatabase(application);
        this.dao = database.examDao();
        // Queried once, here; the returned LiveData is kept and observed rather than re-created.
        this.trackedExams = dao.getAllExams();
        // Holds no value until ExamFilesTask posts the id of an inserted exam.
        this.liveExams = new MutableLiveData<>();
    }
}
