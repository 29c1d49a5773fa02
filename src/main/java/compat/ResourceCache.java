/*
 * Static state shared by the colour-state-list cache. The fields are raw types, so code that reads
 * them casts what it gets.
 */
package compat;

import java.util.WeakHashMap;

/**
 * The colour-state-list cache that ExamFileHelper.getColorStateList keeps, as newer AndroidX core keeps
 * it inside ResourcesCompat (the core version here has none): a reusable TypedValue per thread, the
 * lock, and the lists by Resources and theme, then by id.
 */
public final class ResourceCache {
    /**
     * Each thread gets its own TypedValue, so lookups can reuse one without sharing it across
     * threads.
     */
    public static final ThreadLocal typedValue = new ThreadLocal();
    /**
     * WeakHashMap is not synchronized, so access to colorCache belongs under this lock.
     */
    public static final Object lock = new Object();
    /**
     * The keys are held weakly, so an entry can be dropped once its key is no longer referenced
     * elsewhere.
     */
    public static final WeakHashMap colorCache = new WeakHashMap(0);

    private ResourceCache() {
    }
}
