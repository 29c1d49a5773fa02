/*
 * Dialog button handler that expires all exams on the held ExpiredExamsActivity. Both kind
 * branches call the same expireAllExams, so kind does not change the outcome, and the
 * pressed-button argument is not read.
 */
package app.imaging;

import android.content.DialogInterface;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final ExpiredExamsActivity activity;

    public DialogConfirmListener(ExpiredExamsActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    public final int kind;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ExpiredExamsActivity activity = this.activity;
                int i = ExpiredExamsActivity.FLAG_DEFAULT;
                activity.expireAllExams();
                return;
            default:
                ExpiredExamsActivity activity2 = this.activity;
                int i2 = ExpiredExamsActivity.FLAG_DEFAULT;
                activity2.expireAllExams();
                return;
        }
    }
}
