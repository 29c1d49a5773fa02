package com.lanrarex.iexaminerpro.db;

import callbacks.ExamDatabaseCallback;

import e0.k_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dao.ExamDao;

public abstract class ExamRoomDatabase extends k_2
{
	/**
	 * Fixed pool of four threads, static so every database instance shares it.
	 */
	public static final ExecutorService executor = Executors.newFixedThreadPool(4);

	public static final ExamDatabaseCallback callback = new ExamDatabaseCallback();

	/**
	 * Volatile so a published instance is visible to all threads without taking a lock.
	 */
	public static volatile ExamRoomDatabase instance;

	public abstract ExamDao examDao();
}
