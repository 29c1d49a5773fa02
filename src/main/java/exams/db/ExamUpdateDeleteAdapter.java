/*
 * Builds the statements Room reuses to delete one image or to update one exam or image, chosen by
 * a kind fixed at construction. createQuery gives the SQL and bind fills it from a single entity;
 * for updates the entity's own id is bound both as the new id and as the WHERE key, so the row is
 * matched and rewritten in one statement. Dates become timestamps and enums ints, with nulls bound
 * as SQL NULL.
 */
package exams.db;

import converters.DateConverter;

import entity.ExamEntity;
import entity.ExamImage;

import enums.EnumIntConverter;

import patient.PatientInfo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;

/**
 * Update or delete an object in the database.
 *
 */
public final class ExamUpdateDeleteAdapter extends EntityDeletionOrUpdateAdapter {

    /**
     * 0 deletes an image, 1 updates an exam, any other value updates an image; createQuery and
     * bind switch on it the same way.
     */
    public final int kind;

    public ExamUpdateDeleteAdapter(RoomDatabase database
            , int kind) {
        super(database);
        this.kind   = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 0:
                return
                        "DELETE FROM `images` WHERE `id` = ?";
            case 1:
                // OR ABORT stops just this statement on a constraint violation, leaving rows as
                // they were before it.
                return
                        "UPDATE OR ABORT `exams` SET `id` = ?,`date_created` = ?,`date_updated` = ?,`hx` = ?,`exam_status` = ?,`name` = ?,`mrn` = ?,`dob` = ? WHERE `id` = ?";
            default:
                return
                        "UPDATE OR ABORT `images` SET `id` = ?,`exam_id` = ?,`filename` = ?,`tag` = ?,`rotation` = ?,`date_captured` = ? WHERE `id` = ?";
        }
    }

    @Override
    public void bind(SupportSQLiteStatement stmt
            , Object value) {
        // Kind 0 and the default take an ExamImage, kind 1 an ExamEntity; a different type makes
        // the cast throw.
        switch (kind) {
            case 0:
                bindExamImages(stmt, (ExamImage) value);
                break;
            case 1:
                bindExams(stmt, (ExamEntity) value);
                break;
            default:
                bindPatients(stmt, (ExamImage) value);
                break;
        }
    }

    /**
     * Only the id is needed, as the single placeholder of the image DELETE.
     */
    private void bindExamImages(SupportSQLiteStatement stmt
            , ExamImage value) {
        stmt.bindLong(1, value.id);
    }

    private void bindExams(SupportSQLiteStatement stmt
            , ExamEntity value) {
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
        // A null patientInfo clears all three patient columns, the same as on insert.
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
        // Placeholder 9 is the WHERE id; using the same id as placeholder 1 means the key itself
        // is not changed.
        stmt.bindLong(9, value.id);
    }

    private void bindPatients(SupportSQLiteStatement stmt
            , ExamImage value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.examId);
        if (value.fileName == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.fileName);
        }
        stmt.bindLong(4, EnumIntConverter.toInt(value.side));
        stmt.bindLong(5, value.rotation);
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToTimestamp(value.dateCaptured);
        if (_tmp_3 == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindLong(6, _tmp_3);
        }
        // Placeholder 7 is the WHERE id of the image update.
        stmt.bindLong(7, value.id);
    }

}
