/*
 * Supplies Room with a shared DELETE statement for the exams table, either clearing every row or
 * only rows with one status, chosen once by the kind given at construction.
 */
package exams.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Delete entries in the database.
 *
 */
public final class ExamDeleteQuery extends SharedSQLiteStatement {

    public final int kind;

    public ExamDeleteQuery(RoomDatabase database
            , int kind) {
        super(database);
        this.kind   = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM exams";
            default:
                return "DELETE FROM exams WHERE exam_status = ?";
        }
    }


}
