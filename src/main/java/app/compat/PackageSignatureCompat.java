/*
 * Fetches the signing signatures of the named package with flag 64, which is
 * PackageManager.GET_SIGNATURES. An unknown package surfaces as NameNotFoundException to the
 * caller.
 */
package app.compat;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.emoji2.text.DefaultEmojiCompatConfig;

import app.core.CompatImpl;

public final class PackageSignatureCompat extends DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper {
    @Override // app.core.CompatImpl
    public final Signature[] getSigningSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public PackageSignatureCompat(int i) {
    }
}
