/*
 * Handles a button click in a dialog tied to a fragment. Type 0 asks again for the camera
 * permissions, and any other type finishes the hosting activity.
 */
package app.imaging;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Fragment fragment;

    public DialogActionListener(int i, Fragment fragment) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                // The outcome comes back through the fragment's permission-result callback under
                // REQUEST_CAMERA_PERMISSIONS.
                this.fragment.requestPermissions(CaptureImagesFragment.CAMERA_PERMISSIONS, CaptureImagesFragment.REQUEST_CAMERA_PERMISSIONS);
                return;
            default:
                this.fragment.requireActivity().finish();
                return;
        }
    }
}
