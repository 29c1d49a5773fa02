/*
 * Adapts ViewPager2 page events to one of three targets chosen by type. The target is stored
 * untyped and cast on every event. Type 0 records the selected position on a ViewImagesActivity,
 * refreshes its title and syncs the shown preview with the chosen filter. Type 1 calls
 * selectPage(false) on a FragmentPageUpdater for both scroll-state changes and selections. Type 2,
 * made by the no-argument constructor, forwards every event to each callback in its list, in list
 * order.
 */
package app.imaging;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback;
import com.lanrarex.iexaminerpro.ui.ViewImagesActivity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Page change callback whose behaviour depends on type: 0 updates a ViewImagesActivity,
 * 1 updates a FragmentPageUpdater, 2 forwards to a list of callbacks.
 */
public final class PageChangeDispatcher extends OnPageChangeCallback {
    public final int type;
    public final Object target;

    @Override
    public void onPageScrollStateChanged(int i) {
        switch (this.type) {
            case 1:
                ((FragmentPageUpdater) this.target).selectPage(false);
                return;
            case 2:
                try {
                    // Changing the list from inside a callback makes the iterator throw
                    // ConcurrentModificationException, which is rethrown as IllegalStateException.
                    for (OnPageChangeCallback callback : (ArrayList<OnPageChangeCallback>) this.target) {
                        callback.onPageScrollStateChanged(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        switch (this.type) {
            case 2:
                try {
                    for (OnPageChangeCallback callback : (ArrayList<OnPageChangeCallback>) this.target) {
                        callback.onPageScrolled(i, f, i2);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    /**
     * The target must match the type: a ViewImagesActivity for 0, a FragmentPageUpdater for 1, and
     * an ArrayList of callbacks otherwise. A mismatch throws ClassCastException on the first event
     * that casts it.
     */
    public PageChangeDispatcher(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onPageSelected(int i) {
        switch (this.type) {
            case 0:
                ViewImagesActivity viewImagesActivity = (ViewImagesActivity) this.target;
                viewImagesActivity.currentPosition = i;
                Log.d("ViewImagesActivity", "View pager changed position to " + viewImagesActivity.currentPosition);
                viewImagesActivity.updateTitle();
                int currentItem = viewImagesActivity.viewPager.getCurrentItem();
                // Works like applying a filter: a newly shown page whose filter differs from
                // imageFilter is reloaded, so swiping keeps the chosen filter.
                ImagePreviewFragment imagePreviewFragment = (ImagePreviewFragment) (Fragment) viewImagesActivity.imagePagerAdapter.fragmentsByPosition.get(currentItem);
                if (imagePreviewFragment != null && imagePreviewFragment.filter != viewImagesActivity.imageFilter) {
                    imagePreviewFragment.filter = viewImagesActivity.imageFilter;
                    imagePreviewFragment.loadImage();
                    return;
                }
                return;
            case 1:
                ((FragmentPageUpdater) this.target).selectPage(false);
                return;
            default:
                try {
                    for (OnPageChangeCallback callback : (ArrayList<OnPageChangeCallback>) this.target) {
                        callback.onPageSelected(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    public PageChangeDispatcher() {
        this.type = 2;
        // The list starts empty with an initial capacity of three.
        this.target = new ArrayList<OnPageChangeCallback>(3);
    }
}
