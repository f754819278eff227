package fr.talrira.core.json.requests;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests answered outside the data sources, such as the people listing.
 */
public enum SpecialRequests {
	ALLSHEETS;

	private final AtomicInteger mLastId = new AtomicInteger();

	/**
	 * Returns a new request id. Ids start at 1 and stay positive (0 means "no request").
	 */
	public int nextRequestId() {
		int last;
		int next;
		do {
			last = mLastId.get();
			next = last == Integer.MAX_VALUE ? 1 : last + 1;
		} while (!mLastId.compareAndSet(last, next));
		return next;
	}
}
