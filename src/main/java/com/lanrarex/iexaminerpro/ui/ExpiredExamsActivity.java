/*
 * Lists open exams created before SavedExamsActivity.expirationDate and asks for confirmation
 * before leaving while any remain. onCreate builds a live query on the exams table with status 1,
 * feeds it to the adapter through ExamListObserver and shows an explanatory dialog. Back and up
 * first collapse an active search; otherwise they leave directly only when the list is empty and
 * show an exit dialog when it is not. expireAllExams writes status 3 to every listed exam,
 * prepares storage and finishes, and storage is also prepared in onStop.
 */
package com.lanrarex.iexaminerpro.ui;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.imaging.DialogButtonListener;
import app.imaging.DialogConfirmListener;
import app.imaging.ExamListAdapter;
import app.imaging.ExamListObserver;
import app.imaging.ItemClickListener;
import app.imaging.SearchFocusListener;
import app.imaging.SearchQueryListener;
import app.imaging.SwipeCallback;

import app.exams.ExamListViewModel;
import app.exams.StorageViewModel;

import converters.DateConverter;

import entity.ExamEntity;

import exams.db.ExamLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;

import androidx.room.RoomSQLiteQuery;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.Date;

import dao.ExamDao;

public class ExpiredExamsActivity extends AppCompatActivity implements ItemClickListener
{
	public ExamListAdapter adapter;

	public StorageViewModel syncManager;

	public ExamListViewModel examViewModel;

	public SearchView searchView;

	/**
	 * While true, back and up only collapse the search view instead of leaving.
	 */
	public boolean searchActive = false;

	public final SwipeCallback swipeCallback = new SwipeCallback(this, 0);

	public static final int FLAG_DEFAULT = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(8192, 8192);

		setContentView(R.layout.expired_exams_activity);

		final ActionBar supportActionBar = getSupportActionBar();

