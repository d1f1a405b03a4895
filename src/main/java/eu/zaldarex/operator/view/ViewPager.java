/*
 * Pages an adapter's views horizontally: page i sits at x = i × width, and the scroll offset
 * decides which page shows. setCurrentItemInternal is the single path for changing page. It calls
 * populate, which uses the adapter to destroy and create pages so that items matches the pages to
 * keep. It then either jumps or starts a Scroller settle that scrollStep drives frame by frame.
 * Touch handling turns horizontal drags into direct scrolling and settles toward a page on
 * release. Saved state keeps the position and the adapter's state, and holds them until an adapter
 * is attached.
 */
package eu.zaldarex.operator.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Horizontal pager: one page per adapter position, each as wide as the pager, laid out side by
 * side. The current page and its two neighbours are kept instantiated.
 */
public class ViewPager extends ViewGroup {
	/**
	 * The listener learns of these through setScrollState, which fires only on an actual change.
	 */
	static final int SCROLL_STATE_IDLE = 0;
	static final int SCROLL_STATE_DRAGGING = 1;
	static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Keeps items sorted by adapter position after each change.
	 */
	private static final ItemPositionComparator COMPARATOR = new ItemPositionComparator();

	PagerAdapter adapter;
	int currentItem;

	/**
	 * Pages currently instantiated, one per position, re-sorted by position in populate and
	 * dataSetChanged.
	 */
	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private final PagerDataObserver observer = new PagerDataObserver(this);
	/**
	 * Posted when a settle ends and run directly by completeScroll; pending posts are removed
	 * whenever a jump, settle or drag starts.
	 */
	private final PopulateRunnable populateRunnable = new PopulateRunnable(this);
	private final Scroller scroller;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	/**
	 * Minimum finger travel for a fling: 25 density-independent pixels converted to pixels.
	 */
	private final int flingDistance;
	private OnPageChangeListener listener;
	private int scrollState = SCROLL_STATE_IDLE;

	private boolean isBeingDragged;
	private boolean isUnableToDrag;
	private float initialMotionX;
	private float initialMotionY;
	private float lastMotionX;
	private VelocityTracker velocityTracker;

