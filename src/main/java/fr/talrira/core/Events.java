package fr.talrira.core;

import de.greenrobot.event.EventBus;

/**
 * The two event buses of the app: MAIN for the screens and the start-up sequence, DATA for the
 * results of data requests. Subscribers use the EventBus method names (onEvent,
 * onEventMainThread, onEventBackgroundThread, onEventAsync).
 */
public enum Events {
	MAIN,
	DATA;

	private final EventBus mBus = new EventBus();

	/**
	 * Registers the subscriber. Sticky events already posted on this bus are delivered to it at
	 * once.
	 */
	public void register(@NotNull Object subscriber) {
		mBus.registerSticky(subscriber);
	}

	public void unregister(@NotNull Object subscriber) {
		mBus.unregister(subscriber);
	}

	public boolean isRegistered(@NotNull Object subscriber) {
		return mBus.isRegistered(subscriber);
	}

	/**
	 * Posts the event. A {@link Sticky} event is kept by the bus until {@link #remove} takes it
	 * back, so subscribers that register later still receive it.
	 */
	public void post(@NotNull Object event) {
		if (event instanceof Sticky) {
			mBus.postSticky(event);
		} else {
			mBus.post(event);
		}
	}

	/**
	 * Removes a sticky event. Returns false when the bus did not hold it.
	 */
	public boolean remove(@NotNull Object event) {
		return mBus.removeStickyEvent(event);
	}

	/**
	 * Marks the objects that are posted on the buses.
	 */
	public interface Event {
	}

	/**
	 * An event that stays on its bus after it is posted.
	 */
	public interface Sticky extends Event {
		/**
		 * Which data source Version forwards the requests to.
		 */
		enum DataSourceSelectionEvent implements Sticky {
			NONE,
			OFFLINE,
			ONLINE
		}
	}
}
