package fr.talrira.core;

import android.util.Base64;

/**
 * Base64 codecs over android.util.Base64, without line breaks.
 */
public enum B64 {
	/** The URL- and file-name-safe alphabet ('-' and '_' instead of '+' and '/'). */
	URL_SAFE(Base64.URL_SAFE | Base64.NO_WRAP);

	private final int mFlags;

	B64(int flags) {
		mFlags = flags;
	}

	@NotNull
	public String encode(@NotNull byte[] bytes) {
		return Base64.encodeToString(bytes, mFlags);
	}

	/**
	 * Throws IllegalArgumentException when the string is not valid Base64.
	 */
	@NotNull
	public byte[] decodeToBytes(@NotNull String string) {
		return Base64.decode(string, mFlags);
	}
}
