package com.tormetro.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Red count bubble in the top right corner of its target, drawn in the target's overlay (the
 * target keeps its place in the layout). Numbers above 99 show as "99+".
 */
public class QBadgeView extends View implements Badge {

	private int number;
	private View target;
	private final BubbleDrawable bubble = new BubbleDrawable();
	private final float density;

	public QBadgeView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public Badge bindTarget(View target) {
		if (this.target != null) {
			this.target.getOverlay().remove(bubble);
		}
		this.target = target;
		if (target != null) {
			bubble.setBounds(0, 0, target.getWidth(), target.getHeight());
			target.getOverlay().add(bubble);
			target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					bubble.setBounds(0, 0, right - left, bottom - top);
				}
			});
		}
		return this;
	}

	@Override
	public Badge setBadgeNumber(int number) {
		this.number = number;
		if (target != null) {
			target.invalidate();
		}
		return this;
	}

	@Override
	public int getBadgeNumber() {
		return number;
	}

	private String text() {
		return number > 99 ? "99+" : String.valueOf(number);
	}

	private class BubbleDrawable extends Drawable {
		private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint fg = new Paint(Paint.ANTI_ALIAS_FLAG);

		BubbleDrawable() {
			bg.setColor(Color.RED);
			fg.setColor(Color.WHITE);
			fg.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			if (number <= 0) {
				return;
			}
			fg.setTextSize(11 * density);
			String s = text();
			float h = 16 * density;
			float w = Math.max(h, fg.measureText(s) + 8 * density);
			float right = getBounds().right;
			float top = getBounds().top;
			canvas.drawRoundRect(right - w, top, right, top + h, h / 2, h / 2, bg);
			Paint.FontMetrics fm = fg.getFontMetrics();
			canvas.drawText(s, right - w / 2, top + h / 2 - (fm.ascent + fm.descent) / 2, fg);
		}

		@Override
		public void setAlpha(int alpha) {
			bg.setAlpha(alpha);
			fg.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			bg.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
