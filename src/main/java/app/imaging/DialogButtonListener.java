/*
 * Dialog button handler whose kind picks the branch. Kinds 1, 2 and 5 cancel the dialog, while
 * kinds 0, 3, 4 and any other value return without touching it.
 */
package app.imaging;

import android.content.DialogInterface;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;
import com.lanrarex.iexaminerpro.ui.TermsConditionsActivity;
import com.lanrarex.iexaminerpro.ui.UsageModeActivity;
import com.lanrarex.iexaminerpro.ui.ViewImagesActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public DialogButtonListener(int i) {
        this.kind = i;
    }

    public final int kind;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                int i0 = ExpiredExamsActivity.FLAG_DEFAULT;
                return;
            case 1:
                int i = ExpiredExamsActivity.FLAG_DEFAULT;
                // cancel() fires the dialog's cancel listener, if one is set, and then dismisses
                // it.
                dialog.cancel();
                return;
            case 2:
                boolean z = SavedExamsActivity.FLAG_DEFAULT;
                dialog.cancel();
                return;
            case 3:
                boolean z3 = SavedExamsActivity.FLAG_DEFAULT;
                return;
            case 4:
                // This kind serves as the terms screen's negative button, so choosing it there
                // leaves that screen as it is.
                int i4 = TermsConditionsActivity.DEFAULT_FLAG;
                return;
            case 5:
                int i2 = UsageModeActivity.DEFAULT_VALUE;
                dialog.cancel();
                return;
            default:
                int i3 = ViewImagesActivity.DEFAULT_INT;
                return;
        }
    }
}
