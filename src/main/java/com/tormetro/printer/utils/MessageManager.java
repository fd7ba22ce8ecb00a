/*
 * Appends each message to a TextView as its own line, coloured by a foreground span; the
 * one-argument form uses black, and lines accumulate.
 */
package com.tormetro.printer.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Appends lines to a log view, optionally in a colour (Color.RED for errors).
 */
public class MessageManager {

	private TextView logView;

	public MessageManager(Context context, TextView logView) {
		this.logView = logView;
	}

	public void AppendInfoMessage(String message) {
		AppendInfoMessage(message, Color.BLACK);
	}

	public void AppendInfoMessage(String message, int color) {
		SpannableString line = new SpannableString(message + "\n");
		// The span covers the whole text including the trailing newline, so each appended line
		// keeps its own colour.
		line.setSpan(new ForegroundColorSpan(color), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		logView.append(line);
	}
}
