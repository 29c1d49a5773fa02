/*
 * Picks one DAO call by kind and runs it on the executing thread. Unlike ExamFilesTask, it sets no
 * exam ids.
 */
package tasks;

import entity.ExamImage;

import java.util.ArrayList;

import repository.PatientInfo;

/**
 * Runs on the database write executor. kind 0 inserts the images (each already carries its exam
 * id); kind 1 deletes the image rows.
 */
public final class ExamListTask implements Runnable {
    public final PatientInfo repository;
    public final ArrayList<ExamImage> images;
    public final int kind;

    public ExamListTask(PatientInfo repository, ArrayList images, int kind) {
        this.repository = repository;
        this.images = images;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                repository.dao.insertImages(images);
                break;
            // Any kind other than 0 deletes the given rows.
            default:
                repository.dao.deleteImages(images);
                break;
        }
    }
}
