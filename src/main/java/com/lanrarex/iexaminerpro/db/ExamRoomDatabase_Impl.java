/*
 * Implements the exam database on Room's support SQLite layer. createOpenHelper wires an
 * OpenHelperDelegate into a RoomOpenHelper, which on open creates the exams and images tables from
 * the two CREATE strings, checks the stored identity hash and validates the live columns in
 * onValidateSchema. The invalidation tracker watches those same two tables so observers refresh
 * after writes. clearAllTables empties both tables in one transaction, and examDao hands out one
 * lazily built DAO per database object.
 */
package com.lanrarex.iexaminerpro.db;

import androidx.room.RoomOpenHelper;

import androidx.room.DatabaseConfiguration;

import androidx.room.RoomDatabase;

import android.content.Context;

import androidx.room.InvalidationTracker;

import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dao.ExamDao;

public final class ExamRoomDatabase_Impl extends ExamRoomDatabase
{
	public static final int FLAG_DEFAULT = 0;

	/**
	 * Hash of the schema below, kept in room_master_table; an existing file with another schema is
	 * rejected on open.
	 */
	static final String IDENTITY_HASH = "f85565d6273717f927cb27766016051e";

	public volatile ExamDao cachedExamDao;

	@Override
	protected final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration)
	{
		final OpenHelperDelegate delegateCallback = new OpenHelperDelegate(this);

		// IDENTITY_HASH is passed as both the identity hash and the legacy hash, so the hash
		// stored in the file is compared against this one value.
		final RoomOpenHelper callback = new RoomOpenHelper(configuration, delegateCallback, IDENTITY_HASH, IDENTITY_HASH);

		final Context context = configuration.context;

		// Fails with a clear message here, because the helper configuration built on the next step
		// needs a context.
		if (context == null)
		{
			throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
		}

		// The helper takes the file name from the Room configuration and uses the RoomOpenHelper
		// as its callback, so create, upgrade and open events all route through the delegate
		// below.
		final Configuration openHelperConfiguration = Configuration.builder(context).name(configuration.name).callback(callback).build();

		return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
	}

	@Override
	protected final InvalidationTracker createInvalidationTracker()
	{
		final HashMap<String, String> _viewTables = new HashMap<>(0);

		// No views are tracked. The trailing arguments name the tables whose writes notify
		// observers, such as the live query on exams in ExpiredExamsActivity.
		return new InvalidationTracker(this, _viewTables, new HashMap<String, Set<String>>(0), "exams", "images");
	}

	@Override
	public final void clearAllTables()
	{
		// Refused on the main thread, because the deletes, the checkpoint and VACUUM all run
		// synchronously.
		super.assertNotMainThread();

		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

		try
		{
			// Both deletes share one transaction, so a failure leaves both tables as they were.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `exams`");
			_db.execSQL("DELETE FROM `images`");
			super.setTransactionSuccessful();
		}
		finally
		{
			super.endTransaction();
			// This runs in finally, so it follows even a failed delete. The checkpoint folds the
			// write-ahead log back into the main file before VACUUM compacts it.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();

			// SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer
			// transaction is still open on this connection.
			if (!_db.inTransaction())
			{
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public final ExamDao examDao()
	{
		// The fast path takes no lock, and the volatile field makes a DAO built by another thread
		// visible here. Under the lock the null test is repeated, so at most one ExamDao is made
		// per database object.
		if (cachedExamDao != null)
		{
			return cachedExamDao;
		}

		synchronized (this)
		{
			if (cachedExamDao == null)
			{
				cachedExamDao = new ExamDao(this);
			}

			return cachedExamDao;
		}
	}

	/**
	 * Creates, drops and validates the exams and images tables of schema version 1.
	 */
	static final class OpenHelperDelegate extends RoomOpenHelper.Delegate
	{
		private final ExamRoomDatabase_Impl database;

		OpenHelperDelegate(final ExamRoomDatabase_Impl database)
		{
			// Schema version 1. RoomOpenHelper compares it with the file's version to choose
			// between create, migrate and plain open.
			super(1);
			this.database = database;
		}

		@Override
		public void createAllTables(final SupportSQLiteDatabase _db)
		{
			_db.execSQL(CREATE_EXAMS);
			_db.execSQL(CREATE_IMAGES);
			_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
			// The row with id 42 stores the identity hash that later opens compare against
			// IDENTITY_HASH.
			_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
		}

		@Override
		public void dropAllTables(final SupportSQLiteDatabase _db)
		{
			_db.execSQL("DROP TABLE IF EXISTS `exams`");
			_db.execSQL("DROP TABLE IF EXISTS `images`");
			// mCallbacks may be null when the builder added none. Otherwise each registered
			// callback, including the ExamDatabaseCallback added by getDatabase, is told about the
			// destructive drop.
			if (database.mCallbacks != null)
			{
				for (RoomDatabase.Callback _callback : database.mCallbacks)
				{
					_callback.onDestructiveMigration(_db);
				}
			}
		}

		@Override
		protected void onCreate(final SupportSQLiteDatabase _db)
		{
			if (database.mCallbacks != null)
			{
				for (RoomDatabase.Callback _callback : database.mCallbacks)
				{
					_callback.onCreate(_db);
				}
			}
		}

		@Override
		public void onOpen(final SupportSQLiteDatabase _db)
		{
			// The connection is stored and the invalidation tracker set up before the callbacks
			// run, so the callbacks see a database with its tracker already in place.
			database.mDatabase = _db;
			database.internalInitInvalidationTracker(_db);
			if (database.mCallbacks != null)
			{
				for (RoomDatabase.Callback _callback : database.mCallbacks)
				{
					_callback.onOpen(_db);
				}
			}
		}

		@Override
		public void onPreMigrate(final SupportSQLiteDatabase _db)
		{
			// Drops any FTS sync triggers left in the file before the migration steps run.
			androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
		}

		@Override
		protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db)
		{
			// Each expected column gives its name, SQL type, not-null flag and primary-key
			// position, which is 1 for id and 0 otherwise. These must match CREATE_EXAMS, or the
			// equals test below fails.
			final HashMap<String, TableInfo.Column> _columnsExams = new HashMap<>(8);
			_columnsExams.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("date_updated", new TableInfo.Column("date_updated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("hx", new TableInfo.Column("hx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("exam_status", new TableInfo.Column("exam_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("mrn", new TableInfo.Column("mrn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsExams.put("dob", new TableInfo.Column("dob", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			final TableInfo _infoExams = new TableInfo("exams", _columnsExams, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
			final TableInfo _existingExams = TableInfo.read(_db, "exams");
			// TableInfo equality compares columns, foreign keys and indices. A changed nullability
			// or an extra index in the file therefore fails validation, and the message shows the
			// expected table beside the one found.
			if (!_infoExams.equals(_existingExams))
			{
				return new RoomOpenHelper.ValidationResult(false, "exams(entity.ExamEntity).\n Expected:\n" + _infoExams + "\n Found:\n" + _existingExams);
			}
			final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<>(6);
			_columnsImages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsImages.put("exam_id", new TableInfo.Column("exam_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsImages.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsImages.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsImages.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
			_columnsImages.put("date_captured", new TableInfo.Column("date_captured", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
			final TableInfo _infoImages = new TableInfo("images", _columnsImages, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
			final TableInfo _existingImages = TableInfo.read(_db, "images");
			if (!_infoImages.equals(_existingImages))
			{
				return new RoomOpenHelper.ValidationResult(false, "images(entity.ExamImage).\n Expected:\n" + _infoImages + "\n Found:\n" + _existingImages);
			}
			// Reached only when both tables match.
			return new RoomOpenHelper.ValidationResult(true, null);
		}
	}

	/**
	 * Used by createAllTables. Because of IF NOT EXISTS, re-running it is a no-op for a table
	 * already present. The column list must stay in step with onValidateSchema.
	 */
	static final String CREATE_EXAMS = "CREATE TABLE IF NOT EXISTS `exams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_created` INTEGER, `date_updated` INTEGER, `hx` TEXT, `exam_status` INTEGER NOT NULL, `name` TEXT, `mrn` TEXT, `dob` INTEGER)";

	static final String CREATE_IMAGES = "CREATE TABLE IF NOT EXISTS `images` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `exam_id` INTEGER NOT NULL, `filename` TEXT, `tag` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `date_captured` INTEGER)";
}