		if (supportActionBar != null)
		{
			supportActionBar.setDisplayShowHomeEnabled(true);

			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		final RecyclerView recyclerView = findViewById(R.id.exam_list);

		adapter = new ExamListAdapter(this, this);

		recyclerView.setAdapter(adapter);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

		final TextView noExamsTextView = findViewById(R.id.no_exams_text_view);

		noExamsTextView.setVisibility(View.VISIBLE);

		// Read once, at creation. A later change to SavedExamsActivity.expirationDate does not
		// re-run this query.
		final Date expirationDate = SavedExamsActivity.expirationDate;

		examViewModel = (ExamListViewModel) new ViewModelProvider(this).get(ExamListViewModel.class);

		syncManager = (StorageViewModel) new ViewModelProvider(this).get(StorageViewModel.class);

		// Observe open exams created before the expiration date.
		final ExamDao examDao = examViewModel.repository.dao;

		// The query has one bind argument, the cutoff timestamp. Rows come newest first, and
		// adapter positions follow that order.
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM exams WHERE date_created < ? AND exam_status = 1 ORDER BY date_created DESC", 1);

		final Long expirationTimestamp = DateConverter.dateToTimestamp(expirationDate);

		// A null timestamp is bound as SQL NULL. Since date_created < NULL is never true, no rows
		// match in that case.
		if (expirationTimestamp == null)
		{
			query.bindNull(1);
		}
		else
		{
			query.bindLong(1, expirationTimestamp);
		}

		// createLiveData re-runs the ExamLoader query whenever the invalidation tracker reports a
		// write to exams. The observer is tied to this activity's lifecycle and is also handed the
		// empty-list text view.
		examDao.database.getInvalidationTracker().createLiveData(new String[]{"exams"}, new ExamLoader(examDao, query, 0)).observe(this, new ExamListObserver(this, recyclerView, noExamsTextView, FLAG_DEFAULT));

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) this);

		alertDialogBuilder.setTitle(R.string.expired_exams_message_title);

		alertDialogBuilder.setMessage(R.string.expired_exams_message);

		// Cancelable, so back or a tap outside closes the notice as well as OK.
		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogButtonListener(FLAG_DEFAULT));

		alertDialogBuilder.create().show();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final void onStop()
	{
		super.onStop();

		// Storage is prepared whenever the screen stops, not only after expireAllExams.
		syncManager.prepareStorage(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.expired_exams_activity_actions, menu);

		// Hides these shared actions and filters, while the search item keeps its action view.
		menu.findItem(R.id.action_log_off).setVisible(false);
		menu.findItem(R.id.action_change_password).setVisible(false);
		menu.findItem(R.id.action_view_about).setVisible(false);
		menu.findItem(R.id.action_expire_all).setVisible(false);
		menu.findItem(R.id.filter_new_patient).setVisible(false);
		menu.findItem(R.id.filter_follow_up).setVisible(false);
		menu.findItem(R.id.filter_spontaneous_checkin).setVisible(false);
		menu.findItem(R.id.filter_walk_in).setVisible(false);
		menu.findItem(R.id.filter_ready_to_upload).setVisible(false);
		menu.findItem(R.id.filter_uploaded).setVisible(false);

		// The action view is cast to the framework SearchView, so the menu item must declare that
		// class.
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();

		searchView.setOnQueryTextListener(new SearchQueryListener(this, 0));

		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Up while searching collapses the search and is consumed. Without a search, up leaves
			// only when the list is empty.
			if (searchActive)
			{
				if (!searchView.isIconified())
				{
					searchView.setIconified(true);

					searchView.onActionViewCollapsed();
				}

				return true;
			}
			else
			{
				if (adapter.getItemCount() == 0)
				{
					finish();

					return true;
				}
				else
				{
					showExitDialog();
				}
			}
		}
		else if (item.getItemId() == R.id.action_expire_all)
		{
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) this);

			alertDialogBuilder.setTitle(R.string.expire_all_exams_message_title);

			alertDialogBuilder.setMessage(R.string.expire_all_exams_message);

			alertDialogBuilder.setPositiveButton(R.string.ok, new DialogConfirmListener(this, FLAG_DEFAULT));

			alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogButtonListener(FLAG_DEFAULT));

			alertDialogBuilder.create().show();
		}

		// Also reached after showExitDialog or the expire-all dialog is shown, so those paths
		// return whatever super returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onBackPressed()
	{
		if (searchActive)
		{
			if (!searchView.isIconified())
			{
				searchView.setIconified(true);

				searchView.onActionViewCollapsed();
			}
		}
		else
		{
			if (adapter.getItemCount() == 0)
			{
				super.onBackPressed();
			}
			else
			{
				showExitDialog();
			}
		}
	}

	public final void showExitDialog()
	{
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) this);

		alertDialogBuilder.setTitle(R.string.expired_exams_message_title_edit);

		alertDialogBuilder.setMessage(R.string.expired_exams_message_edit);

		alertDialogBuilder.setCancelable(true);

		// Both buttons of the exit dialog pass mode 1 to their listeners, unlike the mode 0 used
		// by the opening notice and the expire-all prompt.
		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogConfirmListener(this, 1));

		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogButtonListener(1));

		alertDialogBuilder.create().show();
	}

	@Override
	public final void onItemClick(final int position)
	{
		// position indexes the adapter's current list, so it follows the newest-first order of the
		// live query.
		final ExamEntity examEntity = adapter.getExamAt(position);

		final Intent intent = new Intent(this, UpdateExamActivity.class);

		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", examEntity.id);

		// HxEditorActivity reads the same EXAM_EXPIRED key from its own launch intent.
		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", true);

		startActivity(intent);
	}

	public final void expireAllExams()
	{
		final int examCount = adapter.getItemCount();

		for (int i = 0; i < examCount; ++i)
		{
			final ExamEntity examEntity = adapter.getExamAt(i);

			// Status 3 falls outside the status-1 filter of the live query, so each exam written
			// back this way leaves this list.
			examEntity.examStatus = 3;

			examViewModel.insertExam(examEntity);
		}

		syncManager.prepareStorage(this);

		finish();
	}
}
