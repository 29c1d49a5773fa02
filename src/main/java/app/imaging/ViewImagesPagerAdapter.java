package app.imaging;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.I_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l0_2;
import androidx.viewpager2.widget.ViewPager2;

import com.lanrarex.iexaminerpro.ui.ViewImagesActivity;

import U.BackStackRecord;
import U.Fragment;
import U.FragmentManager;
import U.FragmentStateManager;
import model.ExamImage;
import p.ArraySet;
import p.ContainerHelpers;
import p.LongSparseArray;
import p0.FragmentViewHolder;
import util.ImageTagParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pager adapter keeping one ImagePreviewFragment per captured image. Item ids are positions, and
 * fragments are created, moved between containers, or removed as pages are bound and recycled.
 */
public final class ViewImagesPagerAdapter extends I_2 {
    public FragmentPageUpdater pagerMediator;
    public final ViewImagesActivity activity;
    /**
     * Item id to fragment; an id has an entry only while a fragment exists for it.
     */
    public final LongSparseArray fragments = new LongSparseArray();
    /**
     * Item id to the state saved when that page's fragment was removed, reused if the page is
     * created again.
     */
    public final LongSparseArray savedStates = new LongSparseArray();
    /**
     * Item id to the view id of the container showing it; a container may appear against at most
     * one item.
     */
    public final LongSparseArray holderItemIds = new LongSparseArray();
    public boolean isRestoring = false;
    public boolean needsRefresh = false;
    public final FragmentManager fragmentManager;
    public final androidx.lifecycle.u_2 lifecycle;
    public final HashMap fragmentsByPosition;

    public ViewImagesPagerAdapter(ViewImagesActivity activity, h.i host) {
        this.activity = activity;
        FragmentManager manager = host.v();
        fragmentManager = manager;
        lifecycle = host.e_2;
        k(true);
        fragmentsByPosition = new HashMap();
    }

