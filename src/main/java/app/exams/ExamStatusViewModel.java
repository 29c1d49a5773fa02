/*
 * Holds exam status LiveData; examStatus and mutableExamStatus are the same object, and repository
 * must be assigned from outside.
 */
package app.exams;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import repository.PatientInfo;

public final class ExamStatusViewModel extends ViewModel {
    public PatientInfo repository;
    public final MutableLiveData mutableExamStatus = new MutableLiveData();
    public final MutableLiveData examStatus = this.mutableExamStatus;
}
