/*
 * Fast-scroll bar for a RecyclerView. A draggable thumb sits in a full-height track on the end
 * edge, and a label shows the section name of the item under the thumb while it is pressed. setUp
 * must be called before any scroll or touch, because both listeners use the RecyclerView and name
 * provider it stores. Dragging maps the thumb position to an item index and scrolls the list.
 * Other list scrolls map the scroll offset back to a thumb position, and thumbOffset is shared by
 * both directions.
 */
package com.brararen.deeme.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararen.deeme.R;

public class ScrollerView extends FrameLayout {

	private ImageView thumb;
	private TextView letterbox;
	private FrameLayout background;
	private Drawable thumbDrawable;
	private RecyclerView recyclerView;
	private SectionNameProvider nameProvider;
	private Drawable backgroundDrawable;
	private Drawable letterboxDrawable;
	private int letterboxBackgroundColorFilter;
	private int thumbOffset;
	private int letterboxTextColor;
	private int letterboxTextSize;

	/**
	 * Unlike the other constructors, this one does not call init.
	 */
	public ScrollerView(Context context) {
		super(context);
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public ScrollerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		setAttributes(context, attrs, defStyleAttr);
		letterbox = new TextView(context);
		// A null transformation removes any transformation a style could add, such as all-caps, so
		// section names show as given.
		letterbox.setTransformationMethod(null);
		thumb = new ImageView(context);
		background = new FrameLayout(context);
		thumb.setImageDrawable(thumbDrawable);
		letterbox.setGravity(Gravity.CENTER);
		if (letterboxDrawable != null) {
			// SRC_ATOP tints only the drawable's opaque pixels with the filter colour and keeps
			// its shape.
			letterboxDrawable.setColorFilter(letterboxBackgroundColorFilter, PorterDuff.Mode.SRC_ATOP);
		}
		letterbox.setBackgroundDrawable(letterboxDrawable);
		letterbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterboxTextSize);
		letterbox.setTextColor(letterboxTextColor);
		// The label starts invisible and fades in on touch down.
		letterbox.setAlpha(0.0f);
		background.setBackgroundDrawable(backgroundDrawable);
		// The track hugs the end edge at full height and the thumb spans the track width. The
		// label sits at top-start and is moved only by vertical translation.
		FrameLayout.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
		FrameLayout.LayoutParams thumbLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams letterboxLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		background.addView(thumb, thumbLayoutParams);
		addView(background, backgroundLayoutParams);
		addView(letterbox, letterboxLayoutParams);
		// Only the track takes touches.
		background.setOnTouchListener(touchListener);
	}

	// Indices into R.styleable.ScrollerView
	private void setAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		// Attributes not set in XML or the theme fall back to DefaultScrollerStyle.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollerView, defStyleAttr, R.style.DefaultScrollerStyle);
		thumbDrawable = typedArray.getDrawable(2);
		letterboxDrawable = typedArray.getDrawable(4);
		letterboxTextColor = typedArray.getColor(0, 0);
		backgroundDrawable = typedArray.getDrawable(3);
		letterboxTextSize= typedArray.getDimensionPixelSize(1, 0);
		letterboxBackgroundColorFilter = typedArray.getColor(5, 0);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the label width plus the track width, made EXACTLY so that the frame is
		// just wide enough for both side by side.
		letterbox.measure(widthMeasureSpec, heightMeasureSpec);
		background.measure(widthMeasureSpec, heightMeasureSpec);
		final int width = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(letterbox.getMeasuredWidth()) + View.MeasureSpec.getSize(background.getMeasuredWidth()), View.MeasureSpec.EXACTLY);
		super.onMeasure(width, heightMeasureSpec);
	}

	private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// isPressed is true during a drag. Skipping then keeps the scrolls that the drag
			// causes from moving the thumb again.
			if (!isPressed()) {
				computeScrollBarPosition();
				thumb.setTranslationY(thumbOffset);
			}
		}
	};

	private int getRecyclerViewScrollRange() {
		// Content height minus view height is the largest scroll offset. Example: offset 300 of
		// range 1200 in a 1000 px view with a 100 px thumb gives 0.25 × 900 = 225.
		return recyclerView.computeVerticalScrollRange() - recyclerView.getHeight();
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			boolean result;
			// getAction is compared unmasked, so a second finger's pointer events reach the
			// default branch and return false.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onMove(motionEvent);
					letterbox.animate().alpha(1.0f).setDuration(50).start();
					setPressed(true);
					result = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					letterbox.animate().alpha(0.0f).setDuration(200).start();
					setPressed(false);
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:
					onMove(motionEvent);
					result = true;
					break;
				default:
					result = false;
					break;
			}
			return result;
		}
	};

	private void computeScrollBarPosition() {
		final int recyclerViewScrollRange = getRecyclerViewScrollRange();
		final int recyclerViewScrollOffset = recyclerView.computeVerticalScrollOffset();
		final float progressWithinScrollRange = (float) recyclerViewScrollOffset / recyclerViewScrollRange;
		thumbOffset = (int) (progressWithinScrollRange * (getHeight() - thumb.getHeight()));
	}

	private int getScrollPositionFromMotionEvent(final MotionEvent motionEvent) {
		// Centres the thumb on the finger, clamped to 0 through height minus thumb height.
		// Example: height 1000, thumb 100; y 30 gives -20 and becomes 0, and y 990 gives 940 and
		// becomes 900.
		int offset = (int) (motionEvent.getY() - (thumb.getHeight() / 2f));
		if (offset < 0) {
			offset = 0;
		} else if (offset > (getHeight() - thumb.getHeight())) {
			offset = (getHeight() - thumb.getHeight());
		}
		return offset;
	}

	private void onMove(final MotionEvent motionEvent) {
		thumbOffset = getScrollPositionFromMotionEvent(motionEvent);
		// Puts the label's bottom at the thumb's centre, never above the top.
		letterbox.setTranslationY(Math.max(0, thumbOffset + (thumb.getHeight() / 2) - letterbox.getHeight()));
		// Linear map from thumb travel to item index, multiplied before dividing to keep
		// precision. Example: 200 items, 900 px travel, offset 450 gives 100. At full travel the
		// result is clamped to the last item.
		final int position = Math.max(0, Math.min(recyclerView.getAdapter().getItemCount() - 1, recyclerView.getAdapter().getItemCount() * thumbOffset / (getHeight() - thumb.getHeight())));
		recyclerView.scrollToPosition(position);
		// Skips the label when there is no item at the index, as with an empty adapter.
		if (position < recyclerView.getAdapter().getItemCount() && position >= 0) {
			letterbox.setText(nameProvider.getSectionNameForItem(position));
		}
		thumb.setTranslationY(thumbOffset);
	}

	/**
	 * Each call adds another scroll listener to the given RecyclerView.
	 */
	public void setUp(RecyclerView recyclerView, SectionNameProvider nameProvider) {
		this.recyclerView = recyclerView;
		this.nameProvider = nameProvider;
		this.recyclerView.addOnScrollListener(onScrollListener);
	}

	/**
	 * Supplies the label text for an adapter position.
	 */
	public interface SectionNameProvider {
		CharSequence getSectionNameForItem(final int position);
	}

}
