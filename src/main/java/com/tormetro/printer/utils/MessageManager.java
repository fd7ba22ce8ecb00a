package com.tormetro.printer.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Appends coloured lines to a scrolling log TextView, on the main thread.
 */
public class MessageManager {

	private final TextView logView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MessageManager(Context context, TextView logView) {
		this.logView = logView;
		logView.setMovementMethod(new ScrollingMovementMethod());
	}

	public void AppendInfoMessage(String msg) {
		AppendInfoMessage(msg, Color.BLACK);
	}

	public void AppendInfoMessage(final String msg, final int color) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SpannableString line = new SpannableString(msg + "\n");
				line.setSpan(new ForegroundColorSpan(color), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				logView.append(line);
				if (logView.getLayout() != null) {
					int scroll = logView.getLayout().getLineTop(logView.getLineCount()) - logView.getHeight();
					logView.scrollTo(0, Math.max(scroll, 0));
				}
			}
		});
	}
}
