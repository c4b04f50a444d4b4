/*
 * Turns one-finger drags on a 3×3 grid into an ordered list of cells. A down clears the grid. Each
 * down point, move point and batched history point goes through addHit, which maps the coordinates
 * to a cell and adds it once. An up reports the finished list to the listener. The listener hears
 * start on the first cell, each addition, the result on up, and cleared only on cancel. Drawing
 * links the cells in order, runs a line to the finger while a drag lasts, and rings every cell,
 * filling the used ones.
 */
package com.valbevo.lemon.android.views.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格
 * A 3×3 grid drawn with one finger. Cell (row, column) is centred at
 * ((column + 0.5) * width / 3, (row + 0.5) * height / 3); a touch hits it within the middle 60% of
 * that cell's row and column bands. The view measures itself square.
 */
public class LockPatternView extends View {
	/**
	 * ARGB colours: grey for unused cells, blue for used cells in every mode except Wrong, and red
	 * for Wrong.
	 */
	private static final int COLOR_NORMAL = 0xFFB0B0B0;
	private static final int COLOR_CORRECT = 0xFF2E9BE6;
	private static final int COLOR_WRONG = 0xFFE8353B;
	/**
	 * For a 300-pixel side, each band is 100 wide and counts as a hit only over its middle 60, so
	 * 20 to 80 for the first band.
	 */
	private static final float HIT_FACTOR = 0.6f;

	/**
	 * One cell of the grid; there is one shared instance per position.
	 */
	public static class Cell {
		/**
		 * Built once in the static block, so of returns the same object for a position every time.
		 * Positions outside 0..2 throw ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * How the current pattern is drawn: Wrong draws it in red.
	 */
	public enum DisplayMode {
		/**
		 * Correct and Animate draw alike here; only Wrong changes the colour.
		 */
		Correct, Animate, Wrong
	}

	/**
	 * Every list passed to these methods is a fresh copy, so keeping one is unaffected by later
	 * touches.
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cells in the order they were entered; the list never exceeds 9, because each cell is added
	 * only once.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Marks the cells already used, so addHit skips repeats and onDraw fills them. It must change
	 * together with mPattern.
	 */
	private boolean[][] mPatternDrawLookup = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	/**
	 * True from the first hit cell until up or cancel. It decides whether up reports a pattern and
	 * whether the loose line is drawn.
	 */
	private boolean mPatternInProgress = false;
	private boolean mTactileFeedbackEnabled = false;
	/**
	 * Last touch point, used as the loose end of the line toward the finger.
	 */
	private float mInProgressX;
	private float mInProgressY;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/**
	 * Haptic feedback on each added cell.
	 */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/**
	 * Empties the grid and goes back to Correct; the listener is not told.
	 */
	public void clearPattern() {
		mPattern.clear();
		mPatternDrawLookup = new boolean[3][3];
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unconstrained side takes the other side's size, and the smaller side then sets both:
		// 1080 wide in a 700-high slot measures 700×700.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch wipes the shown pattern and any Wrong colour. Resetting the flag makes
			// the first hit cell fire onPatternStart.
			clearPattern();
			mPatternInProgress = false;
			addHit(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can batch several points. Feeding each historical point stops fast drags from
			// skipping cells they passed over.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addHit(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// The release point can still add a cell. Nothing is reported if no cell was ever hit.
			addHit(x, y);
			if (mPatternInProgress) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops the partial pattern and tells the listener; a cancel with no cell hit
			// does nothing.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				clearPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
			}
			break;
		default:
			// Other actions, such as secondary pointer events, are not consumed and do not redraw.
			return false;
		}
		// Storing the point and redrawing each time makes the loose line follow the finger.
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
		return true;
	}

	/**
	 * Adds the cell under (x, y) if it is new. A cell jumped over on a straight line (e.g. the
	 * centre between two corners) is added first.
	 */
	private void addHit(float x, float y) {
		int row = getHit(y, getHeight());
		int column = getHit(x, getWidth());
		// Points that fall between hit areas, or on cells already used, add nothing.
		if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
			return;
		}
		if (!mPatternInProgress) {
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		} else if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = row - last.row;
			int dColumn = column - last.column;
			// A gap exists only when neither step is 1. From (0,0), a move to (2,2) gives a gap at
			// (1,1), a move to (0,2) gives a gap at (0,1), and a move to (1,2) adds no gap.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int gapRow = last.row + dRow / 2;
				int gapColumn = last.column + dColumn / 2;
				// The gap cell is added only if unused, and it always comes before the target
				// cell.
				if (!mPatternDrawLookup[gapRow][gapColumn]) {
					addCell(Cell.of(gapRow, gapColumn));
				}
			}
		}
		addCell(Cell.of(row, column));
	}

	private void addCell(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mTactileFeedbackEnabled) {
			// These flags make the vibration happen even when the view or system setting has
			// haptics turned off.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	/**
	 * The band (0..2) whose middle part holds pos, or -1.
	 */
	private int getHit(float pos, int size) {
		// With size 300, cellSize is 100 and hitSize is 60, so band 1 runs from 120 to 180. A pos
		// of 150 gives 1, and 95 falls between bands and gives -1.
		float cellSize = size / 3f;
		float hitSize = cellSize * HIT_FACTOR;
		for (int i = 0; i < 3; i++) {
			float hitStart = cellSize * i + (cellSize - hitSize) / 2f;
			if (pos >= hitStart && pos <= hitStart + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private float getCenterX(int column) {
		// Column 2 of a 300-wide view is centred at 2.5 × 300 / 3 = 250.
		return (column + 0.5f) * getWidth() / 3f;
	}

	private float getCenterY(int row) {
		return (row + 0.5f) * getHeight() / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring radius is 30% of a third of the shorter side, so a 300 side gives 30, with a
		// stroke a fifth of that, 6.
		float radius = Math.min(getWidth(), getHeight()) / 3f * 0.3f;
		int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(radius / 5f);
		mPaint.setColor(color);
		// Lines are drawn first so the rings and dots drawn after them cover the line ends.
		for (int i = 1; i < mPattern.size(); i++) {
			Cell from = mPattern.get(i - 1);
			Cell to = mPattern.get(i);
			canvas.drawLine(getCenterX(from.column), getCenterY(from.row), getCenterX(to.column),
					getCenterY(to.row), mPaint);
		}
		if (mPatternInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(getCenterX(last.column), getCenterY(last.row), mInProgressX, mInProgressY, mPaint);
		}

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean selected = mPatternDrawLookup[i][j];
				// The style is set again for each cell, because filling a selected cell left it on
				// FILL.
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(selected ? color : COLOR_NORMAL);
				canvas.drawCircle(getCenterX(j), getCenterY(i), radius, mPaint);
				if (selected) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(getCenterX(j), getCenterY(i), radius / 3f, mPaint);
				}
			}
		}
	}
}
