/*
 * Holds the repository and the exam until the executor runs it, then hands the exam to the DAO.
 */
package tasks;

import entity.ExamEntity;

import repository.PatientInfo;

/**
 * Runs on the database write executor. kind 0 (the only kind) saves an exam row: it is inserted,
 * or replaces the row with the same id (a status change of an existing exam).
 */
public final class ExamTask implements Runnable {
    public final PatientInfo repository;
    public final int kind;
    public final ExamEntity exam;

    public ExamTask(PatientInfo repository, int kind, ExamEntity exam) {
        this.repository = repository;
        this.kind = kind;
        this.exam = exam;
    }

    @Override
    public void run() {
        // kind is not checked; every run calls insertExam.
        repository.dao.insertExam(exam);
    }
}
