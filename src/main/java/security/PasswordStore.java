/*
 * getInstance creates the store on first use from the application context, opening encrypted
 * preferences under a master key; later calls return the same object. verify reads the stored
 * password and, on a match, sets authenticated, which nothing shown here clears.
 */
package security;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The training-mode password, kept under "password" in encrypted shared preferences. One instance per
 * process, so the authenticated flag is shared by every screen.
 */
public final class PasswordStore {
    private static final String PREFERENCES_NAME = "secure_preferences";
    private static final String PASSWORD_KEY = "password";
    private static PasswordStore instance;

    public final SharedPreferences preferences;
    public boolean authenticated;

    private PasswordStore(Context context) throws GeneralSecurityException, IOException {
        // The master key uses AES256_GCM; preference names are encrypted with AES256_SIV and
        // values with AES256_GCM.
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        preferences = EncryptedSharedPreferences.create(context, PREFERENCES_NAME, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    public static synchronized PasswordStore getInstance(Context context)
            throws GeneralSecurityException, IOException {
        if (instance == null) {
            // The application context is kept instead of the caller's context. If construction
            // throws, instance stays null and the next call tries again.
            instance = new PasswordStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Compares with the stored password; a match logs the user in. */
    public boolean verify(String password) {
        // A missing key reads as the default. Since equals is called on the stored string, a null
        // argument never matches.
        boolean matches = preferences.getString(PASSWORD_KEY, "").equals(password);
        if (matches) {
            // Only a match changes the flag; a failed attempt leaves an earlier login in place.
            authenticated = true;
        }
        return matches;
    }
}
