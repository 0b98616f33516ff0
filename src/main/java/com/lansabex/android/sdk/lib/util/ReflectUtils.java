/*
 * Finds a Method by name and parameter types, whatever its access. It tries public members,
 * including inherited ones, then members declared in the class itself, and then scans each
 * superclass's declared methods. It throws NoSuchMethodException only after all of these fail.
 */
package com.lansabex.android.sdk.lib.util;

import java.lang.reflect.Method;

public class ReflectUtils {
	public static Method getMethod(Class cls, String methodName,
			Class<?>... parameterTypes) throws NoSuchMethodException {
		DebugUtils.assertNotNull(cls, "cls");
		DebugUtils.assertNotNull(methodName, "methodName");

		Method method = null;
		try {
			// Finds public methods, including inherited ones.
			method = cls.getMethod(methodName, parameterTypes);
		} catch (Exception e) {
			try {
				// Finds methods of any access, but only those declared in cls itself.
				method = cls.getDeclaredMethod(methodName, parameterTypes);
			} catch (Exception e2) {
				// Walk up the class hierarchy looking for a matching method
				Class searchClass = cls;
				do {
					Method[] methods;
					try {
						// Includes non-public methods declared at this level of the hierarchy, so
						// private superclass methods can be found here.
						methods = searchClass.getDeclaredMethods();
					} catch (Exception e3) {
						try {
							methods = searchClass.getMethods();
						} catch (Exception e4) {
							e4.printStackTrace();
							methods = null;
						}
					}

					if (methods != null) {
						try {
							for (int i = 0, length = methods.length; i < length; ++i) {
								method = methods[i];
								// Returns the first method whose name matches and whose parameter
								// type names are the same, in the same order.
								if (method.getName().equals(methodName)
										&& isParametersMatch(parameterTypes,
												method.getParameterTypes())) {
									return method;
								}
							}
						} catch (Exception e5) {
							e5.printStackTrace();
						}
					}

					// The loop ends once the superclass is null, after Object or an interface.
					searchClass = searchClass.getSuperclass();
				} while (searchClass != null);

				throw new NoSuchMethodException(methodName + " not found in class " + cls.getName());
			}
		}
		return method;
	}

	private static boolean isParametersMatch(Class[] t1, Class[] t2) {
		boolean match = true;
		// Two null arrays match, but null against an empty array does not.
		if (t1 != null || t2 != null) {
			if (t1 == null || t2 == null || t1.length != t2.length) {
				match = false;
			} else {
				for (int i = 0, length = t1.length; i < length; ++i) {
					// Types are compared by name, so same-named classes from different class
					// loaders count as a match.
					if (!t1[i].getName().equals(t2[i].getName())) {
						match = false;
						break;
					}
				}
			}
		}
		return match;
	}
}
