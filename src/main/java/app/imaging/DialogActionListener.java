package app.imaging;

import android.content.DialogInterface;

import U.s_2;

/**
 * Type 0 passes CAMERA_PERMISSIONS to L on the fragment. Any other type calls finish() on M().
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final s_2 fragment;

    public DialogActionListener(int i, s_2 fragment) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                this.fragment.L(CaptureImagesFragment.CAMERA_PERMISSIONS);
                return;
            default:
                this.fragment.M().finish();
                return;
        }
    }
}
