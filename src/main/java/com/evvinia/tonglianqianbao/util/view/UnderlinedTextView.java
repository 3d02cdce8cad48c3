package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.util.CommonUtils;

import java.util.ArrayList;

public class UnderlinedTextView extends TextView {

	/** The tag used for logging purposes. */
	private static final String LOG_TAG = UnderlinedTextView.class
			.getSimpleName();

	/**
	 * This is 0 until the first draw measures it.
	 */
	private int fontHeight;
	/** The underline gap. */
	private final int underlineGap = CommonUtils.scaleDimension(getContext(), 12f);
	/** 行高 */
	private final int lineHeight = CommonUtils.scaleDimension(getContext(), 16f);
	/** The paint for drawing the text */
	private Paint textPaint;

	/** The paint for drawing the underline */
	private Paint underlinePaint;
	/**
	 * The Y offset of the text.
	 */
	private int baselineY = 0;

	private String text;

	private ArrayList<String> lines;

	private int textLength;

	private int textOffset = 0;

	/**
	 * Set for each line before drawTextLine so the last line is drawn without an underline.
	 */
	private Boolean isLastLine;

	public UnderlinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lines = new ArrayList<String>();
		initPaints();
	}

	public UnderlinedTextView(Context context) {
		super(context);
		lines = new ArrayList<String>();
		initPaints();
	}

	private void initPaints() {
		underlinePaint = new Paint();
		underlinePaint.setColor(Color.parseColor("#50434242"));
		underlinePaint.setAntiAlias(true);
		underlinePaint.setDither(true);
		underlinePaint.setStrokeWidth(2f);
		textPaint = getPaint();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (lines != null) {
			lines.clear();
		}
		textOffset = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 获得每行文字的baseline
		baselineY = fontHeight + underlineGap;

		// Lines are split only while the list is empty. After that, the same list is redrawn on
		// every draw until the text changes.
		if ((lines == null || lines.size() == 0)) {
			// 生成所有行
			text = getText().toString();

			textPaint.setColor(Color.parseColor("#666666"));
			textLength = text.length();
			fontHeight = getFontHeight();
			// Example: fontHeight 20 and underlineGap 12 put the first baseline at 32. With
			// lineHeight 16 the underline falls at 48 and the next baseline at 48 + 12 + 20 = 80.
			baselineY = fontHeight + underlineGap;

			while (textOffset < textLength) {
				getSingleLine();
			}

		}

		if (lines.size() != 0) {
			for (int i = 0; i < lines.size(); i++) {
				isLastLine = false;
				if (i == lines.size() - 1) {
					isLastLine = true;
				}
				drawTextLine(canvas, lines.get(i));
			}
		}

	}

	/**
	 * Draw text line.
	 * @param canvas
	 *            the canvas
	 * @param text
	 *            the text
	 */
	public void drawTextLine(Canvas canvas, String text) {
		// Empty lines, such as those from two separators in a row, are not drawn and do not move
		// the baseline.
		if (!TextUtils.isEmpty(text)) {
			// 画文字，参数为(文字，文字开始x轴定位，文字的baseline，画笔)
			canvas.drawText(text, 0, baselineY, textPaint);
			baselineY += lineHeight;
			// Check to see if this is the last line of the text. If so, don't
			// draw an underline.
			if (lines.size() != 1 && !isLastLine) {
				// Draw the underline.
				canvas.drawLine(0, baselineY, getWidth(), baselineY, underlinePaint);
				baselineY += underlineGap + fontHeight;
			}
		}

	}

	// 获得一条文本
	private void getSingleLine() {
		// Each call takes one line off the front. text is cut just past the separator while
		// textOffset stays 0, so "ab\ncd" gives "ab" and then "cd". The final piece sets
		// textOffset to textLength, which ends the loop in onDraw.
		if (text.contains(System.getProperty("line.separator", "\n"))) {
			int p = text.indexOf(System.getProperty("line.separator", "\n")); // 查找换行字符
			String line = text.substring(textOffset, p);
			lines.add(line);
			text = text.substring(p + 1);
		} else {
			String line = text.substring(textOffset);
			lines.add(line);
			textOffset = textLength;
		}

	}

	/**
	 * Gets the font height.
	 * 
	 * @return the font height
	 */
	private int getFontHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The ascent is negative, so descent minus ascent is the full glyph height. ceil rounds it
		// up to whole pixels.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

}
