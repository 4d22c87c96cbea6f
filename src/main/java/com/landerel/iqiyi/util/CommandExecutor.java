/*
 * Calls methods of a wrapped object by name through reflection. The constructor scans the target's
 * public methods, inherited ones included, for the Command annotation and indexes them by simple
 * name in a map that is fixed from then on. invoke looks a name up in that map and calls the
 * method on the same target with the given arguments. An unknown name or access failure becomes
 * InvocationException, while an exception thrown by the called method arrives as
 * InvocationTargetException.
 */
package com.landerel.iqiyi.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class CommandExecutor {
	public class InvocationException extends Exception {
		public InvocationException(String detailMessage) {
			super(detailMessage);
		}

		public InvocationException(Throwable throwable) {
			super(throwable);
		}

		private static final long serialVersionUID = -3563309738535445170L;
	}

	/**
	 * Runtime retention is required; otherwise isAnnotationPresent could not see the marker on
	 * loaded methods.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Command {
	}

	private Object mTargetObject;

	private HashMap<String, Method> mExtraMethods;

	public CommandExecutor(Object targetObject) {
		mTargetObject = targetObject;
		Method[] allMethods = mTargetObject.getClass().getMethods();
		if (allMethods != null) {
			mExtraMethods = new HashMap<String, Method>();
			for (Method m : allMethods) {
				// Methods are keyed by name only, so two annotated overloads with one name make
				// the constructor throw RuntimeException instead of silently keeping one.
				if (m.isAnnotationPresent(Command.class))
					if (mExtraMethods.containsKey(m.getName())) {
						throw new RuntimeException("find more than one command methods with the same name: "
								+ m.getName());
					} else {
						mExtraMethods.put(m.getName(), m);
					}
			}
		}
	}

	public Object invoke(String methodName, Object... parameters) throws InvocationException,
			IllegalArgumentException, InvocationTargetException {
		// Names match exactly and case-sensitively against the method name.
		Method m = mExtraMethods.get(methodName);
		if (m == null) {
			throw new InvocationException(methodName + " not found");
		}
		try {
			m.setAccessible(true);
			// Arguments must match the method's parameter count and types, or Method.invoke throws
			// IllegalArgumentException, which is passed on unwrapped.
			Object result = m.invoke(mTargetObject, parameters);
			return result;
		} catch (IllegalAccessException e) {
			throw new InvocationException(e);
		}
	}
}
