/*
 * Holds the repository that the load coroutine queries and two untyped LiveData channels the exam
 * editor observes; the coroutines post to them through postValue.
 */
package app.exams;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import repository.PatientInfo;

/**
 * View model of the exam editor. rightImages carries the exam loaded by LoadExamCoroutine (an
 * ExamRecord with its images); leftImages carries the files SaveExamCoroutine prepared for sharing
 * (an ArrayList of File).
 */
public final class ExamViewModel extends ViewModel {
    /**
     * Must be set before LoadExamCoroutine runs, since it reads repository.dao without a null
     * check.
     */
    public PatientInfo repository;
    public final MutableLiveData rightImages = new MutableLiveData();
    public final MutableLiveData leftImages = new MutableLiveData();
}
