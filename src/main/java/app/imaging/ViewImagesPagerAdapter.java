/*
 * Supplies a ViewPager2 with one ImagePreviewFragment per captured image of the activity, using
 * the position as the stable item id. Each page is an empty FrameLayout. onBindViewHolder creates
 * the fragment and records in holderItemIds which container shows which item, and bindFragment
 * adds the fragment through the fragment manager and moves its view into the container.
 * removeFragment runs on rebinding, on recycling and from gcFragments; it detaches a fragment and,
 * while its id is still valid, keeps its state in savedStates for when the page is created again.
 * Once the fragment manager has saved its state, transactions are deferred through needsRefresh or
 * a lifecycle observer, and pagerMediator ties page, data and lifecycle changes to selectPage.
 */
package app.imaging;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.lanrarex.iexaminerpro.ui.ViewImagesActivity;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.collection.ArraySet;
import androidx.lifecycle.LifecycleOwner;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import tags.ImageTagParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViewImagesPagerAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView; it holds the
     * observers registered there.
     */
    public FragmentPageUpdater pagerMediator;
    public final ViewImagesActivity activity;
    /**
     * Item id to fragment; an entry exists from onBindViewHolder until removeFragment drops it.
     */
    public final LongSparseArray fragments = new LongSparseArray();
    /**
     * Item id to the Fragment.SavedState taken on removal; entries for ids past the item count are
     * dropped.
     */
    public final LongSparseArray savedStates = new LongSparseArray();
    /**
     * Item id to the generated id of the container currently showing it; getHolderItemId looks it
     * up by value.
     */
    public final LongSparseArray holderItemIds = new LongSparseArray();
    public boolean isRestoring = false;
    /**
     * Set when a removal had to wait because the fragment manager's state was saved; gcFragments
     * does nothing until it is set.
     */
    public boolean needsRefresh = false;
    public final FragmentManager fragmentManager;
    public final Lifecycle lifecycle;
    public final HashMap fragmentsByPosition;

    public ViewImagesPagerAdapter(ViewImagesActivity activity, AppCompatActivity host) {
        this.activity = activity;
        FragmentManager manager = host.getSupportFragmentManager();
        fragmentManager = manager;
        lifecycle = host.getLifecycle();
        // Stable ids make holder.getItemId() return getItemId(position), which bindFragment and
        // onBindViewHolder use as the key into fragments.
        setHasStableIds(true);
        fragmentsByPosition = new HashMap();
    }

    /**
     * Makes view the container's only child, taking it out of any other parent first; more than
     * one child in the container is treated as a broken invariant.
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
    public final int getItemCount() {
        return activity.capturedImages.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so when images are removed the higher ids stop passing isValidItemId.
        return position;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (pagerMediator != null) {
            // The adapter can be attached to only one pager at a time.
            throw new IllegalArgumentException();
        }
        // The updater stores this adapter, the pager and the three observers so
        // onDetachedFromRecyclerView can unregister exactly the same objects.
        FragmentPageUpdater updater = new FragmentPageUpdater();
        updater.adapterOrHxLine = this;
        updater.id = -1L;
        pagerMediator = updater;
        ViewPager2 viewPager = FragmentPageUpdater.getViewPagerOf(recyclerView);
        updater.viewPagerOrMrnLine = viewPager;
        PageChangeDispatcher pageChangeCallback = new PageChangeDispatcher(1, updater);
        updater.dateLine = pageChangeCallback;
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            // Any change to the data set re-evaluates which fragment may be resumed.
            @Override
            public void onChanged() {
                updater.selectPage(true);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        };
        updater.patientLine = dataObserver;
        registerAdapterDataObserver(dataObserver);
        // Every host lifecycle event calls selectPage(false), while data changes call
        // selectPage(true).
        LifecycleEventObserver lifecycleObserver = (source, event) -> updater.selectPage(false);
        updater.dobLine = lifecycleObserver;
        lifecycle.addObserver(lifecycleObserver);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        ViewHolder viewHolder = holder;
        long itemId = viewHolder.getItemId();
        FrameLayout container = (FrameLayout) viewHolder.itemView;
        int containerId = container.getId();
        Long boundItemId = getHolderItemId(containerId);
        LongSparseArray holderItemIds = this.holderItemIds;
        // If this container was showing another item, that item's fragment is removed before the
        // container is reassigned.
        if (boundItemId != null && boundItemId.longValue() != itemId) {
            removeFragment(boundItemId);
            holderItemIds.remove(boundItemId);
        }
        holderItemIds.put(itemId, containerId);
        long positionId = position;
        LongSparseArray fragments = this.fragments;
        // A fragment is created only once per item id; later binds reuse the stored one.
        if (!fragments.containsKey(positionId)) {
            StringBuilder message = ImageTagParser.startMessage("Create ViewImagePageFragment at position ", ", filename = ", position);
            ViewImagesActivity activity = this.activity;
            Log.d("ViewImagesActivity", message.append(activity.capturedImages.get(position).fileName).toString());
            int tag = activity.capturedImages.get(position).side;
            int rotation = activity.capturedImages.get(position).rotation;
            long examId = activity.examId;
            String fileName = activity.capturedImages.get(position).fileName;
            Date dateCaptured = activity.capturedImages.get(position).dateCaptured;
            int imageFilter = activity.imageFilter;
            // The arguments carry the image's side tag, rotation, file name and capture time, plus
            // the exam id and the activity's current image filter.
            Fragment fragment = new ImagePreviewFragment();
            Bundle arguments = new Bundle();
            arguments.putString("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(tag));
            arguments.putInt("com.lanrarex.iexaminerpro.IMAGE_ROTATION", rotation);
            arguments.putLong("com.lanrarex.iexaminerpro.EXAM_ID", examId);
            arguments.putString("com.lanrarex.iexaminerpro.IMAGE_FILENAME", fileName);
            arguments.putLong("com.lanrarex.iexaminerpro.IMAGE_DATE_CAPTURED", dateCaptured.getTime());
            arguments.putInt("com.lanrarex.iexaminerpro.IMAGE_FILTER", imageFilter);
            fragment.setArguments(arguments);
            fragmentsByPosition.put(position, fragment);
            LongSparseArray savedStates = this.savedStates;
            Bundle savedState = null;
            // State saved by an earlier removeFragment for this id, or null on a first visit,
            // becomes the new fragment's initial state.
            Fragment.SavedState state = (Fragment.SavedState) savedStates.get(positionId, null);
            if (fragment.getFragmentManager() != null) {
                throw new IllegalStateException("Fragment already added");
            }
            fragment.setInitialSavedState(state);
            fragments.put(positionId, fragment);
        }
        // For a container already attached to the window, placement waits for a layout pass in
        // which the container has a parent; the listener removes itself before calling
        // bindFragment.
        if (container.isAttachedToWindow()) {
            if (container.getParent() != null) {
                throw new IllegalStateException("Design assumption violated.");
            }
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Once the container is in the pager, the page's fragment is placed in it.
                    if (container.getParent() != null) {
                        container.removeOnLayoutChangeListener(this);
                        bindFragment(viewHolder);
                    }
                }
            });
        }
        // Every bind ends with a collection pass, which only acts after a deferred removal.
        gcFragments();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // -1 is MATCH_PARENT for both width and height.
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The generated id is how holderItemIds identifies this container.
        container.setId(View.generateViewId());
        // The container saves no view state of its own; page state is kept per fragment in
        // savedStates.
        container.setSaveEnabled(false);
        return new ViewHolder(container) {
        };
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregisters the three observers set up in onAttachedToRecyclerView and clears
        // pagerMediator so the adapter can be attached again.
        FragmentPageUpdater updater = pagerMediator;
        ViewPager2 viewPager = FragmentPageUpdater.getViewPagerOf(recyclerView);
        PageChangeDispatcher pageChangeCallback = (PageChangeDispatcher) updater.dateLine;
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        RecyclerView.AdapterDataObserver dataObserver = (RecyclerView.AdapterDataObserver) updater.patientLine;
        ViewImagesPagerAdapter adapter = (ViewImagesPagerAdapter) updater.adapterOrHxLine;
        adapter.unregisterAdapterDataObserver(dataObserver);
        LifecycleEventObserver lifecycleObserver = (LifecycleEventObserver) updater.dobLine;
        adapter.lifecycle.removeObserver(lifecycleObserver);
        updater.viewPagerOrMrnLine = null;
        pagerMediator = null;
    }

    @Override
    public final boolean onFailedToRecycleView(ViewHolder holder) {
        // Returning true lets RecyclerView recycle a holder that has transient state; its fragment
        // is then removed in onViewRecycled.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(ViewHolder holder) {
        bindFragment(holder);
        gcFragments();
    }

    @Override
    public final void onViewRecycled(ViewHolder holder) {
        // Recycling unbinds the item from its container; removeFragment keeps the state if the id
        // is still valid.
        Long boundItemId = getHolderItemId(((FrameLayout) holder.itemView).getId());
        if (boundItemId != null) {
            removeFragment(boundItemId);
            holderItemIds.remove(boundItemId);
        }
    }

    /**
     * Valid ids run from 0 to count - 1: with 3 images, ids 0, 1 and 2 are valid and 3 is not.
     */
    public final boolean isValidItemId(long itemId) {
        return itemId >= 0L && itemId < getItemCount();
    }

    /**
     * Removes fragments whose ids are out of range or no longer bound to a holder, but only after
     * a deferred removal and while the fragment manager can commit.
     */
    public final void gcFragments() {
        if (needsRefresh && !fragmentManager.isStateSaved()) {
            ArraySet toRemove = new ArraySet();
            LongSparseArray fragments = this.fragments;
            LongSparseArray holderItemIds = this.holderItemIds;
            // First pass: fragments for ids at or past the item count are queued and unbound.
            for (int i = 0; i < fragments.size(); i++) {
                long itemId = fragments.keyAt(i);
                if (!isValidItemId(itemId)) {
                    toRemove.add(itemId);
                    holderItemIds.remove(itemId);
                }
            }
            // The second pass, skipped while restoring, clears the flag and queues fragments with
            // no container unless their view still has a parent.
            if (!isRestoring) {
                needsRefresh = false;
                for (int i = 0; i < fragments.size(); i++) {
                    long itemId = fragments.keyAt(i);
                    // Fragments not bound to any holder are removed unless their view is still shown
                    if (!holderItemIds.containsKey(itemId)) {
                        Fragment fragment = (Fragment) fragments.get(itemId, null);
                        if (fragment != null) {
                            View view = fragment.getView();
                            if (view != null && view.getParent() != null) {
                                continue;
                            }
                        }
                        toRemove.add(itemId);
                    }
                }
            }
            // Removal happens after both passes so fragments is not changed while it is being
            // indexed.
            Iterator iterator = toRemove.iterator();
            while (iterator.hasNext()) {
                removeFragment((Long) iterator.next());
            }
        }
    }

    /**
     * Scans all bindings for the container id and returns its item id, or null when the container
     * is unbound; two items on one container throw.
     */
    public final Long getHolderItemId(int containerId) {
        Long result = null;
        LongSparseArray holderItemIds = this.holderItemIds;
        for (int i = 0; i < holderItemIds.size(); i++) {
            if (((Integer) holderItemIds.valueAt(i)).intValue() == containerId) {
                if (result != null) {
                    throw new IllegalStateException("Design assumption violated: a ViewHolder can only be bound to one item at a time.");
                }
                result = holderItemIds.keyAt(i);
            }
        }
        return result;
    }

    /**
     * Places the holder's fragment in its container; the path taken depends on whether the
     * fragment is added, whether it has a view, and whether the fragment manager can commit.
     */
    public final void bindFragment(ViewHolder holder) {
        long itemId = holder.getItemId();
        Fragment fragment = (Fragment) fragments.get(itemId, null);
        if (fragment == null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        FrameLayout container = (FrameLayout) holder.itemView;
        View view = fragment.getView();
        // A view without the fragment being added means the bookkeeping is inconsistent, so it
        // throws.
        if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        boolean added = fragment.isAdded();
        FragmentManager manager = this.fragmentManager;
        // Added but with no view yet: the view is attached when the manager creates it.
        if (added && view == null) {
            scheduleViewAttach(fragment, container);
            return;
        }
        // Added with a view under another parent: the view is moved into this container; if it is
        // already here, nothing is done.
        if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != container) {
                attachToContainer(view, container);
            }
            return;
        }
        if (fragment.isAdded()) {
            attachToContainer(view, container);
            return;
        }
        if (!manager.isStateSaved()) {
            // The view callback is registered before commitNow, which can create the view during
            // the call, so that event is not missed; the tag is f followed by the item id.
            scheduleViewAttach(fragment, container);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, "f" + holder.getItemId());
            // The fragment is capped at STARTED; selectPage, run right after, is where the current
            // page is re-evaluated.
            transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            transaction.commitNow();
            pagerMediator.selectPage(false);
        } else {
            // A destroyed manager can no longer add fragments, so the page stays empty.
            if (manager.isDestroyed()) {
                return;
            }
            // While state is saved, the bind waits for a host lifecycle event at which state is no
            // longer saved, then retries if the holder is still attached.
            LifecycleEventObserver observer = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (fragmentManager.isStateSaved()) {
                        return;
                    }
                    source.getLifecycle().removeObserver(this);
                    if (holder.itemView.isAttachedToWindow()) {
                        bindFragment(holder);
                    }
                }
            };
            lifecycle.addObserver(observer);
        }
    }

    /**
     * Puts the fragment's view into the container as soon as the fragment manager creates it.
     */
    public final void scheduleViewAttach(Fragment fragment, FrameLayout container) {
        // Registered as not recursive, so only fragments of this manager are reported.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // The callback sees every fragment's view creation, so it matches this fragment
                // and unregisters on the first hit.
                if (f == fragment) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    attachToContainer(v, container);
                }
            }
        }, false);
    }

    /**
     * Detaches a fragment and forgets it, saving its state while the id is still valid. If the
     * manager's state is saved, it only sets needsRefresh and leaves the entry in fragments for
     * gcFragments to retry.
     */
    public final void removeFragment(long itemId) {
        LongSparseArray fragments = this.fragments;
        Fragment.SavedState state = null;
        Fragment fragment = (Fragment) fragments.get(itemId, null);
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        if (view != null) {
            ViewParent parent = view.getParent();
            // The parent is the page container, and clearing it leaves the container ready for
            // another fragment's view.
            if (parent != null) {
                ((FrameLayout) parent).removeAllViews();
            }
        }
        boolean valid = isValidItemId(itemId);
        LongSparseArray savedStates = this.savedStates;
        if (!valid) {
            // The state of an id past the item count will never be restored, so it is discarded.
            savedStates.remove(itemId);
        }
        if (!fragment.isAdded()) {
            // A fragment that was never added needs no transaction.
            fragments.remove(itemId);
            return;
        }
        FragmentManager manager = this.fragmentManager;
        if (manager.isStateSaved()) {
            needsRefresh = true;
            return;
        }
        if (fragment.isAdded() && isValidItemId(itemId)) {
            // State is saved before the remove transaction so the next fragment for this id starts
            // from it.
            state = manager.saveFragmentInstanceState(fragment);
            savedStates.put(itemId, state);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitNow();
        fragments.remove(itemId);
    }
}
