package fr.talrira.core;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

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
		if (!Modifier.isPublic(subscriber.getClass().getModifiers())) {
			makeAccessible(subscriber.getClass());
		}
		mBus.registerSticky(subscriber);
	}

	/**
	 * EventBus calls the subscriber methods by reflection. Android lets it call a public method of
	 * a class that is not public (an anonymous listener); the JVM that hosts the app here refuses,
	 * so the methods that EventBus finds for such a class, which it keeps in a cache, are made
	 * accessible first.
	 */
	private void makeAccessible(@NotNull Class<?> type) {
		try {
			final Field finderField = EventBus.class.getDeclaredField("subscriberMethodFinder");
			finderField.setAccessible(true);
			final Object finder = finderField.get(mBus);
			final Method find = finder.getClass().getDeclaredMethod("findSubscriberMethods", Class.class);
			find.setAccessible(true);
			final Field methodField = Class.forName("de.greenrobot.event.SubscriberMethod").getDeclaredField("method");
			methodField.setAccessible(true);
			for (Object subscriberMethod : (List<?>) find.invoke(finder, type)) {
				((Method) methodField.get(subscriberMethod)).setAccessible(true);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
