/*
 * The caller picks the branch with kind, and every DAO call runs on whichever thread executes the
 * task.
 */
package tasks;

import entity.ExamEntity;
import entity.ExamImage;

import java.util.ArrayList;

import repository.PatientInfo;

/**
 * Runs on the database write executor. kind 0 inserts a new exam with its images, each image
 * pointed at the new exam id, and posts that id to the repository's liveExams. kind 1 updates an
 * existing exam and its stored images.
 */
public final class ExamFilesTask implements Runnable {
    public final PatientInfo repository;
    public final ExamEntity exam;
    public final ArrayList<ExamImage> images;
    public final int kind;

    public ExamFilesTask(PatientInfo repository, ExamEntity exam, ArrayList images, int kind) {
        this.repository = repository;
        this.exam = exam;
        this.images = images;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The id must be known before the images are inserted, because each image row
                // refers to it.
                long examId = repository.dao.insertExam(exam);
                // Storing the id on the exam object keeps the caller's instance in step with the
                // new row.
                exam.id = examId;
                for (ExamImage image : images) {
                    image.examId = examId;
                }
                repository.dao.insertImages(images);
                // Posted last, so observers hear of the exam only after its images are stored.
                // Example: an insert returning 7 gives every image examId 7, then posts 7.
                repository.liveExams.postValue(examId);
                break;
            // Every kind other than 0 takes the update path.
            default:
                repository.dao.updateExam(exam);
                repository.dao.updateImages(images);
                break;
        }
    }
}
