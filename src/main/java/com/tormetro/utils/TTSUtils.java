package com.tormetro.utils;

import android.speech.tts.TextToSpeech;

import com.tormetro.MyApplication;

import java.util.Locale;

/**
 * Speaks text with the system text-to-speech engine (Chinese).
 */
public class TTSUtils implements TextToSpeech.OnInitListener {

	private static TTSUtils instance;

	private TextToSpeech tts;
	private boolean ready;
	private String pending;

	public static synchronized TTSUtils getInstance() {
		if (instance == null) {
			instance = new TTSUtils();
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready) {
			tts.setLanguage(Locale.CHINA);
			if (pending != null) {
				tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "yjjy");
				pending = null;
			}
		}
	}

	public void speak(String text) {
		if (tts == null) {
			// Spoken once the engine is ready.
			pending = text;
			tts = new TextToSpeech(MyApplication.getContext(), this);
		} else if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "yjjy");
		} else {
			pending = text;
		}
	}
}
