/*
 * Looks up game data sections by tag in one text. The text comes from the PrefGPData preference,
 * or from the bundled game_data resource when that preference is empty. getPhrases then splits a
 * section into lines, and read and download turn a resource stream or an HTTP response into one
 * UTF-8 string.
 */
package com.draderel.godalert;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The game data: tagged sections (<NAME>...</NAME>) of the text in preference PrefGPData, else of
 * res/raw/game_data. A set's section holds one phrase a line, each "key=value;key=value".
 */
final class PhraseStore {
	static final Lock lock = new ReentrantLock();

	PhraseStore(Context context, Context owner) {
		// PhraseResetTask casts its parameters to Context[]
		new PhraseResetTask(this).execute(new Context[] { context.getApplicationContext() });
	}

	private static String getData(Context context) {
		String data = PreferenceManager.getDefaultSharedPreferences(context).getString("PrefGPData", "");
		// The data is read again on every lookup, so a new PrefGPData value takes effect at once.
		return data.equals("") ? readDefaultPhrases(context) : data;
	}

	static String getPhrase(Context context, String tag) {
		return parseBetweenTagsNoColon(getData(context), tag);
	}

	static String[] getPhrases(Context context, String set) {
		String section = getPhrase(context, set);
		// An empty or absent section still yields one empty phrase, so callers always get at least
		// one element.
		if (section.equals(""))
			return new String[] { "" };
		// Splitting on newlines together with the whitespace around them trims each line and folds
		// blank lines into one break: "a \n\n b" gives a and b.
		return section.split("\\s*\n\\s*");
	}

	static String parseBetweenTagsNoColon(String text, String tag) {
		int start = text.indexOf("<" + tag + ">");
		int end = text.indexOf("</" + tag + ">", start);
		if (start < 0 || end < 0)
			return "";
		// Skips "<", the tag and ">": for "<A>x</A>" the substring runs from 3 to 4 and gives "x".
		return text.substring(start + tag.length() + 2, end).trim();
	}

	static String readDefaultPhrases(Context context) {
		try {
			return read(context.getResources().openRawResource(R.raw.game_data));
		} catch (IOException e) {
			return "";
		}
	}

	static String download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
