/*
 * Holds the single Room database of the process. getDatabase builds it under a class lock, names
 * the file exam_database and attaches the shared callback. Callers then reach the DAO through
 * examDao.
 */
package com.lanrarex.iexaminerpro.db;

import callbacks.ExamDatabaseCallback;

import androidx.room.RoomDatabase;

import android.content.Context;

import androidx.room.Room;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dao.ExamDao;

public abstract class ExamRoomDatabase extends RoomDatabase
{
	public static final ExecutorService executor = Executors.newFixedThreadPool(4);

	public static final ExamDatabaseCallback callback = new ExamDatabaseCallback();

	public static volatile ExamRoomDatabase instance;

	public abstract ExamDao examDao();

	/**
	 * The one database of the process, built on first use.
	 */
	public static ExamRoomDatabase getDatabase(final Context context)
	{
		if (instance == null)
		{
			synchronized (ExamRoomDatabase.class)
			{
				// This null test is repeated inside the lock so that two threads racing past the
				// first test build only one instance. Because instance is volatile, the finished
				// build is visible to the unlocked check.
				if (instance == null)
				{
					instance = Room.databaseBuilder(context.getApplicationContext(), ExamRoomDatabase.class, "exam_database")
							.addCallback(callback)
							.build();
				}
			}
		}

		return instance;
	}
}
