package app.imaging;

import android.view.ViewParent;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds either the header lines of a printed exam or the state used to keep only the current
 * {@link ViewPager2} page's fragment resumed; both uses share these fields.
 */
public final class FragmentPageUpdater {
    /** Exam id when printing; id of the page last made current when paging. */
    public long id;
    public Object dateLine;
    public Object patientLine;
    public Object dobLine;
    public Object viewPagerOrMrnLine;
    public Object adapterOrHxLine;

    /**
     * Throws IllegalStateException unless the list view's direct parent is a ViewPager2.
     */
    public static ViewPager2 getViewPagerOf(RecyclerView listView) {
        ViewParent parent = listView.getParent();
        if (!(parent instanceof ViewPager2)) {
            throw new IllegalStateException("Expected ViewPager2 instance. Got: " + parent);
        }
        return (ViewPager2) parent;
    }

    /**
     * Lets only the fragment of the current page reach RESUMED; the other added fragments are
     * capped at STARTED.
     */
    public void selectPage(boolean ignoreCurrentItemStatus) {
        // In paging use, adapterOrHxLine holds the adapter and viewPagerOrMrnLine holds the pager.
        ViewImagesPagerAdapter adapter = (ViewImagesPagerAdapter) adapterOrHxLine;
        if (adapter.fragmentManager.isStateSaved()) {
            return;
        }

        // Nothing changes while the pager is scrolling.
        if (((ViewPager2) viewPagerOrMrnLine).getScrollState() != ViewPager2.SCROLL_STATE_IDLE) {
            return;
        }

        LongSparseArray fragments = adapter.fragments;
        if (fragments.size() == 0 || adapter.getItemCount() == 0) {
            return;
        }

        int currentItem = ((ViewPager2) viewPagerOrMrnLine).getCurrentItem();
        // A current position past the item count changes nothing.
        if (currentItem >= adapter.getItemCount()) {
            return;
        }

        // The page position doubles as the fragment key, e.g. page 2 uses key 2.
        long itemId = currentItem;
        if (itemId == id && !ignoreCurrentItemStatus) {
            // selected item hasn't changed since the last update call
            return;
        }

        Fragment currentItemFragment = (Fragment) fragments.get(itemId, null);
        if (currentItemFragment == null) {
            // no fragment for this item yet
            return;
        }
        if (!currentItemFragment.isAdded()) {
            return;
        }

        // Recorded before the transaction, so repeat calls for the same page return early unless
        // ignoreCurrentItemStatus is true.
        id = itemId;

        FragmentManager fm = adapter.fragmentManager;
        FragmentTransaction tx = fm.beginTransaction();
        Fragment currentPrimary = null;
        for (int i = 0; i < fragments.size(); i++) {
            long key = fragments.keyAt(i);
            Fragment item = (Fragment) fragments.valueAt(i);
            if (!item.isAdded()) {
                continue;
            }
            if (key != id) {
                tx.setMaxLifecycle(item, Lifecycle.State.STARTED);
            } else {
                currentPrimary = item;
            }
            // Only the current page's fragment gets C set true; every other fragment gets false.
            boolean hint = key == id;
            if (item.isMenuVisible() != hint) {
                item.setMenuVisibility(hint);
            }
        }
        // The current fragment's RESUMED entry is added after all the STARTED ones.
        if (currentPrimary != null) {
            tx.setMaxLifecycle(currentPrimary, Lifecycle.State.RESUMED);
        }
        if (!tx.isEmpty()) {
            tx.commitNow();
        }
    }
}