	/**
	 * Saved state that arrived before any adapter was set. restoredCurItem is -1 when nothing is
	 * pending, and setAdapter applies and clears all three fields.
	 */
	private int restoredCurItem = -1;
	private Parcelable restoredAdapterState;
	private ClassLoader restoredClassLoader;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		scroller = new Scroller(context, new DecelerateQuartInterpolator());
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledPagingTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
		ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
	}

	public void setAdapter(PagerAdapter newAdapter) {
		// The old adapter's pages are destroyed inside one startUpdate/finishUpdate pair, and the
		// pager returns to page 0 before the new adapter is attached.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			adapter.startUpdate(this);
			for (ItemInfo ii : items) {
				adapter.destroyItem(this, ii.position, ii.item);
			}
			adapter.finishUpdate(this);
			items.clear();
			scroller.abortAnimation();
			currentItem = 0;
			scrollTo(0, 0);
		}
		adapter = newAdapter;
		if (adapter == null) return;
		adapter.registerDataSetObserver(observer);
		// Pending restored state is applied once, jumping straight to the saved page; otherwise
		// the first pages are built at position 0.
		if (restoredCurItem >= 0) {
			adapter.restoreState(restoredAdapterState, restoredClassLoader);
			setCurrentItemInternal(restoredCurItem, false, true, 0);
			restoredCurItem = -1;
			restoredAdapterState = null;
			restoredClassLoader = null;
		} else {
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Scrolls smoothly once the pager has been laid out, else jumps.
	 */
	public void setCurrentItem(int item) {
		setCurrentItem(item, getWidth() > 0);
	}

	public void setCurrentItem(int item, boolean smooth) {
		setCurrentItemInternal(item, smooth, false, 0);
	}

	/**
	 * Sets the current item, instantiates the pages around it and dispatches onPageSelected at
	 * once; only the scroll to the page is animated when smooth.
	 */
	void setCurrentItemInternal(int item, boolean smooth, boolean always, int velocity) {
		// Does nothing without an adapter or pages. Out-of-range items are clamped: with 3 pages,
		// 5 becomes 2 and -1 becomes 0.
		if (adapter == null || adapter.getCount() <= 0) return;
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		// Choosing the current page again is skipped unless always is set or no page has been
		// built yet. Restore, data changes and drag release pass always.
		if (!always && item == currentItem && !items.isEmpty()) return;
		final boolean selectionChanged = item != currentItem;
		currentItem = item;
		final int width = getWidth();
		if (smooth && width > 0) {
			// populate runs before the animation so the target page exists; the page still on
			// screen survives because populate also keeps the pages under the scroll position.
			populate();
			if (selectionChanged && listener != null) listener.onPageSelected(item);
			smoothScrollTo(item * width, velocity);
		} else {
			// The jump path cancels any running settle and any pending populate, moves at once and
			// reports idle.
			scroller.abortAnimation();
			removeCallbacks(populateRunnable);
			scrollTo(item * width, 0);
			populate();
			if (selectionChanged && listener != null) listener.onPageSelected(item);
			pageScrolled(item * width);
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Ends a scroll still running: the pager comes to rest on the current item at once.
	 */
	public void completeScroll() {
		scroller.abortAnimation();
		removeCallbacks(populateRunnable);
		final int x = currentItem * getWidth();
		if (getScrollX() != x) {
			scrollTo(x, 0);
			pageScrolled(x);
		}
		// Runs populateRunnable synchronously, the same step that a finished settle posts.
		populateRunnable.run();
	}

	void setScrollState(int state) {
		if (scrollState == state) return;
		scrollState = state;
		if (listener != null) listener.onPageScrollStateChanged(state);
	}

	private void smoothScrollTo(int x, int velocity) {
		final int dx = x - getScrollX();
		// With no distance to cover, the pager settles at once without posting frames.
		if (dx == 0) {
			completeScroll();
			return;
		}
		final int width = getWidth();
		// Only the smooth branch of setCurrentItemInternal calls this, where width > 0, so the
		// division never sees zero. Duration grows with distance and is capped at 600 ms: at width
		// 1000, dx 500 gives 100 + 200 = 300 ms, and dx 2000 gives 900, capped to 600.
		int duration = Math.min(600, 100 + Math.abs(dx) * 400 / width);
		// A fling can shorten it to four times the time the distance takes at the release speed:
		// dx 500 at 10000 px/s gives 4 × 50 = 200 ms.
		if (velocity != 0) {
			duration = Math.min(duration, 4 * Math.round(1000f * Math.abs(dx) / Math.abs(velocity)));
		}
		removeCallbacks(populateRunnable);
		setScrollState(SCROLL_STATE_SETTLING);
		scroller.startScroll(getScrollX(), 0, dx, 0, duration);
		// Removing any pending step first keeps a single chain of frames running.
		removeCallbacks(scrollStep);
		ViewCompat.postOnAnimation(this, scrollStep);
	}

	/**
	 * One animation frame of a settling scroll; when the scroller is done, the pages are brought
	 * in line with the current item.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Each frame moves to the scroller's position and reposts itself until the scroller
			// finishes.
			if (scroller.computeScrollOffset()) {
				final int x = scroller.getCurrX();
				if (x != getScrollX()) {
					scrollTo(x, 0);
					pageScrolled(x);
				}
				if (!scroller.isFinished()) {
					ViewCompat.postOnAnimation(ViewPager.this, this);
					return;
				}
			}
			// A drag or jump that took over in the meantime leaves a state other than settling, so
			// no populate is posted then.
			if (scrollState == SCROLL_STATE_SETTLING) {
				removeCallbacks(populateRunnable);
				post(populateRunnable);
			}
		}
	};

	/**
	 * Splits a scroll x into page and offset: at width 1000, x 2300 reports page 2, fraction 0.3
	 * and 300 pixels. Before layout it reports the current item at offset 0.
	 */
	private void pageScrolled(int x) {
		if (listener == null) return;
		final int width = getWidth();
		if (width <= 0) {
			listener.onPageScrolled(currentItem, 0, 0);
			return;
		}
		final int position = x / width;
		final int pixels = x - position * width;
		listener.onPageScrolled(position, (float) pixels / width, pixels);
	}

	void populate() {
		if (adapter == null) return;
		final int count = adapter.getCount();
		final int width = getWidth();
		// Kept pages are the current item and its neighbours plus every page the viewport
		// overlaps: at width 1000, x 1500 shows pages 1 and 2, and x 2000 shows only page 2.
		final int x = Math.max(0, getScrollX());
		// The page shown now stays while a smooth scroll leaves it.
		final int shownFirst = width > 0 ? x / width : currentItem;
		final int shownLast = width > 0 ? (x + width - 1) / width : currentItem;
		// All destroys come first, then all creations, inside one startUpdate/finishUpdate pair.
		adapter.startUpdate(this);
		for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
			final ItemInfo ii = it.next();
			if (!isKept(ii.position, count, shownFirst, shownLast)) {
				it.remove();
				adapter.destroyItem(this, ii.position, ii.item);
			}
		}
		for (int position = 0; position < count; position++) {
			if (isKept(position, count, shownFirst, shownLast) && infoForPosition(position) == null) {
				final ItemInfo ii = new ItemInfo();
				ii.position = position;
				ii.item = adapter.instantiateItem(this, position);
				items.add(ii);
			}
		}
		// New pages were appended at the end, so the list is sorted by position again.
		Collections.sort(items, COMPARATOR);
		final ItemInfo current = infoForPosition(currentItem);
		// The adapter learns the current page, or null if that page is not built.
		adapter.setPrimaryItem(this, currentItem, current != null ? current.item : null);
		adapter.finishUpdate(this);
		// onLayout then places each child by its position.
		requestLayout();
	}

	/**
	 * Example: current item 4 keeps pages 3, 4 and 5 plus any page on screen; positions outside 0
	 * to count - 1 are never kept.
	 */
	private boolean isKept(int position, int count, int shownFirst, int shownLast) {
		return position >= 0 && position < count &&
				(Math.abs(position - currentItem) <= 1 || (position >= shownFirst && position <= shownLast));
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : items) {
			if (ii.position == position) return ii;
		}
		return null;
	}

	/**
	 * Maps a child view back to its page through the adapter's isViewFromObject; onLayout uses it
	 * to position children.
	 */
	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) {
			if (adapter.isViewFromObject(child, ii.item)) return ii;
		}
		return null;
	}

	/**
	 * Follows the adapter's getItemPosition for each page: unchanged pages stay, moved pages take
	 * their new position, removed pages are destroyed and created again where needed.
	 */
	void dataSetChanged() {
		final int count = adapter.getCount();
		int newCurrentItem = currentItem;
		boolean updating = false;
		// POSITION_UNCHANGED pages stay. POSITION_NONE pages are destroyed, and an update opens
		// only when the first one is found. Any other value moves the page, and the current item
		// follows its own page when that page moves.
		for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
			final ItemInfo ii = it.next();
			final int newPosition = adapter.getItemPosition(ii.item);
			if (newPosition == PagerAdapter.POSITION_UNCHANGED) continue;
			if (newPosition == PagerAdapter.POSITION_NONE) {
				if (!updating) {
					adapter.startUpdate(this);
					updating = true;
				}
				it.remove();
				adapter.destroyItem(this, ii.position, ii.item);
			} else {
				if (ii.position == currentItem) newCurrentItem = newPosition;
				ii.position = newPosition;
			}
		}
		if (updating) adapter.finishUpdate(this);
		Collections.sort(items, COMPARATOR);
		// Clamped to the new count, then applied with always so that populate rebuilds missing
		// pages; with no pages left the pager resets to 0 and only lays out again.
		newCurrentItem = Math.max(0, Math.min(newCurrentItem, count - 1));
		if (count > 0) {
			setCurrentItemInternal(newCurrentItem, false, true, 0);
		} else {
			currentItem = 0;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pager takes the size its parent allows, and every visible child is measured to
		// exactly that size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A width change keeps the current page aligned and drops any settle: page 2 at a new
		// width of 800 scrolls to 1600.
		if (w != oldw) {
			scroller.abortAnimation();
			scrollTo(currentItem * w, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final ItemInfo ii = infoForChild(child);
			// Children without page info keep the position last stored in their layout params.
			if (ii != null) lp.position = ii.position;
			// Page i is laid out at i times the width, so the scroll x alone decides what shows.
			final int left = lp.position * width;
			child.layout(left, 0, left + width, height);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending runnables are dropped so that nothing scrolls or populates after the pager
		// leaves the window.
		removeCallbacks(populateRunnable);
		removeCallbacks(scrollStep);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (adapter == null) return false;
		final int x = getScrollX();
		// Example: 3 pages at width 1000 can scroll right while x is below 2000 and left while x
		// is above 0; direction 0 gives false.
		if (direction < 0) return x > 0;
		return direction > 0 && x < (adapter.getCount() - 1) * getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		// An ended gesture resets the drag state and leaves the events to the children.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			endDrag();
			return false;
		}
		trackVelocity(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			lastMotionX = initialMotionX = ev.getX();
			initialMotionY = ev.getY();
			// Each new gesture clears both drag flags.
			isUnableToDrag = false;
			isBeingDragged = false;
			if (scrollState == SCROLL_STATE_SETTLING &&
					Math.abs(scroller.getFinalX() - scroller.getCurrX()) > touchSlop) {
				// A touch catches a settling page.
				startDrag();
			}
		} else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged && !isUnableToDrag) {
			final float dx = Math.abs(ev.getX() - initialMotionX);
			final float dy = Math.abs(ev.getY() - initialMotionY);
			// A horizontal move beyond touchSlop that outweighs the vertical one starts a drag. A
			// vertical move beyond touchSlop first leaves the rest of the gesture to the children.
			if (dx > touchSlop && dx > dy) {
				lastMotionX = ev.getX();
				startDrag();
			} else if (dy > touchSlop) {
				isUnableToDrag = true;
			}
		}
		// Returning true takes the rest of the gesture away from the children.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without pages the pager declines touches.
		if (adapter == null || adapter.getCount() == 0) return false;
		trackVelocity(ev);
		final float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = initialMotionX = x;
			initialMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Applies the same slop test as onInterceptTouchEvent, measured from the last x.
			if (!isBeingDragged && Math.abs(x - lastMotionX) > touchSlop &&
					Math.abs(x - lastMotionX) > Math.abs(ev.getY() - initialMotionY)) {
				lastMotionX = x;
				startDrag();
			}
			if (isBeingDragged) performDrag(x);
			break;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				final int velocity = (int) velocityTracker.getXVelocity();
				final int width = Math.max(1, getWidth());
				// Example at width 1000 and scrollX 1300: page 1, offset 0.3. A fling, past
				// flingDistance and minimumVelocity, targets page 1 for a positive velocity
				// (finger moving right) and page 2 for a negative one. Otherwise the nearest page
				// wins: 1 here, and 2 at 1600.
				final int page = getScrollX() / width;
				final float offset = (float) (getScrollX() - page * width) / width;
				final int target;
				if (Math.abs(x - initialMotionX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
					target = velocity > 0 ? page : page + 1;
				} else {
					target = Math.round(page + offset);
				}
				// The release velocity is passed on to shorten the settle.
				setCurrentItemInternal(target, true, true, velocity);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag settles back on the current item.
			if (isBeingDragged) setCurrentItemInternal(currentItem, true, true, 0);
			endDrag();
			break;
		}
		// Every event is consumed while the adapter has pages.
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		// The tracker is obtained lazily and recycled by endDrag.
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	private void startDrag() {
		isBeingDragged = true;
		scroller.abortAnimation();
		removeCallbacks(populateRunnable);
		setScrollState(SCROLL_STATE_DRAGGING);
		// Stops ancestors from intercepting the rest of this gesture.
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void performDrag(float x) {
		// Moving the finger left raises the scroll; the result is clamped between the first and
		// the last page.
		final float delta = lastMotionX - x;
		final float maxX = Math.max(0, (adapter.getCount() - 1) * getWidth());
		final float scrollX = Math.max(0, Math.min(getScrollX() + delta, maxX));
		// The fractional part of the scroll is carried into lastMotionX so sub-pixel movement is
		// not lost: scrollX 110.6 scrolls to 110, and the next delta includes the remaining 0.6.
		lastMotionX = x + scrollX - (int) scrollX;
		scrollTo((int) scrollX, 0);
		pageScrolled((int) scrollX);
	}

	private void endDrag() {
		isBeingDragged = false;
		isUnableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Saves the current position together with the adapter's own state.
		final SavedState ss = new SavedState(super.onSaveInstanceState());
		ss.position = currentItem;
		if (adapter != null) ss.adapterState = adapter.saveState();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Without an adapter, the state waits in the restored fields until setAdapter applies it.
		if (adapter != null) {
			adapter.restoreState(ss.adapterState, ss.loader);
			setCurrentItemInternal(ss.position, false, true, 0);
		} else {
			restoredCurItem = ss.position;
			restoredAdapterState = ss.adapterState;
			restoredClassLoader = ss.loader;
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Every page fills the pager; onLayout writes position from the page info.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public boolean isDecor;
		int position;

		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

	public static class SavedState extends AbsSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

		int position;
		Parcelable adapterState;
		ClassLoader loader;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads the fields in the order writeToParcel writes them. It falls back to this class's
		 * loader when none is given and keeps the loader for the adapter's restoreState.
		 */
		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			if (loader == null) loader = getClass().getClassLoader();
			position = in.readInt();
			adapterState = in.readParcelable(loader);
			this.loader = loader;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
			out.writeParcelable(adapterState, flags);
		}
	}
}
