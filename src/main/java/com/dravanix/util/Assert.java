/*
 * Argument guards that throw IllegalArgumentException when a condition fails, with the caller's
 * message or a built one naming the value and type; otherwise they return normally.
 */
package com.dravanix.util;

import java.util.Collection;

public class Assert {
	
	private Assert() {

	}

	public static void notNull(final Object argument, final String message) {
		if (argument == null) {
			throw new IllegalArgumentException(message);
		}
	}


	public static void isNull(final Object argument, final String message) {
		if (argument != null) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * An empty string fails like null, with the same message; whitespace-only strings pass.
	 */
	public static void notNullOrEmpty(final String argument, final String message) {
		Assert.notNull(argument, message);
		if (argument.length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notNullOrEmpty(final Collection argument, final String message) {
		Assert.notNull(argument, message);
		if (argument.size() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notNullOrEmpty(final Object[] argument, final String message) {
		Assert.notNull(argument, message);
		if (argument.length == 0) {
			throw new IllegalArgumentException(message);
		}
	}


	public static void isTrue(final boolean argument, final String message) {
		if (!argument) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void isFalse(final boolean argument, final String message) {
		isTrue(!argument, message);
	}

	/**
	 * Zero passes here, while notZeroOrNegative below rejects it.
	 */
	public static void notNegative(final long value, final String message) {
		if (value < 0) {
			throw new IllegalArgumentException(message);
		}
	}	
	
	/**
	 * Null elements are skipped and subclasses of type pass; a null collection throws
	 * NullPointerException from the loop.
	 */
	public static void allElementsOfType(final Collection collection, final Class type) {
		for (final Object o : collection) {
			if (o != null && !type.isAssignableFrom(o.getClass())) {
				throw new IllegalArgumentException("Element [" + o + "] is not of type [" + type + "] but of type [" + o.getClass() + "]!");
			}
		}
	}
	
	/**
	 * Needs the exact class: a subclass instance fails, and a null object throws
	 * NullPointerException.
	 */
	@SuppressWarnings("rawtypes")
	public static void isOfType(final Object object, final Class type) {
		if (object.getClass() != type) {
			throw new IllegalArgumentException("Value '" + object + "' must be of type '" + type + "'!");
		}
	}
	
	/**
	 * Passes when the object's class is type or a subtype of it, for example an ArrayList checked
	 * against List.
	 */
	@SuppressWarnings("rawtypes")
	public static void isAssignableFrom(final Object object, final Class type) {
		if (!type.isAssignableFrom(object.getClass())) {
			throw new IllegalArgumentException("Value '" + object + "' must be assignable from '" + type + "'!");
		}
	}
	
	/**
	 * Same test on a class: passes when the first class is type or a subtype of it.
	 */
	@SuppressWarnings("rawtypes")
	public static void isAssignableFrom(final Class object, final Class type) {
		if (!type.isAssignableFrom(object)) {
			throw new IllegalArgumentException("Class '" + object + "' must be assignable from '" + type + "'!");
		}
	}
	
	/**
	 * Delegates to HashUtil.isTypedHash; the message embeds the argument twice.
	 */
	public static void isTypedFingerprint(final String argument) {
		if (!HashUtil.isTypedHash(argument)) {
			throw new IllegalArgumentException("Only typed fingerprint is allowed (e.g. {MD5}" + argument + "), but is " + argument + "!");
		}
	}
	
	public static void notZeroOrNegative(final long value, final String message) {
		if (value <= 0) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Plain equality of two longs: 5 and 5 pass, 5 and 6 throw.
	 */
	public static void isMatch(final long literal, final long regEx, final String message) {
		if (literal != regEx) {
			throw new IllegalArgumentException(message);
		}		
	}

	/**
	 * Both null passes and exactly one null fails; otherwise the first argument's equals decides.
	 */
	public static void isEqual(Object equals1, Object equals2, String message) {
		if (equals1 == null) {
			if (equals2 != null) {
				throw new IllegalArgumentException(message);
			}
		} else if (equals2 == null) {
			throw new IllegalArgumentException(message);
		} else if (!equals1.equals(equals2)) {
			throw new IllegalArgumentException(message);
		}		
	}
}
