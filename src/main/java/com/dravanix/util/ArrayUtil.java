/*
 * Null-tolerant array helpers over Commons Lang ArrayUtils, plus element-wise comparison, copying
 * into a given array, joining and byte concatenation.
 */
package com.dravanix.util;

import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayUtil {
	
	private ArrayUtil() {
		
	}

	/**
	 * A null array yields null rather than a new one-element array.
	 */
	public static <T> T[] add(final T[] array, final T element) {
		if (array == null) {
			return null;
		}
		return ArrayUtils.add(array, element);
		
	}
	
	public static Object[] remove(final Object[] array, final Object element) {
		if (array == null) {
			return array;
		}
		return ArrayUtils.removeElement(array, element);
		
	}
	
	public static boolean contains(final Object[] array, final Object object) {
		return ArrayUtils.contains(array, object);
	}
	
	/**
	 * Order matters: [a, null] matches [a, null] but not [null, a]; elements compare by equals.
	 */
	public static boolean same(final Object[] a, final Object[] b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a.length != b.length) {
			return false;
		}
		int i = 0;
		for (final Object aItem : a) {
			final Object bItem = b[i++];
			if (aItem == null && bItem == null) {
				continue;
			}
			if (aItem == null || bItem == null) {
				return false;
			}
			if (!aItem.equals(bItem)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The array must hold at least collection.size() slots or indexing overflows; slots past the
	 * last item keep their old values.
	 */
	public static <T> T[] toArray(final Collection<T> collection, final T[] array) {
		if (collection == null) {
			return null;
		}
		int index = 0;
		for (final T item : collection) {
			array[index++] = item;
		}
		return array;
	}
	
	/**
	 * Example: [1, 2, 3] with "," gives "1,2,3"; null glue gives "123", and a null array gives an
	 * empty string.
	 */
	public static String join(final Object[] array, String glue) {
		final StringBuilder buffer = new StringBuilder();
		if (array != null) {
			if (glue == null) {
				glue = "";
			}
			for (int i = 0; i < array.length; i++) {
				buffer.append(array[i]);
				if (i < array.length - 1) {
					buffer.append(glue);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Copies the first a_length bytes of a, then the first b_length of b; for example, a=[1,2,3]
	 * with length 2 and b=[9] with length 1 give [1,2,9].
	 */
	public static byte[] mergeByteArrays(final byte[] a, final int a_length, final byte[] b, final int b_length) {
		final byte[] ab = new byte[a_length + b_length];

		System.arraycopy(a, 0, ab, 0, a_length);
		System.arraycopy(b, 0, ab, a_length, b_length);

		return ab;
	}
}
