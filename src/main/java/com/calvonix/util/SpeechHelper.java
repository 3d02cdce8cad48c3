/*
 * Speaks text through Android TextToSpeech, held in a lazily created singleton. init must run
 * first: it creates the engine, whose asynchronous onInit sets ready only if US English is usable,
 * and speak does nothing until then. The enabled flag is only stored and read back.
 */
package com.calvonix.util;

import android.app.Service;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;

import java.util.Locale;

/**
 * 语音类
 */
public class SpeechHelper implements TextToSpeech.OnInitListener {
	private static SpeechHelper instance = null;

	public void bindService(Service service) {
	}

	private boolean enabled = false;

	private TextToSpeech tts;

	private Context context;
	
	private boolean ready = false;
	
	public void init(Context context) {
		this.context = context;
		tts = new TextToSpeech(this.context, this);
	}

	private SpeechHelper() {
	}

	public static SpeechHelper getInstance() {
		if (instance == null) {
			instance = new SpeechHelper();
		}
		return instance;
	}

	/**
	 * Throws NullPointerException if init was never called.
	 */
	public void shutdown() {
		ready = false;
		tts.shutdown();
	}

	/**
	 * QUEUE_ADD places the text after any utterance still playing instead of interrupting it.
	 */
	public void speak(String text) {
		if (tts!=null && ready)
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
				ready = true;
			}
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public static long nowMillis() {
		Time t = new Time();
		t.setToNow();
		return t.toMillis(false);
	}

	public void reset() {
	}

	public boolean isSpeaking() {
		return tts.isSpeaking();
	}
}
