package com.lanrarex.iexaminerpro.db;

import A.h_2;

import E1.t_2;

import F0.C_2;

import android.content.Context;

import e0.g_2;

import h0.b_2;
import h0.c_2;
import h0.d_2;

import java.util.HashMap;
import java.util.Set;

import dao.ExamDao;

public final class ExamRoomDatabase_Impl extends ExamRoomDatabase
{
	public static final int FLAG_DEFAULT = 0;

	public volatile ExamDao cachedExamDao;

	@Override
	public final d_2 e(final t_2 configuration)
	{
		final h_2 delegateCallback = new h_2(8, this);

		final C_2 callback = new C_2();

		callback.b = 1;

		callback.c = configuration;

		callback.d = delegateCallback;

		// The open helper needs a context, so a configuration without one is rejected before
		// anything is built.
		final Context context = (Context) configuration.c;

		if (context == null)
		{
			throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
		}

		final b_2 openHelperConfiguration = new b_2(context, (String) configuration.d, callback);

		return ((c_2) configuration.b).create(openHelperConfiguration);
	}

	@Override
	public final g_2 d()
	{
		final HashMap<String, String> _viewTables = new HashMap<>(0);

		// No views are declared; the tracked tables are "exams" and "images".
		return new g_2(this, _viewTables, new HashMap<String, Set<String>>(0), "exams", "images");
	}

	@Override
	public final ExamDao examDao()
	{
		// Double-checked locking: the unlocked read is only sound because cachedExamDao is
		// volatile.
		if (cachedExamDao != null)
		{
			return cachedExamDao;
		}

		synchronized (this)
		{
			// Checked again under the lock so two threads racing here never build two daos.
			if (cachedExamDao == null)
			{
				cachedExamDao = new ExamDao(this);
			}

			return cachedExamDao;
		}
	}
}
