/*
 * Draws a row of small circles that marks which help page is showing, with the current circle in a
 * filled accent colour and the others in light grey. The owner calls init(count, width) to set the
 * circle count and screen width, and setCurentCircleNumber to move the highlight. draw rebuilds
 * the paints, places each circle, then invalidates, so the view keeps redrawing and picks up a new
 * current number without any further call.
 */
package com.weltaria.jtpano.more;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 提示值的示图类
 * 
 */
public class IndictorView extends View {

	/** 当前圆圈的画笔 */
	private Paint fontPaint;
	/** 圆圈的画笔 */
	private Paint backPaint;
	/** 圆圈的半径 */
	private int radius = 6;
	/** 圆圈之间额填充 */
	private int circlePadding = 50;
	/** 圆圈的个数 */
	private int circleNumber;
	/** 屏幕的宽度 */
	private float motionWidth;
	/** 当前选择的是第几个 */
	private int curentCircleNumber = 1;

	public IndictorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化
	 */
	private void init() {
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setStyle(Paint.Style.FILL);
		fontPaint.setColor(Color.rgb(07, 210, 124));

		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setColor(Color.LTGRAY);
	}

	/**
	 * 初期值
	 * 
	 * @param circleNumber
	 */
	public void init(int circleNumber, float motionWidth) {
		this.circleNumber = circleNumber;
		this.motionWidth = motionWidth;
	}

	public IndictorView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		init();
		int height = getHeight() - getPaddingTop() - radius * 2;
		// Circles are numbered from 1, matching curentCircleNumber. x = (width - (2r(n-i) +
		// pad(n-i-1)))/2 + 10; with width 480, n 5, radius 6 and padding 50, circles 1 to 5 sit at
		// 151, 182, 213, 244 and 275, 31 px apart. y is the height less the top padding and one
		// diameter.
		for (int i = 1; i <= circleNumber; i++) {
			if (curentCircleNumber == i) {
				canvas.drawCircle((motionWidth - (radius * 2 * (circleNumber
						- i) + circlePadding * (circleNumber - i - 1))) / 2
						+ 10, height, radius, fontPaint);
			}
			else
			{
				if( canvas == null){
				Log.i("mwh","canvas");
				}else if( backPaint ==null)
				{
					Log.i("mwh","backPaint");
				}
				canvas.drawCircle((motionWidth - (radius * 2 * (circleNumber
						- i) + circlePadding * (circleNumber - i - 1))) / 2
						+ 10, height, radius, backPaint);
			}
		}
		super.draw(canvas);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * 得到控件的宽度
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureWidth(int measureSpec) {
		int result;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact spec, the width is 1 plus padding plus all circle diameters plus (n
			// - 2r) per gap. For n 5 and radius 6 with no padding, that gives 1 + 60 + 4 x (-7) =
			// 33, and AT_MOST caps it at the spec size.
			float temp = circleNumber - radius * 2;
			result = (int) (1.0f + getPaddingLeft() + getPaddingRight()
					+ radius * 2 * circleNumber + temp * (circleNumber - 1));
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * 得到空间的高度
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureHeight(int measureSpec) {
		int result;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact spec, the height is two diameters plus padding plus 1, which gives
			// 25 px with no padding.
			result = (int) (1.0f + getPaddingTop() + getPaddingBottom() + radius * 4);
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * 设置当前的圆圈
	 * 
	 * @param currentCircleNumber
	 */
	public void setCurentCircleNumber(int currentCircleNumber) {
		this.curentCircleNumber = currentCircleNumber;
	}

}
