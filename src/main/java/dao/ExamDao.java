/*
 * Room data access for the exams and images tables. Each write runs its adapter or prepared
 * statement inside a transaction that commits only if setTransactionSuccessful is reached;
 * otherwise endTransaction in the finally block rolls it back. getAllExams returns LiveData that
 * re-runs its ExamLoader whenever the exams table is invalidated. getExamRecord reads an exam and
 * its images in a single transaction, so both reflect the same database state.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.exam.files.ExamFileHelper;

import converters.DateConverter;

import entity.ExamEntity;
import entity.ExamImage;

import enums.EnumIntConverter;

import exams.db.ExamDeleteQuery;
import exams.db.ExamInsertAdapter;
import exams.db.ExamLoader;
import exams.db.ExamUpdateDeleteAdapter;

import java.util.ArrayList;
import java.util.List;

import relations.ExamRecord;

/**
 * Data access for the exams and images tables, on the statements of exams.db.
 */
public final class ExamDao {
    public final RoomDatabase database;
    public final ExamInsertAdapter insertionAdapterOfExamEntity;
    public final ExamInsertAdapter insertionAdapterOfExamImage;
    public final ExamUpdateDeleteAdapter deletionAdapterOfExamImage;
    public final ExamUpdateDeleteAdapter updateAdapterOfExamEntity;
    public final ExamUpdateDeleteAdapter updateAdapterOfExamImage;
    public final ExamDeleteQuery preparedStmtOfDeleteAll;
    public final ExamDeleteQuery preparedStmtOfDeleteByStatus;

    public ExamDao(RoomDatabase database) {
        this.database = database;
        // The second argument selects which statement each helper wraps, so these numbers must
        // stay in step with what each helper class does for that id.
        this.insertionAdapterOfExamEntity = new ExamInsertAdapter(database, 0);
        this.insertionAdapterOfExamImage = new ExamInsertAdapter(database, 1);
        this.deletionAdapterOfExamImage = new ExamUpdateDeleteAdapter(database, 0);
        this.updateAdapterOfExamEntity = new ExamUpdateDeleteAdapter(database, 1);
        this.updateAdapterOfExamImage = new ExamUpdateDeleteAdapter(database, 2);
        this.preparedStmtOfDeleteAll = new ExamDeleteQuery(database, 0);
        this.preparedStmtOfDeleteByStatus = new ExamDeleteQuery(database, 1);
    }

