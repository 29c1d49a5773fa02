/*
 * Logs two events under the tag ExamRoomDatabase: the file path when the exam database is first
 * created, and the schema version on every open.
 */
package callbacks;

import android.util.Log;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Registered on the exam database; reports when the database file is created and each time it is
 * opened.
 */
public final class ExamDatabaseCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // The super calls keep the base Callback's behaviour. Room calls onCreate only for a new
        // file, and onOpen on every open, after onCreate.
        super.onCreate(db);
        Log.d("ExamRoomDatabase", "Created exam database " + db.getPath());
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        super.onOpen(db);
        Log.d("ExamRoomDatabase", "Opened exam database version " + db.getVersion());
    }
}
