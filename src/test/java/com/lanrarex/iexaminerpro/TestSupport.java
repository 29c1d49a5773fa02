/*
 * Resets the process-wide state that Robolectric keeps across tests in one JVM, so each test
 * starts as a new app process would. installKeyStore registers the keystore provider, then clears
 * the database, password store, FileProvider and view-model factory singletons, the last three
 * through reflection on private static fields.
 */
package com.lanrarex.iexaminerpro;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import java.lang.reflect.Field;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;
import security.PasswordStore;

/** What each Robolectric run needs before the app starts: the keystore stand-in and a fresh process. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Registers the keystore stand-in and forgets the process-wide singletons of an earlier test, as a
     * new process would.
     */
    public static void installKeyStore() {
        // Registered first, before anything else touches the keystore.
        AndroidKeyStoreProvider.install();
        // Without this the database built for an earlier test's Application would be reused.
        ExamRoomDatabase.instance = null;
        try {
            Field field = PasswordStore.class.getDeclaredField("instance");
            field.setAccessible(true);
            // A static field, so the target object passed to set is null.
            field.set(null, null);
            // FileProvider keeps the folder roots of the first data folder it saw.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // Lifecycle keeps the first Application as the factory of every AndroidViewModel.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once rather than leaving stale state
            // behind.
            throw new AssertionError(e);
        }
    }
}
