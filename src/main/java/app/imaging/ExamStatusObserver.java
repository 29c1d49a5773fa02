/*
 * Copies each value posted to it onto the terms activity's tosReturned field, so the activity
 * always holds the latest exam status when the user agrees.
 */
package app.imaging;

import androidx.lifecycle.Observer;

import com.lanrarex.iexaminerpro.ui.TermsConditionsActivity;

/**
 * Observes the Boolean posted by AnyExamExistsJob on the terms screen: whether exams are stored.
 * It is kept as tosReturned, so agreeing in clinical mode asks for confirmation first, since
 * accepting the terms there deletes the stored exams. A null status counts as none stored.
 */
public final class ExamStatusObserver implements Observer {
    public final int kind;
    public final TermsConditionsActivity activity;

    public ExamStatusObserver(int kind, TermsConditionsActivity termsConditionsActivity) {
        this.kind = kind;
        this.activity = termsConditionsActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Boolean.TRUE.equals is used instead of a cast, so a null or non-Boolean value gives
        // false rather than throwing.
        this.activity.tosReturned = Boolean.TRUE.equals(obj);
    }
}
