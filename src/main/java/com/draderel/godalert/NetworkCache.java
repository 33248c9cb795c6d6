/*
 * Fetches the page anew through PhraseStore.download on each call and passes any IOException on to
 * the caller.
 */
package com.draderel.godalert;

import android.content.Context;

import java.io.IOException;

final class NetworkCache {
	// No cache: every call fetches the page
	static String getCached(Context context, String url) throws IOException {
		return PhraseStore.download(url);
	}
}
