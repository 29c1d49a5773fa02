/*
 * A Runnable that empties the exams table through the repository's dao, running
 * ExamDao.deleteAll's blocking write transaction on whatever thread runs it.
 */
package app.tasks;

import repository.PatientInfo;

/**
 * Runs on the database write executor. kind 0 (the only kind) deletes every exam row.
 */
public final class ClearDatabaseTask implements Runnable {
    public final int kind;
    public final PatientInfo repository;

    public ClearDatabaseTask(int kind, PatientInfo repository) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void run() {
        // deleteAll acquires and releases its own statement, so no cleanup is needed here.
        repository.dao.deleteAll();
    }
}
