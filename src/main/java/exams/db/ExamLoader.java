/*
 * Runs a prepared Room query and maps each result row to an ExamEntity, so it can be handed to
 * anything that takes a Callable. call picks a reader by the kind given at construction; both
 * readers open a cursor through ExamFileHelper, resolve the column indices once, then build one
 * entity per row, turning timestamps back into dates and ints into the status enum. The cursor is
 * closed even when reading fails, and the query is released in finalize.
 */
package exams.db;

import android.database.Cursor;

import converters.DateConverter;

import dao.ExamDao;

import entity.ExamEntity;

import enums.EnumIntConverter;

import app.exam.files.ExamFileHelper;

import patient.PatientInfo;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class ExamLoader implements Callable<List<ExamEntity>> {

    /**
     * Only its database field is read, as the database the query runs on.
     */
    public final ExamDao database;
    public final RoomSQLiteQuery query;
    /**
     * 0 selects callExams and any other value callPatients; both read the same exam columns, and
     * finalize releases the query either way.
     */
    public final int kind;

    public ExamLoader(ExamDao database, RoomSQLiteQuery query, int kind) {
        this.kind   = kind;
        this.database = database;
        this.query  = query;
    }

    @Override
    public List<ExamEntity> call() {
        // The switch only chooses which reader runs; it does not change the query, which the
        // caller prepared and bound.
        switch (kind) {
            case 0:
                return callExams();
            default:
                return callPatients();
        }
    }

    private List<ExamEntity> callExams() {
        // The cursor must hold every column looked up below: id, the two dates, hx, exam_status
        // and the three patient columns.
        Cursor cursor = ExamFileHelper.copyWindowedCursor(database.database, query, false);
        try {
            // Indices are resolved once before the loop so each row reads by position instead of
            // by name.
            int _cursorIndexOfId = ExamFileHelper.getColumnIndexStrict(cursor, "id");
            int _cursorIndexOfDateCreated = ExamFileHelper.getColumnIndexStrict(cursor, "date_created");
            int _cursorIndexOfDateUpdated = ExamFileHelper.getColumnIndexStrict(cursor, "date_updated");
            int _cursorIndexOfHx = ExamFileHelper.getColumnIndexStrict(cursor, "hx");
            int _cursorIndexOfStatus = ExamFileHelper.getColumnIndexStrict(cursor, "exam_status");

            int _cursorIndexOfName = ExamFileHelper.getColumnIndexStrict(cursor, "name");
            int _cursorIndexOfMrn = ExamFileHelper.getColumnIndexStrict(cursor, "mrn");
            int _cursorIndexOfDob = ExamFileHelper.getColumnIndexStrict(cursor, "dob");

            // Sized to the row count so the list does not grow while rows are added; an empty
            // result gives an empty list, not null.
            final List<ExamEntity> _result = new ArrayList<>(cursor.getCount());
            //noinspection NotNullFieldNotInitialized
            while (cursor.moveToNext()) {
                final PatientInfo _tmpPatientInfo;
                // PatientInfo is built only when at least one of name, mrn and dob is set; a row
                // with all three NULL yields a null patientInfo, matching how a null PatientInfo
                // is written.
                if (!(cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfMrn) && cursor.isNull(_cursorIndexOfDob))) {
                    _tmpPatientInfo = new PatientInfo();
                    _tmpPatientInfo.name = cursor.getString(_cursorIndexOfName);
                    _tmpPatientInfo.mrn = cursor.getString(_cursorIndexOfMrn);
                    final Long _tmp;
                    // getLong cannot return null, so a NULL column is mapped to a null Long
                    // explicitly before fromTimestamp converts it.
                    if (cursor.isNull(_cursorIndexOfDob)) {
                        _tmp = null;
                    } else {
                        _tmp = cursor.getLong(_cursorIndexOfDob);
                    }
                    _tmpPatientInfo.dob = DateConverter.fromTimestamp(_tmp);
                } else {
                    _tmpPatientInfo = null;
                }
                final ExamEntity _item;
                _item = new ExamEntity();
                final long _tmpId;
                // id is a primitive long, so it is read directly with no null check.
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final Date _tmpDate;
                final Long _tmp_1;
                if (cursor.isNull(_cursorIndexOfDateCreated)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = cursor.getLong(_cursorIndexOfDateCreated);
                }
                _tmpDate = DateConverter.fromTimestamp(_tmp_1);
                //noinspection ConstantConditions
                _item.dateCreated = _tmpDate;
                final Date _tmpDate_1;
                final Long _tmp_2;
                if (cursor.isNull(_cursorIndexOfDateUpdated)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = cursor.getLong(_cursorIndexOfDateUpdated);
                }
                _tmpDate_1 = DateConverter.fromTimestamp(_tmp_2);
                //noinspection ConstantConditions
                _item.dateUpdated = _tmpDate_1;
                final String _tmpHistory;
                _tmpHistory = cursor.getString(_cursorIndexOfHx);
                //noinspection ConstantConditions
                _item.history = _tmpHistory;
                //noinspection ConstantConditions
                _item.examStatus = EnumIntConverter.fromInt(cursor.getInt(_cursorIndexOfStatus));
                _item.patientInfo = _tmpPatientInfo;
                // Rows are added in cursor order, so the list keeps whatever ordering the query's
                // SQL gives.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even if a column lookup or conversion throws.
            cursor.close();
        }
    }

    /**
     * Reads the same columns and builds the same ExamEntity list as callExams, so a query passed
     * with a nonzero kind must return exam rows.
     */
    private List<ExamEntity> callPatients() {
        Cursor cursor = ExamFileHelper.copyWindowedCursor(database.database, query, false);
        try {
            int _cursorIndexOfId = ExamFileHelper.getColumnIndexStrict(cursor, "id");
            int _cursorIndexOfDateCreated = ExamFileHelper.getColumnIndexStrict(cursor, "date_created");
            int _cursorIndexOfDateUpdated = ExamFileHelper.getColumnIndexStrict(cursor, "date_updated");
            int _cursorIndexOfHx = ExamFileHelper.getColumnIndexStrict(cursor, "hx");
            int _cursorIndexOfStatus = ExamFileHelper.getColumnIndexStrict(cursor, "exam_status");

            int _cursorIndexOfName = ExamFileHelper.getColumnIndexStrict(cursor, "name");
            int _cursorIndexOfMrn = ExamFileHelper.getColumnIndexStrict(cursor, "mrn");
            int _cursorIndexOfDob = ExamFileHelper.getColumnIndexStrict(cursor, "dob");

            final List<ExamEntity> _result = new ArrayList<>(cursor.getCount());
            //noinspection NotNullFieldNotInitialized
            while (cursor.moveToNext()) {
                final PatientInfo _tmpPatientInfo;
                if (!(cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfMrn) && cursor.isNull(_cursorIndexOfDob))) {
                    _tmpPatientInfo = new PatientInfo();
                    _tmpPatientInfo.name = cursor.getString(_cursorIndexOfName);
                    _tmpPatientInfo.mrn = cursor.getString(_cursorIndexOfMrn);
                    final Long _tmp;
                    if (cursor.isNull(_cursorIndexOfDob)) {
                        _tmp = null;
                    } else {
                        _tmp = cursor.getLong(_cursorIndexOfDob);
                    }
                    _tmpPatientInfo.dob = DateConverter.fromTimestamp(_tmp);
                } else {
                    _tmpPatientInfo = null;
                }
                final ExamEntity _item;
                _item = new ExamEntity();
                final long _tmpId;
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final Date _tmpDate;
                final Long _tmp_1;
                if (cursor.isNull(_cursorIndexOfDateCreated)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = cursor.getLong(_cursorIndexOfDateCreated);
                }
                _tmpDate = DateConverter.fromTimestamp(_tmp_1);
                //noinspection ConstantConditions
                _item.dateCreated = _tmpDate;
                final Date _tmpDate_1;
                final Long _tmp_2;
                if (cursor.isNull(_cursorIndexOfDateUpdated)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = cursor.getLong(_cursorIndexOfDateUpdated);
                }
                _tmpDate_1 = DateConverter.fromTimestamp(_tmp_2);
                //noinspection ConstantConditions
                _item.dateUpdated = _tmpDate_1;
                final String _tmpHistory;
                _tmpHistory = cursor.getString(_cursorIndexOfHx);
                //noinspection ConstantConditions
                _item.history = _tmpHistory;
                //noinspection ConstantConditions
                _item.examStatus = EnumIntConverter.fromInt(cursor.getInt(_cursorIndexOfStatus));
                _item.patientInfo = _tmpPatientInfo;
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs when the loader is garbage collected, not when call finishes; it hands the query back
     * through release, after which call must not run again.
     */
    @Override
    public void finalize() {
        switch (kind) {
            case 0:
                finalizeExams();
                break;
            default:
                finalizePatients();
                break;
        }
    }

    /**
     * Both finalize branches release the same query, so the result does not depend on kind.
     */
    private void finalizeExams() {
        query.release();
    }

    private void finalizePatients() {
        query.release();
    }

}