    /**
     * The container holds at most one child. A second child is treated as a broken invariant. The
     * view is detached from any previous parent first, because Android rejects adding a view that
     * already has a parent.
     */
    public static void attachToContainer(View view, FrameLayout container) {
        if (container.getChildCount() > 1) {
            throw new IllegalStateException("Design assumption violated.");
        }
        if (view.getParent() == container) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    @Override
    public final int a() {
        return activity.capturedImages.size();
    }

    @Override
    public final long b(int position) {
        // Ids equal positions, so valid ids are exactly 0 to a() - 1.
        return position;
    }

    /**
     * Builds the updater and registers its page, data and lifecycle callbacks. Throws if an
     * updater already exists, so this must not run again before g() clears it.
     */
    @Override
    public final void d(RecyclerView recyclerView) {
        if (pagerMediator != null) {
            throw new IllegalArgumentException();
        }
        FragmentPageUpdater updater = new FragmentPageUpdater();
        updater.adapter = this;
        updater.currentItemId = -1L;
        pagerMediator = updater;
        ViewPager2 viewPager = FragmentPageUpdater.getViewPagerOf(recyclerView);
        updater.viewPager = viewPager;
        PageChangeDispatcher pageChangeCallback = new PageChangeDispatcher(1, updater);
        updater.dateLine = pageChangeCallback;
        ((ArrayList) viewPager.d.b).add(pageChangeCallback);
        p0.b_2 dataObserver = new p0.b_2(updater);
        updater.patientLine = dataObserver;
        a.registerObserver(dataObserver);
        g0.b_2 lifecycleObserver = new g0.b_2(4, updater);
        updater.dobLine = lifecycleObserver;
        lifecycle.a(lifecycleObserver);
    }

    /**
     * If this container last showed another item, that item's fragment is removed first. This
     * keeps each container mapped to a single item.
     */
    @Override
    public final void e(l0_2 holder, int position) {
        FragmentViewHolder viewHolder = (FragmentViewHolder) holder;
        long itemId = viewHolder.f;
        FrameLayout container = (FrameLayout) viewHolder.b;
        int containerId = container.getId();
        Long boundItemId = getHolderItemId(containerId);
        LongSparseArray holderItemIds = this.holderItemIds;
        if (boundItemId != null && boundItemId.longValue() != itemId) {
            removeFragment(boundItemId);
            holderItemIds.g(boundItemId);
        }
        holderItemIds.f(itemId, containerId);
        long positionId = position;
        LongSparseArray fragments = this.fragments;
        if (fragments.b) {
            fragments.c();
        }
        // A fragment is built only when none exists for this position. Its arguments carry the
        // image's tag, rotation, exam id, file name, capture time and filter.
        if (ContainerHelpers.b(fragments.c, fragments.e, positionId) < 0) {
            StringBuilder message = ImageTagParser.startMessage("Create ViewImagePageFragment at position ", ", filename = ", position);
            ViewImagesActivity activity = this.activity;
            Log.d("ViewImagesActivity", message.append(((ExamImage) activity.capturedImages.get(position))._fileName).toString());
            int tag = ((ExamImage) activity.capturedImages.get(position)).tag;
            int rotation = ((ExamImage) activity.capturedImages.get(position)).rotation;
            long examId = activity.examId;
            String fileName = ((ExamImage) activity.capturedImages.get(position))._fileName;
            Date dateCaptured = ((ExamImage) activity.capturedImages.get(position))._dateCaptured;
            int imageFilter = activity.imageFilter;
            Fragment fragment = new ImagePreviewFragment();
            Bundle arguments = new Bundle();
            arguments.putString("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(tag));
            arguments.putInt("com.lanrarex.iexaminerpro.IMAGE_ROTATION", rotation);
            arguments.putLong("com.lanrarex.iexaminerpro.EXAM_ID", examId);
            arguments.putString("com.lanrarex.iexaminerpro.IMAGE_FILENAME", fileName);
            // A null capture date throws here.
            arguments.putLong("com.lanrarex.iexaminerpro.IMAGE_DATE_CAPTURED", dateCaptured.getTime());
            arguments.putInt("com.lanrarex.iexaminerpro.IMAGE_FILTER", imageFilter);
            fragment.R(arguments);
            fragmentsByPosition.put(position, fragment);
            LongSparseArray savedStates = this.savedStates;
            Bundle savedState = null;
            // A page removed earlier gets back its saved state, if any was stored.
            U.r_2 state = (U.r_2) savedStates.d(positionId, null);
            if (fragment.s != null) {
                throw new IllegalStateException("Fragment already added");
            }
            if (state != null) {
                Bundle stateBundle = state.b;
                if (stateBundle != null) {
                    savedState = stateBundle;
                }
            }
            fragment.c = savedState;
            fragments.f(positionId, fragment);
        }
        WeakHashMap viewMap = I.P_2.a;
        if (container.isAttachedToWindow()) {
            if (container.getParent() != null) {
                throw new IllegalStateException("Design assumption violated.");
            }
            container.addOnLayoutChangeListener(new p0.a_2(this, container, viewHolder));
        }
        // Runs after every bind, so deferred removals are retried as soon as conditions allow.
        gcFragments();
    }

    @Override
    public final l0_2 f(RecyclerView parent, int viewType) {
        int holderType = FragmentViewHolder.u;
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The generated id is the key stored in holderItemIds to find which item a container
        // shows.
        WeakHashMap viewMap = I.P_2.a;
        container.setId(View.generateViewId());
        // This container's view state is not saved; page state lives in savedStates instead.
        container.setSaveEnabled(false);
        return new FragmentViewHolder(container);
    }

    /**
     * Undoes the registrations made in d(), then clears pagerMediator so d() can run again.
     */
    @Override
    public final void g(RecyclerView recyclerView) {
        FragmentPageUpdater updater = pagerMediator;
        ViewPager2 viewPager = FragmentPageUpdater.getViewPagerOf(recyclerView);
        PageChangeDispatcher pageChangeCallback = (PageChangeDispatcher) updater.dateLine;
        ((ArrayList) viewPager.d.b).remove(pageChangeCallback);
        p0.b_2 dataObserver = (p0.b_2) updater.patientLine;
        ViewImagesPagerAdapter adapter = (ViewImagesPagerAdapter) updater.adapter;
        adapter.a.unregisterObserver(dataObserver);
        g0.b_2 lifecycleObserver = (g0.b_2) updater.dobLine;
        adapter.lifecycle.f(lifecycleObserver);
        updater.viewPager = null;
        pagerMediator = null;
    }

    @Override
    public final boolean h(l0_2 holder) {
        return true;
    }

    @Override
    public final void i(l0_2 holder) {
        bindFragment((FragmentViewHolder) holder);
        gcFragments();
    }

    @Override
    public final void j(l0_2 holder) {
        // On recycle, the fragment shown in this container is removed, and the container mapping
        // is dropped.
        Long boundItemId = getHolderItemId(((FrameLayout) ((FragmentViewHolder) holder).b).getId());
        if (boundItemId != null) {
            removeFragment(boundItemId);
            holderItemIds.g(boundItemId);
        }
    }

    /**
     * With 5 images, ids 0 to 4 are valid; 5 or -1 are not.
     */
    public final boolean isValidItemId(long itemId) {
        return itemId >= 0L && itemId < a();
    }

    /**
     * Runs only when a removal was deferred (needsRefresh) and K() is false. First pass: drop
     * fragments whose ids fell outside the item count. Second pass, skipped while isRestoring, is
     * the only place that clears needsRefresh.
     */
    public final void gcFragments() {
        if (needsRefresh && !fragmentManager.K()) {
            ArraySet toRemove = new ArraySet();
            LongSparseArray fragments = this.fragments;
            LongSparseArray holderItemIds = this.holderItemIds;
            for (int i = 0; i < fragments.h(); i++) {
                long itemId = fragments.e(i);
                if (!isValidItemId(itemId)) {
                    toRemove.add(itemId);
                    holderItemIds.g(itemId);
                }
            }
            if (!isRestoring) {
                needsRefresh = false;
                for (int i = 0; i < fragments.h(); i++) {
                    long itemId = fragments.e(i);
                    if (holderItemIds.b) {
                        holderItemIds.c();
                    }
                    // Fragments not bound to any holder are removed unless their view is still shown
                    if (ContainerHelpers.b(holderItemIds.c, holderItemIds.e, itemId) < 0) {
                        Fragment fragment = (Fragment) fragments.d(itemId, null);
                        if (fragment != null) {
                            View view = fragment.F;
                            if (view != null && view.getParent() != null) {
                                continue;
                            }
                        }
                        toRemove.add(itemId);
                    }
                }
            }
            Iterator iterator = toRemove.iterator();
            while (iterator.hasNext()) {
                removeFragment((Long) iterator.next());
            }
        }
    }

    /**
     * Returns null when no item maps to this container. Throws if two items do.
     */
    public final Long getHolderItemId(int containerId) {
        Long result = null;
        LongSparseArray holderItemIds = this.holderItemIds;
        for (int i = 0; i < holderItemIds.h(); i++) {
            if (((Integer) holderItemIds.i(i)).intValue() == containerId) {
                if (result != null) {
                    throw new IllegalStateException("Design assumption violated: a ViewHolder can only be bound to one item at a time.");
                }
                result = holderItemIds.e(i);
            }
        }
        return result;
    }

    /**
     * The fragment must already exist, since e() creates it. Branches: already added without a
     * view means waiting for the view; added with a view means moving or attaching it; not added
     * means adding it now, or deferring until later.
     */
    public final void bindFragment(FragmentViewHolder holder) {
        long itemId = holder.f;
        Fragment fragment = (Fragment) fragments.d(itemId, null);
        if (fragment == null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        FrameLayout container = (FrameLayout) holder.b;
        View view = fragment.F;
        // A fragment that is not added must have no view.
        if (!fragment.q() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        boolean added = fragment.q();
        FragmentManager manager = this.fragmentManager;
        if (added && view == null) {
            // The registered callbacks attach the view once the fragment creates it.
            F0.G_2 callbacks = new F0.G_2(this, fragment, container, false);
            ((CopyOnWriteArrayList) manager.l.c).add(new U.C_2(callbacks));
            return;
        }
        if (fragment.q() && view.getParent() != null) {
            if (view.getParent() != container) {
                attachToContainer(view, container);
            }
            return;
        }
        if (fragment.q()) {
            attachToContainer(view, container);
            return;
        }
        if (!manager.K()) {
            F0.G_2 callbacks = new F0.G_2(this, fragment, container, false);
            ((CopyOnWriteArrayList) manager.l.c).add(new U.C_2(callbacks));
            BackStackRecord transaction = new BackStackRecord(manager);
            // Tag is "f" plus the item id, for example "f3" for position 3.
            transaction.e(0, fragment, "f" + holder.f, 1);
            // The fragment is capped at STARTED. updateFragmentMaxLifecycle then re-evaluates the
            // caps.
            transaction.h(fragment, androidx.lifecycle.n_2.STARTED);
            if (transaction.g) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            transaction.h = false;
            transaction.q.y(transaction, false);
            pagerMediator.updateFragmentMaxLifecycle(false);
        } else {
            if (manager.G) {
                return;
            }
            // While K() is true, the add is postponed to a lifecycle observer, unless G is set.
            androidx.lifecycle.f_2 observer = new androidx.lifecycle.f_2(this, holder);
            lifecycle.a(observer);
        }
    }

    /**
     * Removal order matters: the view leaves its container first. Then saved state is dropped for
     * out-of-range ids, or captured for in-range ones. The fragment is removed last.
     */
    public final void removeFragment(long itemId) {
        LongSparseArray fragments = this.fragments;
        U.r_2 state = null;
        Fragment fragment = (Fragment) fragments.d(itemId, null);
        if (fragment == null) {
            return;
        }
        View view = fragment.F;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((FrameLayout) parent).removeAllViews();
            }
        }
        boolean valid = isValidItemId(itemId);
        LongSparseArray savedStates = this.savedStates;
        if (!valid) {
            savedStates.g(itemId);
        }
        // A fragment never added needs no transaction; dropping the map entry is enough.
        if (!fragment.q()) {
            fragments.g(itemId);
            return;
        }
        FragmentManager manager = this.fragmentManager;
        // Removal is deferred while K() is true. needsRefresh makes gcFragments retry later.
        if (manager.K()) {
            needsRefresh = true;
            return;
        }
        if (fragment.q() && isValidItemId(itemId)) {
            String who = fragment.f;
            // The fragment must be the one the manager holds under its id, or this throws.
            FragmentStateManager stateManager = (FragmentStateManager) ((HashMap) manager.c.c).get(who);
            Fragment managedFragment;
            if (stateManager == null || !(managedFragment = stateManager.c).equals(fragment)) {
                manager.b0(new IllegalStateException(ImageTagParser.buildMessage("Fragment ", fragment, " is not currently in the FragmentManager")));
                throw null;
            }
            if (managedFragment.b > -1) {
                Bundle bundle = stateManager.o();
                if (bundle != null) {
                    state = new U.r_2(bundle);
                }
            }
            // Stores null when no bundle was produced, overwriting any older state for this id.
            savedStates.f(itemId, state);
        }
        BackStackRecord transaction = new BackStackRecord(manager);
        transaction.g(fragment);
        if (transaction.g) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        transaction.h = false;
        transaction.q.y(transaction, false);
        fragments.g(itemId);
    }
}
