/*
 * Builds the insert statements Room reuses to write exams and their images, picking the table by a
 * kind fixed at construction. createQuery supplies the SQL and bind fills its placeholders from
 * one entity, turning dates into timestamps and enum values into ints. Each nullable field is
 * bound as SQL NULL rather than skipped, so every placeholder gets a value on each call.
 */
package exams.db;

import converters.DateConverter;

import entity.ExamEntity;
import entity.ExamImage;

import enums.EnumIntConverter;

import patient.PatientInfo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;

/**
 * Insert an object in the database.
 *
 */
public final class ExamInsertAdapter extends EntityInsertionAdapter {

    /**
     * 0 selects the exams statement and any other value selects images, in both createQuery and
     * bind, so the two always agree for one instance.
     */
    public final int kind;

    public ExamInsertAdapter(RoomDatabase database,
                             int                  kind) {
        super(database);
        this.kind   = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 0:
                return
                        "INSERT OR REPLACE INTO `exams` (`id`,`date_created`,`date_updated`,`hx`,`exam_status`,`name`,`mrn`,`dob`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            default:
                return
                        "INSERT OR REPLACE INTO `images` (`id`,`exam_id`,`filename`,`tag`,`rotation`,`date_captured`) VALUES (nullif(?, 0),?,?,?,?,?)";
        }
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Object value) {
        // value must be an ExamEntity for kind 0 and an ExamImage otherwise, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                bindExams(stmt, (ExamEntity) value);
                break;
            default:
                bindPatients(stmt, (ExamImage) value);
                break;
        }
    }

    private void bindExams(SupportSQLiteStatement stmt,
                           ExamEntity             value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.dateToTimestamp(value.dateCreated);
        if (_tmp == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.dateUpdated);
        if (_tmp_1 == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindLong(3, _tmp_1);
        }
        if (value.history == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.history);
        }
        stmt.bindLong(5, EnumIntConverter.toInt(value.examStatus));
        PatientInfo _tmpPatientInfo = value.patientInfo;
        // A null patientInfo is stored as NULL in all three patient columns, the same shape
        // ExamLoader reads back as a null PatientInfo.
        if (_tmpPatientInfo != null) {
            if (_tmpPatientInfo.name == null) {
                stmt.bindNull(6);
            } else {
                stmt.bindString(6, (String) _tmpPatientInfo.name);
            }
            if (_tmpPatientInfo.mrn == null) {
                stmt.bindNull(7);
            } else {
                stmt.bindString(7, (String) _tmpPatientInfo.mrn);
            }
            final Long _tmp_2;
            _tmp_2 = DateConverter.dateToTimestamp((Date) _tmpPatientInfo.dob);
            if (_tmp_2 == null) {
                stmt.bindNull(8);
            } else {
                stmt.bindLong(8, _tmp_2);
            }
        } else {
            stmt.bindNull(6);
            stmt.bindNull(7);
            stmt.bindNull(8);
        }
    }

    private void bindPatients(SupportSQLiteStatement stmt,
                              ExamImage              value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.examId);
        if (value.fileName == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.fileName);
        }
        // Placeholder 4 fills the tag column from side, stored as the int EnumIntConverter gives.
        stmt.bindLong(4, EnumIntConverter.toInt(value.side));
        stmt.bindLong(5, value.rotation);
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToTimestamp(value.dateCaptured);
        if (_tmp_3 == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindLong(6, _tmp_3);
        }
    }

}
