/*
 * Draws a light grey ring with a blue arc on top whose sweep follows the progress value. The
 * constructor sets up both stroke paints with a width of 8 dp converted to pixels. setProgress
 * stores the value and invalidates the view. onDraw fits the largest square inside the padding and
 * centres it. It insets the square by half the stroke width so the stroke stays inside the view,
 * then draws the full ring and the arc over it.
 */
package abs.ga.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to the given percent (0 to 100).
 */
public class CircularProgressBar extends View {

	private static final float STROKE_WIDTH_DP = 8f;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringBounds = new RectF();

	private long progress;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Converts dp to pixels; at a density of 2.0, for example, the stroke is 16 px wide.
		float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(Color.LTGRAY);

		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.rgb(0x33, 0x99, 0xCC));
	}

	/**
	 * Values outside 0 to 100 are drawn as an empty or a full ring.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float inset = backgroundPaint.getStrokeWidth() / 2;
		// Side of the largest square that fits inside the padding. For example, a 200 by 100 view
		// without padding gives 100, and left becomes 50.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		ringBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawArc(ringBounds, 0, 360, false, backgroundPaint);
		// A start angle of -90 degrees is the top. The clamped value maps to degrees: 25 gives 90,
		// 150 gives 360 and -5 gives 0.
		canvas.drawArc(ringBounds, -90, 360f * Math.max(0, Math.min(100, progress)) / 100, false, progressPaint);
	}
}
