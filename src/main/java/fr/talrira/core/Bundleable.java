package fr.talrira.core;

import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An object that can be saved in a Bundle and rebuilt from it. The bundle holds the key
 * "CLASSNAME" with the name of the class, and that class has a method
 * {@code public static X fromBundle(Bundle)} that rebuilds the object.
 */
public interface Bundleable {
	@NotNull
	Bundle toBundle();

	final class Extractor {
		/** The key that holds the name of the class that rebuilds the bundle. */
		public static final String CLASSNAME = "CLASSNAME";

		private Extractor() {
		}

		/**
		 * Calls the static fromBundle(Bundle) of the class named in the bundle. Throws
		 * IllegalArgumentException when that class or method is missing or the result is not
		 * Bundleable; an exception thrown by fromBundle itself is passed on.
		 */
		@NotNull
		public static Bundleable fromBundle(@NotNull Bundle bundle) {
			final String className = bundle.getString(CLASSNAME);
			if (className == null) {
				throw new IllegalArgumentException("The bundle has no " + CLASSNAME + ".");
			}
			final Object result;
			try {
				final Class<?> c = Class.forName(className);
				final Method m = c.getDeclaredMethod("fromBundle", Bundle.class);
				// The classes are often private nested classes.
				m.setAccessible(true);
				result = m.invoke(null, bundle);
			} catch (InvocationTargetException e) {
				final Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			} catch (ReflectiveOperationException | NullPointerException e) {
				throw new IllegalArgumentException("Cannot rebuild " + className + ".", e);
			}
			if (!(result instanceof Bundleable)) {
				throw new IllegalArgumentException(className + ".fromBundle gave " + result + ".");
			}
			return (Bundleable) result;
		}
	}
}
