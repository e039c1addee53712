/*
 * Shows hadith text as pages in a view that animates a curling page corner between a front page
 * and the page beneath it. Touch events move the mMovement vector; DoPageCurl turns it into the
 * fold points A, D, E and F, which onDraw uses to clip the back page and fill the curled flap.
 * When the finger lifts, a Handler calls FlipAnimationStep again and again until the fold reaches
 * a page edge, and a forward flip then loads the next page. Page text comes from DBHelper by
 * position in HadithsIdList, is split by trimText into screen-sized chunks, and set_page renders
 * one chunk to a bitmap through an off-screen TextView. Together, mIndex and mSubIndex mark the
 * hadith and the chunk shown. Touch stays blocked from the first automatic step until the frame
 * drawn after the flip completes.
 */
package com.MilaLix.Albukhari.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.MilaLix.Albukhari.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PageCurlView extends View {

	/**
	 * Selects the fold geometry: simple mode uses only the horizontal pull (doSimpleCurl), and
	 * dynamic mode uses both axes (doDynamicCurl).
	 */
	public final static int CURLMODE_SIMPLE = 0;
	public final static int CURLMODE_DYNAMIC = 1;
	/**
	 * Padding in dp on every side of the rendering and measuring TextViews, scaled by display
	 * density; 25dp at density 2 gives 50px.
	 */
	int paddingDp = 25;

	private int mCurrentLeft;
	private int mCurrentTop;

	private boolean bEnableDebugMode = false;

	private WeakReference<Context> mContext;

	private ArrayList<Bitmap> mPages;

	/**
	 * bBlockTouchInput is set on every animation step. bEnableInputAfterDraw lets onDraw clear the
	 * block only once the frame after a completed flip has been drawn.
	 */
	private boolean bBlockTouchInput = false;
	private boolean bEnableInputAfterDraw = false;

	/**
	 * Position in HadithsIdList of the front hadith, not a hadith id. It is also the number drawn
	 * as the page number.
	 */
	private int mIndex = 0;
	private ArrayList<String> mPagesString = new ArrayList<String>();

	/**
	 * Chunks of the front hadith and of the hadith rendered behind it. Each list is rebuilt by
	 * trim whenever set_page receives a whole hadith.
	 */
	private ArrayList<String> subContentForegroundArrayList = new ArrayList<String>();
	private ArrayList<String> subContentBackgroundArrayList = new ArrayList<String>();

	/**
	 * Chunk counts, set only when a trimText recursion reaches the end of its text; nextSubView
	 * compares sub-indices against them.
	 */
	private int SubIndexForegroundCount;
	private int SubIndexBackgroundCount;

	private boolean isRightToLeft;

	private int mTextColor = Color.BLACK;
	private int mPageColor = Color.WHITE;
	private int mCanvasColor = Color.WHITE;
	private int mbackPageColor = Color.WHITE;

	private float text_size;
	private Paint mTextPaint;
	private TextPaint mTextPaintShadow;

	private Bitmap mForeground;
	private Bitmap mBackground;
	private Paint mCurlEdgePaint;

	/**
	 * mOrigin is the centre of the circle that CapMovement keeps mMovement inside. mMovement is
	 * how far the corner is pulled in from the bottom-right. mFlipRadius stays 0 until the first
	 * draw sets it to the width.
	 */
	private Vector2D mOrigin;
	private Vector2D mMovement;
	private Vector2D mFinger;
	private float mFlipRadius;

	/**
	 * Holds the previous finger position rather than a movement, so each ACTION_MOVE can take the
	 * delta since the last event.
	 */
	private Vector2D mOldMovement;

	private FlipAnimationHandler mAnimationHandler;
	private boolean bFlipping;
	/**
	 * True when releasing should finish the flip to the next page; false makes the animation roll
	 * the corner back.
	 */
	private boolean bFlipRight;

	/**
	 * Makes onFirstDrawEvent run once, at the first draw, when the view size is known.
	 */
	private boolean bViewDrawn;

	/**
	 * Fold points in unmirrored coordinates: A on the bottom edge, B bottom-right, C top-right, D
	 * where the fold meets the right or top edge, F the tip of the curled corner. mOldF is the
	 * last F seen while A was pinned at x=0.
	 */
	private Vector2D mA, mB, mC, mD, mE, mF, mOldF;

	/**
	 * mCurlSpeed is pixels per animation step, mUpdateRate milliseconds between steps, and
	 * mInitialEdgeOffset the starting pull of the corner.
	 */
	private int mCurlSpeed;
	private int mUpdateRate;
	private int mInitialEdgeOffset;
	private int mCurlMode;
	private TextView tv;
	/**
	 * Recorded on ACTION_DOWN so that ACTION_UP can derive the flip speed from distance and
	 * elapsed time.
	 */
	private long startTime;
	private float initial_x;
	private float initial_y;
	private int speed;

	private PageCurlView CurrentView;
	/**
	 * HadithsIdList is passed with an index to DBHelper. HadithsIdCount caches its size as the
	 * wrap-around bound for navigation.
	 */
	private ArrayList<Integer> HadithsIdList;
	private int HadithsIdCount;
	/**
	 * Chunk index within the front hadith. -99 marks "last chunk", which set_page turns into the
	 * real index once the hadith is split.
	 */
	private int mSubIndex = 0;

	public boolean isRightToLeft() {
		return isRightToLeft;
	}

	public void setRightToLeft(boolean isRightToLeft) {
		this.isRightToLeft = isRightToLeft;
	}

	/**
	 * Only bitmaps rendered later by set_page pick up the new text and page colours; the canvas
	 * fill and the flap paint change on the next draw. The flap's shadow takes the text colour so
	 * it contrasts with the page.
	 */
	public void setTheme(boolean nightMode) {
		if (nightMode) {
			mTextColor = Color.WHITE;
			mPageColor = Color.BLACK;
			mCanvasColor = Color.BLACK;
			mbackPageColor = Color.BLACK;
		} else {
			mTextColor = Color.BLACK;
			mPageColor = Color.WHITE;
			mCanvasColor = Color.WHITE;
			mbackPageColor = Color.WHITE;
		}

		mCurlEdgePaint.setColor(mbackPageColor);
		mCurlEdgePaint.setShadowLayer(10.f, -10.f, 10.f, mTextColor);
	}

	/**
	 * getWidth is 0 during construction, so ResetClipEdge here puts B, C and the origin at x=0
	 * until onFirstDrawEvent resets them with the real size.
	 */
	public PageCurlView(Context context) {
		super(context);
		init(context);
		ResetClipEdge();
	}

	public PageCurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		// Each XML attribute falls back to the default init just set. Unlike the setters, these
		// values are not range-checked.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageCurlView);

		bEnableDebugMode = a.getBoolean(R.styleable.PageCurlView_enableDebugMode, bEnableDebugMode);
		mCurlSpeed = a.getInt(R.styleable.PageCurlView_curlSpeed, mCurlSpeed);
		mUpdateRate = a.getInt(R.styleable.PageCurlView_updateRate, mUpdateRate);
		mInitialEdgeOffset = a.getInt(R.styleable.PageCurlView_initialEdgeOffset, mInitialEdgeOffset);
		mCurlMode = a.getInt(R.styleable.PageCurlView_curlMode, mCurlMode);

		a.recycle();
		ResetClipEdge();
	}

	/**
	 * Both text paints take text_size as it is when init runs; a later setText_size does not
	 * update them.
	 */
	private final void init(Context context) {

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(text_size);
		mTextPaint.setColor(Color.BLACK);

		mTextPaintShadow = new TextPaint();
		mTextPaintShadow.setAntiAlias(true);
		mTextPaintShadow.setTextSize(text_size);
		mTextPaintShadow.setColor(Color.TRANSPARENT);

		mContext = new WeakReference<Context>(context);

		setPadding(3, 3, 3, 3);

		setFocusable(true);
		setFocusableInTouchMode(true);

		mMovement = new Vector2D(0.0f, 0.0f);
		mFinger = new Vector2D(0.0f, 0.0f);
		mOldMovement = new Vector2D(0.0f, 0.0f);

		mAnimationHandler = new FlipAnimationHandler();

		mCurlEdgePaint = new Paint();
		mCurlEdgePaint.setColor(mCanvasColor);
		mCurlEdgePaint.setAntiAlias(true);
		mCurlEdgePaint.setStyle(Paint.Style.FILL);
		mCurlEdgePaint.setShadowLayer(10, -5, 5, mTextColor);

		mCurlSpeed = 30;

		mUpdateRate = 33;

		mInitialEdgeOffset = 10;

		mCurlMode = CURLMODE_DYNAMIC;

		mPages = new ArrayList<Bitmap>();
	}

	/**
	 * Returns the fold to its initial pull. B, C and the origin depend on the current size, so
	 * this must run again after layout, which onFirstDrawEvent does.
	 */
	public void ResetClipEdge() {
		mMovement.x = mInitialEdgeOffset;
		mMovement.y = mInitialEdgeOffset;
		mOldMovement.x = 0;
		mOldMovement.y = 0;
		mA = new Vector2D(mInitialEdgeOffset, 0);
		mB = new Vector2D(getWidth(), getHeight());
		mC = new Vector2D(getWidth(), 0);
		mD = new Vector2D(0, 0);
		mE = new Vector2D(0, 0);
		mF = new Vector2D(0, 0);
		mOldF = new Vector2D(0, 0);
		mOrigin = new Vector2D(getWidth(), 0);
	}

	private Context GetContext() {
		return mContext.get();
	}

	public boolean IsCurlModeDynamic() {
		return mCurlMode == CURLMODE_DYNAMIC;
	}

	/**
	 * Takes the magnitude and enforces a floor of 30: -10 becomes 10 and then 30, while 50 stays
	 * 50.
	 */
	public void SetCurlSpeed(int curlSpeed) {
		curlSpeed = Math.abs(curlSpeed);
		if (curlSpeed < 30)
			curlSpeed = 30;
		mCurlSpeed = curlSpeed;
	}

	public int GetCurlSpeed() {
		return mCurlSpeed;
	}

	public void SetUpdateRate(int updateRate) {
		if (updateRate < 1)
			throw new IllegalArgumentException("updateRate must be greated than 0");

		mUpdateRate = updateRate;
	}

	public int GetUpdateRate() {
		return mUpdateRate;
	}

	/**
	 * A new offset takes effect at the next ResetClipEdge or ACTION_DOWN.
	 */
	public void SetInitialEdgeOffset(int initialEdgeOffset) {
		if (initialEdgeOffset < 0)
			throw new IllegalArgumentException("initialEdgeOffset can not negative");

		mInitialEdgeOffset = initialEdgeOffset;
	}

	public int GetInitialEdgeOffset() {
		return mInitialEdgeOffset;
	}

	public void SetCurlMode(int curlMode) {
		if (curlMode != CURLMODE_SIMPLE && curlMode != CURLMODE_DYNAMIC)
			throw new IllegalArgumentException("Invalid curlMode");
		mCurlMode = curlMode;
	}

	public int GetCurlMode() {
		return mCurlMode;
	}

	public void SetEnableDebugMode(boolean enableDebug) {
		bEnableDebugMode = enableDebug;
	}

	public boolean IsDebugModeEnabled() {
		return bEnableDebugMode;
	}

	/**
	 * Takes whatever size each spec offers and ignores its mode, so an UNSPECIFIED spec can
	 * measure the view as 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int desiredWidth = measureWidth(widthMeasureSpec);
		int desiredHeight = measureHeight(heightMeasureSpec);

		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	private int measureWidth(int measureSpec) {
		return View.MeasureSpec.getSize(measureSpec);
	}

	private int measureHeight(int measureSpec) {
		return View.MeasureSpec.getSize(measureSpec);
	}

	/**
	 * Always returns true so the rest of the gesture keeps arriving. While input is blocked,
	 * events are consumed and ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bBlockTouchInput) {
			mFinger.x = event.getX();
			mFinger.y = event.getY();

			int width = getWidth();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				startTime = System.nanoTime();
				mOldMovement.x = mFinger.x;
				mOldMovement.y = mFinger.y;
				initial_x = mOldMovement.x;
				initial_y = mOldMovement.y;

				// width >> 1 is half the width. A press on the trailing half (right in
				// left-to-right, left in right-to-left) starts a forward flip from the small
				// offset. Any other press loads the previous page at once and starts the corner
				// fully curled (2×width in dynamic mode, width in simple mode), so dragging
				// uncurls it.
				if ((isRightToLeft && mOldMovement.x < width >> 1) || (!isRightToLeft && mOldMovement.x > width >> 1)) {
					mMovement.x = mInitialEdgeOffset;
					mMovement.y = mInitialEdgeOffset;
					bFlipRight = true;
				} else {

					bFlipRight = false;

					previousView();
					mMovement.x = (IsCurlModeDynamic() ? (width << 1) : width);
					mMovement.y = mInitialEdgeOffset;
				}
				break;

			case MotionEvent.ACTION_MOVE:

				// The pull grows as the finger moves toward the spine, mirrored for right-to-left.
				// In left-to-right, a finger moving from x=700 to x=650 adds 50 to mMovement.x.
				if (isRightToLeft) {
					mMovement.x += mFinger.x - mOldMovement.x;
				} else {
					mMovement.x -= mFinger.x - mOldMovement.x;
				}
				mMovement.y -= mFinger.y - mOldMovement.y;

				// Projects the pull back onto the flip-radius circle along its own direction, so
				// the corner cannot leave the page's hinge.
				mMovement = CapMovement(mMovement, true);

				// Keeping y at least 1 keeps deltaY in doDynamicCurl at 0.9 or more, so the fold
				// angle and the division by its sine stay nonzero.
				if (mMovement.y <= 1) {
					mMovement.y = 1;
				}

				// The direction of the last move alone decides whether releasing completes the
				// flip or rolls it back.
				if ((isRightToLeft && mFinger.x > mOldMovement.x) || (!isRightToLeft && mFinger.x < mOldMovement.x)) {
					bFlipRight = true;
				} else {
					bFlipRight = false;
				}

				mOldMovement.x = mFinger.x;
				mOldMovement.y = mFinger.y;

				DoPageCurl();
				invalidate();
				break;

			// Finger lifted. Start automatic flipping
			case MotionEvent.ACTION_UP:
				// Squared travel divided by elapsed nanoseconds, times 100000. Moving 300px in
				// 0.2s gives 90000 / 2e8 × 1e5 = 45; because the distance is squared, twice the
				// travel gives four times the speed. SetCurlSpeed then enforces the floor of 30.
				long estimatedTime = System.nanoTime() - startTime;
				speed = (int) ((((initial_x - event.getX()) * (initial_x - event.getX())) + ((initial_y - event.getY()) * (initial_y - event.getY()))) / estimatedTime * 100000);
				SetCurlSpeed(speed);

				bFlipping = true;
				// The first step runs now; the handler schedules the following steps.
				FlipAnimationStep();

				break;
			}
		}
		return true;
	}

	/**
	 * A point inside the radius is returned unchanged. With bMaintainMoveDir a new point on the
	 * circle along the origin-to-point ray is returned; otherwise the passed point is changed in
	 * place, x clamped to origin ± radius and y set to sqrt(r² − dx²). With r=800, origin (800,0)
	 * and point (300,700), the distance is 860, dx=500 and y becomes about 624.5.
	 */
	private Vector2D CapMovement(Vector2D point, boolean bMaintainMoveDir) {
		if (point.distance(mOrigin) > mFlipRadius) {
			if (bMaintainMoveDir) {
				point = mOrigin.sum((point.sub(mOrigin).normalize().mult(mFlipRadius)));
			} else {
				if (point.x > mOrigin.x + mFlipRadius) {
					point.x = (mOrigin.x + mFlipRadius);
				} else if (point.x < mOrigin.x - mFlipRadius) {
					point.x = (mOrigin.x - mFlipRadius);
				}
				point.y = (float) (Math.sin(Math.acos(Math.abs(point.x - mOrigin.x) / mFlipRadius)) * mFlipRadius);
			}
		}
		return point;
	}

	/**
	 * Each step moves the pull by mCurlSpeed (negative when rolling back), bends it onto the arc
	 * and recomputes the fold. It repeats every mUpdateRate ms until A comes within one pixel of
	 * either side edge.
	 */
	public void FlipAnimationStep() {
		if (!bFlipping)
			return;

		int width = getWidth();

		// Blocks input for the whole animation; onDraw releases it after completion.
		bBlockTouchInput = true;

		float curlSpeed = mCurlSpeed;

		if (!bFlipRight)
			curlSpeed *= -1;

		mMovement.x += curlSpeed;

		mMovement = CapMovement(mMovement, false);

		DoPageCurl();

		if (mA.x < 1 || mA.x > width - 1) {
			// Flip completed
			bFlipping = false;

			// Only a forward completion loads the next page; a rollback keeps the indices as they
			// are.
			if (bFlipRight)
				nextView();

			ResetClipEdge();

			DoPageCurl();

			// Unblocking waits for onDraw so that the reset frame is on screen before new touches
			// are handled.
			bEnableInputAfterDraw = true;
		} else {
			mAnimationHandler.sleep(mUpdateRate);
		}

		invalidate();
	}

	/**
	 * Only the curl mode picks the geometry; both values of bFlipping lead to the same choice.
	 */
	private void DoPageCurl() {
		if (bFlipping) {
			if (IsCurlModeDynamic())
				doDynamicCurl();
			else
				doSimpleCurl();
		} else {
			if (IsCurlModeDynamic())
				doDynamicCurl();
			else
				doSimpleCurl();
		}
	}

	/**
	 * Uses only mMovement.x. F is the bottom-right corner reflected across the fold line A–D. With
	 * width 800, height 1000 and pull 200: A.x=600, D=(800, 666.7), the half angle is
	 * atan(333.3/200) ≈ 59°, and F ≈ (506, 824), 200px from A as the reflection requires.
	 */
	private void doSimpleCurl() {
		int width = getWidth();
		int height = getHeight();

		mA.x = width - mMovement.x;
		mA.y = height;

		mD.x = 0;
		mD.y = 0;

		// While A is right of the middle the fold meets the right edge; otherwise it meets the top
		// edge at twice A.x.
		if (mA.x > width / 2) {
			mD.x = width;
			mD.y = height - (width - mA.x) * height / mA.x;
		} else {
			mD.x = 2 * mA.x;
			mD.y = 0;
		}

		double halfAngle = Math.atan((height - mD.y) / (mD.x + mMovement.x - width));
		double sinAngle = Math.sin(2 * halfAngle);
		double cosAngle = Math.cos(2 * halfAngle);

		mF.x = (float) (width - mMovement.x + mMovement.x * cosAngle);
		mF.y = (float) (height - mMovement.x * sinAngle);

		if (mA.x > width / 2) {
			mE.x = mD.x;
			mE.y = mD.y;
		} else {
			mE.x = (float) (mD.x + cosAngle * (width - mD.x));
			mE.y = (float) (-sinAngle * (width - mD.x));
		}
	}

	/**
	 * F is the dragged corner, nudged by 0.1 so that neither delta is zero. The fold is the
	 * perpendicular bisector of B–F: A lies BF/cos left of B and D lies BF/sin above B. With width
	 * 800, height 1000 and pull (200,100): BF ≈ 111.7, A.x ≈ 675.1 and D.y ≈ 750.1, and A is 124.9
	 * from both B and F.
	 */
	private void doDynamicCurl() {
		int width = getWidth();
		int height = getHeight();

		mF.x = width - mMovement.x + 0.1f;
		mF.y = height - mMovement.y + 0.1f;
		// While A is pinned to the spine, F may move no further right or higher than the F
		// recorded when it was pinned, so the page stays attached at the left edge.
		if (mA.x == 0) {
			mF.x = Math.min(mF.x, mOldF.x);
			mF.y = Math.max(mF.y, mOldF.y);
		}

		float deltaX = width - mF.x;
		float deltaY = height - mF.y;
		float BF = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY) / 2);
		float tangAngle = deltaY / deltaX;
		double halfAngle = Math.atan(tangAngle);
		double cosAngle = Math.cos(halfAngle);
		double sinAngle = Math.sin(halfAngle);

		mA.x = (float) (width - BF / cosAngle);
		mA.y = height;
		mD.x = width;
		mD.y = (float) (height - BF / sinAngle);

		// Clamps A to the left edge; the pinned state is then recorded in mOldF.
		mA.x = Math.max(0, mA.x);

		if (mA.x == 0) {
			mOldF.x = mF.x;
			mOldF.y = mF.y;
		}

		mE.x = mD.x;
		mE.y = mD.y;

		// If the fold meets the right edge above the page top, E moves onto the top edge at y=0
		// and D.x is shifted along the fold's slope.
		if (mD.y < 0) {
			mD.x = width + tangAngle * mD.y;
			mE.y = 0;
			mE.x = width + (float) (Math.tan(2 * halfAngle) * mD.y);
		}
	}

	private void nextView() {
		nextSubView();
	}

	/**
	 * Moves to the next chunk, or to chunk 0 of the next hadith after the last chunk, wrapping to
	 * hadith 0 past the end. With 3 chunks and mSubIndex 2, the front becomes chunk 0 of mIndex+1.
	 * The back is the chunk after the new front, judged against the last background chunk count.
	 */
	private void nextSubView() {
		int SubIndexForeground = mSubIndex;
		int SubIndexBackground = 0;
		int IndexForeground = mIndex;
		int IndexBackground = 0;

		// ForegroundIndex
		if (mSubIndex + 1 >= SubIndexForegroundCount) {

			SubIndexForeground = 0;
			IndexForeground = mIndex + 1;

		} else {
			SubIndexForeground = mSubIndex + 1;
			IndexForeground = mIndex;
		}
		if (IndexForeground >= HadithsIdCount)
			IndexForeground = 0;

		// BackgroundIndex
		if (SubIndexForeground + 1 >= SubIndexBackgroundCount) {

			SubIndexBackground = 0;
			if (IndexForeground + 1 >= HadithsIdCount) {
				IndexBackground = 0;
			} else {
				IndexBackground = IndexForeground + 1;
			}
		} else {

			SubIndexBackground = SubIndexForeground + 1;
			IndexBackground = IndexForeground;
		}
		mSubIndex = SubIndexForeground;
		mIndex = IndexForeground;

		setSubViews(IndexForeground, SubIndexForeground, IndexBackground, SubIndexBackground);
	}

	private void previousView() {
		previousSubView();
	}

	/**
	 * Moves back one chunk, or to the previous hadith's last chunk (-99) from chunk 0, wrapping to
	 * the last hadith from index 0. The back becomes the page that was in front: its chunk index,
	 * or -99 when that was the last chunk of the front list.
	 */
	private void previousSubView() {

		int SubIndexForeground = mSubIndex;
		int SubIndexBackground = 0;
		int IndexForeground = mIndex;
		int IndexBackground = 0;

		// ForegroundIndex
		if (mSubIndex - 1 < 0) {
			SubIndexForeground = -99;
			IndexForeground = mIndex - 1;

		} else {
			SubIndexForeground = mSubIndex - 1;
			IndexForeground = mIndex;
		}
		if (IndexForeground < 0) {
			IndexForeground = HadithsIdCount - 1;
			SubIndexForeground = -99;
		}

		int tempForegroundIndex = mSubIndex;
		int tempForegroundGlobalIndex = mIndex;
		// BackgroundIndex
		mSubIndex = SubIndexForeground;
		if (tempForegroundIndex == subContentForegroundArrayList.size() - 1) {
			SubIndexBackground = -99;
		} else {

			SubIndexBackground = tempForegroundIndex;
		}
		IndexBackground = tempForegroundGlobalIndex;
		mIndex = IndexForeground;

		setSubViews(IndexForeground, SubIndexForeground, IndexBackground, SubIndexBackground);
	}

	/**
	 * A sub-index above 0 reuses an already split chunk. 0 or -99 re-reads the hadith from
	 * DBHelper and re-splits it, and -99 selects the last chunk. toLast is read from mSubIndex
	 * before set_page rewrites it.
	 */
	private void setSubViews(int indexForeground, int subIndexForeground, int indexBackground, int subIndexBackground) {

		// Chunks already split are rendered before the re-split below replaces the lists they come
		// from.
		if (subIndexForeground > 0)
			mForeground = set_page(subContentForegroundArrayList.get(subIndexForeground), false, true, false);
		if (subIndexBackground > 0)
			mBackground = set_page(subContentBackgroundArrayList.get(subIndexBackground), false, false, false);
		boolean toLast = mSubIndex == -99;
		if (subIndexForeground <= 0)
			mForeground = set_page(
					DBHelper.getInstance(getContext()).getHadithTextforPageCurlView(HadithsIdList, indexForeground), true, true, toLast);
		// The background's last-chunk marker comes from the argument, not from mSubIndex.
		boolean toLast2 = subIndexBackground == -99;
		if (subIndexBackground <= 0)
			mBackground = set_page(
					DBHelper.getInstance(getContext()).getHadithTextforPageCurlView(HadithsIdList, indexBackground), true, false, toLast2);
	}

	/**
	 * The first draw fixes the geometry. Until mPages holds two bitmaps, the first front and back
	 * pages are built here; after that setSubViews supplies them. The full front is drawn first,
	 * then the back clipped to B–C–D–A, then the flap on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		mCurrentLeft = this.getLeft();
		mCurrentTop = this.getTop();

		if (!bViewDrawn) {
			bViewDrawn = true;
			onFirstDrawEvent(canvas);
		}
		canvas.drawColor(mCanvasColor);
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.bottom = this.getHeight();
		rect.right = this.getWidth();

		Paint paint = new Paint();

		if (mPages.size() < 2) {

			if (HadithsIdCount < 1) {
				mPagesString.add("curl View content here");
			}

			// Show the First Hadiths
			int mIndexNext = mIndex + 1;
			// Wraps the next hadith to index 0 after the last one.
			if (mIndex >= HadithsIdCount - 1) {
				mIndexNext = 0;
			}
			// Splits the current hadith into both chunk lists; the next line then renders its
			// first chunk as the front again.
			setSubViews(mIndex, 0, mIndex, 0);
			mForeground = set_page(DBHelper.getInstance(getContext()).getHadithTextforPageCurlView(HadithsIdList, mIndex), true, true, false);

			// the back page is the second part of the current hadith,
			// or the next hadith if the current one fits on one page
			if (subContentForegroundArrayList.size() >= 2) {
				mBackground = set_page(subContentForegroundArrayList.get(1), false, true, false);
			} else {
				mBackground = set_page(DBHelper.getInstance(getContext()).getHadithTextforPageCurlView(HadithsIdList, mIndexNext), true, false, false);
			}

			mPages.add(mForeground);
			mPages.add(mBackground);

		}

		drawForeground(canvas, rect, paint);
		drawBackground(canvas, rect, paint);
		drawCurlEdge(canvas);

		if (bEnableDebugMode)
			drawDebug(canvas);

		if (bEnableInputAfterDraw) {
			bBlockTouchInput = false;
			bEnableInputAfterDraw = false;
		}
	}

	/**
	 * The width is known now. A radius equal to the width lets the corner sweep a full page width
	 * around the top-right origin.
	 */
	protected void onFirstDrawEvent(Canvas canvas) {
		mFlipRadius = getWidth();
		ResetClipEdge();
		DoPageCurl();
	}

	private void drawForeground(Canvas canvas, Rect rect, Paint paint) {
		canvas.drawBitmap(mForeground, null, rect, paint);
		drawPageNum(canvas, mIndex);
	}

	/**
	 * Right-to-left mirrors each x as width − x; with width 800, A.x=600 becomes 200.
	 */
	private Path createBackgroundPath() {
		/*
		 * BG is always opposite to the movement point F
		 */
		Path p = new Path();
		// left to right

		float xMul = 1.0f;
		float translate = 0.0f;
		if (isRightToLeft) {
			// right to left
			xMul = -1.0f;
			translate = getWidth();
		}
		p.moveTo(translate + mA.x * xMul, mA.y);
		p.lineTo(translate + mB.x * xMul, mB.y);
		p.lineTo(translate + mC.x * xMul, mC.y);
		p.lineTo(translate + mD.x * xMul, mD.y);
		p.lineTo(translate + mA.x * xMul, mA.y);
		return p;
	}

	/**
	 * save and restore keep the clip from limiting the flap drawn afterwards.
	 */
	private void drawBackground(Canvas canvas, Rect rect, Paint paint) {
		Path BGClip = createBackgroundPath();
		canvas.save();
		canvas.clipPath(BGClip);
		canvas.drawColor(mCanvasColor);
		canvas.drawBitmap(mBackground, null, rect, paint);
		drawPageNum(canvas, mIndex);
		canvas.restore();
	}

	/**
	 * The flap A–D–E–F is filled with the back-page colour and the shadow set in init or setTheme.
	 */
	private Path createCurlEdgePath() {
		Path p = new Path();
		// left to right
		float xMul = 1.0f;
		float translate = 0.0f;
		if (isRightToLeft) {
			// right to left
			xMul = -1.0f;
			translate = getWidth();
		}
		p.moveTo(translate + mA.x * xMul, mA.y);
		p.lineTo(translate + mD.x * xMul, mD.y);
		p.lineTo(translate + mE.x * xMul, mE.y);
		p.lineTo(translate + mF.x * xMul, mF.y);
		p.lineTo(translate + mA.x * xMul, mA.y);
		return p;
	}

	private void drawCurlEdge(Canvas canvas) {
		Path EdgePath = createCurlEdgePath();
		canvas.drawPath(EdgePath, mCurlEdgePaint);
	}

	/**
	 * Centres the number with its baseline one text-size plus 5px above the bottom.
	 */
	private void drawPageNum(Canvas c, int pageNum) {
		mTextPaint.setColor(mTextColor);
		drawCentered(c, "- " + pageNum + " -", c.getHeight() - mTextPaint.getTextSize() - 5.f, mTextPaint, mTextPaintShadow);
	}

	/**
	 * Draws the shadow paint at four one-pixel offsets and the text on top. The shadow paint is
	 * transparent from init, so no halo shows unless its colour is changed.
	 */
	public static void drawTextShadowed(Canvas c, String text, float x, float y, Paint textPaint, Paint shadowPaint) {
		c.drawText(text, x - 1, y, shadowPaint);
		c.drawText(text, x, y + 1, shadowPaint);
		c.drawText(text, x + 1, y, shadowPaint);
		c.drawText(text, x, y - 1, shadowPaint);
		c.drawText(text, x, y, textPaint);
	}

	public static void drawCentered(Canvas c, String text, float y, Paint p, Paint shadow) {

		float textWidth = p.measureText(text);

		float canvasWidth = c.getWidth();

		// center horizontally
		float x = (canvasWidth - textWidth) / 2;

		// paint text with shadow
		drawTextShadowed(c, text, x, y, p, shadow);
	}

	/**
	 * The circle has a radius equal to the width, matching the flip radius after the first draw.
	 * Each labelled point is listed 15px below the previous one.
	 */
	private void drawDebug(Canvas c) {
		Paint debugPaint = new Paint();
		debugPaint.setStrokeWidth(5);
		debugPaint.setStyle(Paint.Style.STROKE);

		debugPaint.setColor(Color.BLACK);
		c.drawCircle(mOrigin.x, mOrigin.y, this.getWidth(), debugPaint);

		debugPaint.setStrokeWidth(3);
		debugPaint.setColor(Color.RED);
		c.drawCircle(mOrigin.x, mOrigin.y, this.getWidth(), debugPaint);

		debugPaint.setStrokeWidth(5);
		debugPaint.setColor(Color.BLACK);
		c.drawLine(mOrigin.x, mOrigin.y, mMovement.x, mMovement.y, debugPaint);
		debugPaint.setStrokeWidth(3);
		debugPaint.setColor(Color.RED);
		c.drawLine(mOrigin.x, mOrigin.y, mMovement.x, mMovement.y, debugPaint);

		float pointY = 20.0f;
		float textX = 10;
		pointY = debugDrawPoint(c, "A", mA, Color.RED, textX, pointY);
		pointY = debugDrawPoint(c, "B", mB, Color.GREEN, textX, pointY);
		pointY = debugDrawPoint(c, "C", mC, Color.BLUE, textX, pointY);
		pointY = debugDrawPoint(c, "D", mD, Color.CYAN, textX, pointY);
		pointY = debugDrawPoint(c, "E", mE, Color.RED, textX, pointY);
		pointY = debugDrawPoint(c, "F", mF, Color.LTGRAY, textX, pointY);
		pointY = debugDrawPoint(c, "Mov", mMovement, Color.DKGRAY, textX, pointY);
		pointY = debugDrawPoint(c, "Origin", mOrigin, Color.MAGENTA, textX, pointY);
		pointY = debugDrawPoint(c, "Finger", mFinger, Color.GREEN, textX, pointY);
	}

	private float debugDrawPoint(Canvas c, String name, Vector2D point, int color, float textX, float pointY) {
		return debugDrawPoint(c, name + " " + point.toString(), point.x, point.y, color, textX, pointY);
	}

	private float debugDrawPoint(Canvas c, String name, float x, float y, int color, float textX, float pointY) {
		mTextPaint.setColor(color);
		drawTextShadowed(c, name, textX, pointY, mTextPaint, mTextPaintShadow);
		Paint debugPaint = new Paint();
		debugPaint.setStrokeWidth(5);
		debugPaint.setColor(color);
		c.drawPoint(x, y, debugPaint);
		return pointY + 15;
	}

	/**
	 * With bflipNextText, text is a whole hadith: trim splits it into the front or back list and
	 * its first or last chunk is used, and a last front chunk also sets mSubIndex. The text is
	 * then laid out at the view's exact size and the TextView's drawing cache is returned.
	 */
	private Bitmap set_page(String text, boolean bflipNextText, boolean first, boolean LastSubView) {
		tv = new TextView(getContext());

		// trim the text to make it fits with the pageCurlView
		if (bflipNextText) {

			trim(text, first);
			if (first) {
				if (LastSubView) {
					mSubIndex = subContentForegroundArrayList.size() - 1;
					text = subContentForegroundArrayList.get(mSubIndex);
				} else {
					text = subContentForegroundArrayList.get(0);
				}
			} else {
				if (LastSubView) {
					text = subContentBackgroundArrayList.get(subContentBackgroundArrayList.size() - 1);
				} else {
					text = subContentBackgroundArrayList.get(0);
				}
			}
		}

		Typeface arabbold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");

		// 2.3 Support
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			arabbold = Typeface.createFromAsset(getContext().getAssets(), "fonts/amiri-bold.ttf");
			tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/amiri-regular.ttf"));
			tv.setGravity(Gravity.RIGHT);
		}

		text = ArabicUtilities.reshape(text);
		SpannableStringBuilder s = new SpannableStringBuilder(text);

		// Make the numbering be red colored and BOLD
		if (bflipNextText) {
			CharacterStyle cs = new ForegroundColorSpan(Color.rgb(255, 0, 0));
			// The red bold span runs from the start to the second newline; with fewer than two
			// newlines, find becomes 0 and the span is empty.
			int find = text.indexOf("\n");
			find = text.indexOf("\n", find + 1);
			if (find == -1)
				find = 0;

			s.setSpan(cs, 0, find, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			s.setSpan(new StyleSpan(Typeface.BOLD), 0, find, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		tv.setText(s);
		tv.setTextColor(mTextColor);
		tv.setBackgroundColor(mPageColor);
		tv.setBackgroundResource(R.drawable.hadith_border);

		tv.setTextSize(text_size);
		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int) (paddingDp * scale);
		tv.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
		tv.setDrawingCacheEnabled(true);
		// lay the text out at exactly the size of this view
		tv.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.buildDrawingCache(false);

		return tv.getDrawingCache();
	}

	/**
	 * Clearing first keeps chunks of the previous hadith out of the new split.
	 */
	private void trim(String text, boolean foreground) {
		if (foreground)
			subContentForegroundArrayList.clear();
		else
			subContentBackgroundArrayList.clear();

		trimText(text, foreground);
	}

	/**
	 * Lays the text out at this view's size and counts the lines that fit, keeping one spare but
	 * taking at least one. It adds up the line ends to get the chunk length, stores the chunk, and
	 * recurses on the rest.
	 * For example, height 800, padding 50 each side and line height 35 give 700/35 - 1 = 19 lines.
	 * The recursion goes as deep as the number of pages. The count field is set only by the last
	 * call.
	 */
	private void trimText(String text, boolean foreground) {
		// s is the length of the current line and charactersCount the
		// offset where it starts; pageLength is the text that fits on a page
		int s = 0;
		int charactersCount = 0;
		int pageLength = 0;
		String remaining = text;

		TextView tv = new TextView(getContext());

		// Arabic Support
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/amiri-regular.ttf"));
			tv.setGravity(Gravity.RIGHT);
		}

		tv.setText(ArabicUtilities.reshape(text));
		tv.setTextColor(mTextColor);
		tv.setTextSize(text_size);
		tv.setWidth(getWidth());

		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int) (paddingDp * scale + 0.5f);
		tv.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

		// lay the text out at exactly the size of this view
		tv.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

		// calculate the number of lines
		int noOfLines = Math.max(1, (tv.getHeight() - tv.getPaddingBottom() - tv.getPaddingTop()) / tv.getLineHeight() - 1);

		// Each line's end offset minus the running start gives that line's length, and pageLength
		// adds them up.
		for (int j = 0; j < noOfLines; j++) {
			// calculate the text displayed in
			// each line.
			charactersCount += s;
			try {

				s = tv.getLayout().getLineEnd(j) - charactersCount;

				// A line index past the layout's lines ends the loop through this check or the
				// caught exception, leaving pageLength at the text already counted.
				if (s < 0)
					break;

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				break;
			}

			// trim the executed text.
			remaining = remaining.substring(s, remaining.length());
			pageLength += s;
		}

		// Caps the chunk at the text length so the substring below stays in range.
		if (pageLength >= text.length()) {
			pageLength = text.length();
		}

		// store this page and continue with the rest of the text
		if (foreground) {
			subContentForegroundArrayList.add(text.substring(0, pageLength));
			// Recursion stops once this chunk reaches the end of the text, and the count of chunks
			// is recorded.
			if (pageLength < text.length())
				trimText(text.substring(pageLength, text.length()), foreground);
			else
				SubIndexForegroundCount = subContentForegroundArrayList.size();
		} else {
			subContentBackgroundArrayList.add(text.substring(0, pageLength));
			if (pageLength < text.length())
				trimText(text.substring(pageLength, text.length()), foreground);
			else
				SubIndexBackgroundCount = subContentBackgroundArrayList.size();
		}
	}

	/**
	 * Returns the live list that onDraw fills with the first two bitmaps.
	 */
	public ArrayList<Bitmap> getPages() {
		return mPages;
	}

	public void setPages(ArrayList<String> pages) {
		this.mPagesString = pages;

	}

	public int getmIndex() {
		return mIndex;
	}

	/**
	 * Does not re-render; it takes effect the next time onDraw builds the first pages or a flip
	 * navigates.
	 */
	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public float getText_size() {
		return text_size;
	}

	/**
	 * Read by set_page and trimText on their next render; the paints keep the size from init.
	 */
	public void setText_size(float text_size) {
		this.text_size = text_size;
	}

	/**
	 * Caches the size now, so later growth or shrinking of the list is not seen; a null list
	 * throws NullPointerException here.
	 */
	public void setHadithsIdList(ArrayList<Integer> hadithsIdList) {
		this.HadithsIdList = hadithsIdList;
		HadithsIdCount = HadithsIdList.size();
	}

	public ArrayList<Integer> getHadithsIdList() {
		return HadithsIdList;
	}

	/**
	 * Runs one flip step per message. sleep removes any pending step before posting, so at most
	 * one step is queued.
	 */
	class FlipAnimationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			FlipAnimationStep();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Mutable point. sum, sub, mult and normalize return new objects; normalizing a zero vector
	 * gives NaN components.
	 */
	private class Vector2D {
		public Vector2D(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public String toString() {
			return "(" + this.x + "," + this.y + ")";
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Vector2D && (((Vector2D) o).x == this.x) && (((Vector2D) o).y == this.y);
		}

		public float x;
		public float y;

		public Vector2D sum(Vector2D a) {
			return new Vector2D(this.x + a.x, this.y + a.y);
		}

		public Vector2D sub(Vector2D a) {
			return new Vector2D(this.x - a.x, this.y - a.y);
		}

		public float distanceSquared(Vector2D a) {
			float diffX = a.x - this.x;
			float diffY = a.y - this.y;
			return diffX * diffX + diffY * diffY;
		}

		public float distance(Vector2D a) {
			return (float) Math.sqrt(this.distanceSquared(a));
		}

		public float dotProduct(Vector2D a) {
			return a.x * this.x + a.y * this.y;
		}

		public Vector2D normalize() {
			float mag = (float) Math.sqrt(this.dotProduct(this));
			return new Vector2D(this.x / mag, this.y / mag);
		}

		public Vector2D mult(float a) {
			return new Vector2D(this.x * a, this.y * a);
		}
	}

	/**
	 * Same steps and sub-index rules as setSubViews.
	 */
	private void setSubViewsNotAsync(int indexForeground, int subIndexForeground, int indexBackground, int subIndexBackground) {

		if (subIndexForeground > 0)
			mForeground = set_page(subContentForegroundArrayList.get(subIndexForeground), false, true, false);
		if (subIndexBackground > 0)
			mBackground = set_page(subContentBackgroundArrayList.get(subIndexBackground), false, false, false);
		boolean toLast = mSubIndex == -99;
		if (subIndexForeground <= 0)
			mForeground = set_page(DBHelper.getInstance(getContext()).getHadithTextforPageCurlView(HadithsIdList, indexForeground), true, true, toLast);
		boolean toLast2 = subIndexBackground == -99;
		if (subIndexBackground <= 0)
			mBackground = set_page(
					DBHelper.getInstance(getContext()).getHadithTextforPageCurlView(HadithsIdList, indexBackground), true, false, toLast2);

	}
}