    /**
     * Inserts (or replaces) an exam and returns its row id.
     */
    public long insertExam(ExamEntity exam) {
        // Fails if called from inside a suspending (coroutine) transaction; this method blocks.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and the finally block
            // rolls back. On success the returned id is the new row's id.
            long id = insertionAdapterOfExamEntity.insertAndReturnId(exam);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    public void insertImages(List<ExamImage> images) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All images go in under one transaction, so if any insert fails, none are kept.
            insertionAdapterOfExamImage.insert(images);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteImages(List<ExamImage> images) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The deletes share one transaction as well, so they commit all together or not at
            // all.
            deletionAdapterOfExamImage.handleMultiple(images);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void updateExam(ExamEntity exam) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Same commit-or-roll-back pattern as the inserts above.
            updateAdapterOfExamEntity.handle(exam);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void updateImages(List<ExamImage> images) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All image updates commit together or not at all.
            updateAdapterOfExamImage.handleMultiple(images);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction, so it returns to its holder even when the delete throws.
        SupportSQLiteStatement stmt = preparedStmtOfDeleteAll.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            preparedStmtOfDeleteAll.release(stmt);
        }
    }

    /**
     * Deletes the exams whose status is the given code value (see ExamEntity).
     */
    public void deleteByStatus(int status) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = preparedStmtOfDeleteByStatus.acquire();
        // The status is bound before the transaction starts, after passing through
        // EnumIntConverter. Following ExamEntity's mapping, the deleted code 3 is bound as the
        // stored value 2.
        stmt.bindLong(1, EnumIntConverter.toInt(status));
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            preparedStmtOfDeleteByStatus.release(stmt);
        }
    }

    /**
     * The active exams, newest first, kept up to date whenever the exams table changes.
     */
    public LiveData<List<ExamEntity>> getAllExams() {
        // exam_status = 1 is the stored form of the active code 2. The 0 is the number of bound
        // arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM exams WHERE exam_status = 1 ORDER BY date_created DESC", 0);
        // false runs the query outside a transaction. Observers receive a fresh list after any
        // write to the exams table, for example deleteAll.
        return database.getInvalidationTracker().createLiveData(new String[]{"exams"}, false, new ExamLoader(this, query, 1));
    }

    /**
     * The exam with the given id and all of its images (stored, status 2), or null when there is
     * no such exam.
     */
    public ExamRecord getExamRecord(long examId) {
        // Both queries are acquired and bound before the transaction starts.
        RoomSQLiteQuery examQuery = RoomSQLiteQuery.acquire("SELECT * FROM exams WHERE id = ?", 1);
        examQuery.bindLong(1, examId);
        RoomSQLiteQuery imagesQuery = RoomSQLiteQuery.acquire("SELECT * FROM images WHERE exam_id = ? ORDER BY id", 1);
        imagesQuery.bindLong(1, examId);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The lookup is by primary key, so the list holds at most one exam.
            List<ExamEntity> exams = new ExamLoader(this, examQuery, 0).call();
            ExamRecord record = null;
            // When no exam is found, the images query is never run and null is returned. The
            // transaction still commits, and imagesQuery is still released.
            if (!exams.isEmpty()) {
                record = new ExamRecord();
                record.entity = exams.get(0);
                Cursor cursor = ExamFileHelper.copyWindowedCursor(database, imagesQuery, false);
                try {
                    // Column indices are looked up by name once, before the loop, rather than for
                    // every row.
                    int indexOfId = ExamFileHelper.getColumnIndexStrict(cursor, "id");
                    int indexOfExamId = ExamFileHelper.getColumnIndexStrict(cursor, "exam_id");
                    int indexOfFilename = ExamFileHelper.getColumnIndexStrict(cursor, "filename");
                    int indexOfTag = ExamFileHelper.getColumnIndexStrict(cursor, "tag");
                    int indexOfRotation = ExamFileHelper.getColumnIndexStrict(cursor, "rotation");
                    int indexOfDateCaptured = ExamFileHelper.getColumnIndexStrict(cursor, "date_captured");
                    // getCount presizes the list. An exam with no images gets an empty list, not
                    // null.
                    ArrayList<ExamImage> images = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ExamImage image = new ExamImage();
                        image.id = cursor.getLong(indexOfId);
                        image.examId = cursor.getLong(indexOfExamId);
                        image.fileName = cursor.getString(indexOfFilename);
                        // The stored tag goes back through EnumIntConverter to the side code: 1
                        // for right, 2 for left.
                        image.side = EnumIntConverter.fromInt(cursor.getInt(indexOfTag));
                        image.rotation = cursor.getInt(indexOfRotation);
                        // A NULL date_captured gives a null Date, rather than the epoch that
                        // getLong would produce for NULL.
                        image.dateCaptured = DateConverter.fromTimestamp(cursor.isNull(indexOfDateCaptured) ? null : cursor.getLong(indexOfDateCaptured));
                        // Every row read from the table is marked stored (2); status itself is
                        // never persisted.
                        image.status = 2;
                        images.add(image);
                    }
                    record.images = images;
                } finally {
                    // The cursor is closed even if reading a row throws.
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
            return record;
        } finally {
            // endTransaction commits or rolls back first. imagesQuery is then released whatever
            // happened.
            database.endTransaction();
            imagesQuery.release();
        }
    }
}
