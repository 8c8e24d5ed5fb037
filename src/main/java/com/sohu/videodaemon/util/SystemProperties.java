/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get(String)
 * through reflection. The class and method are cached in static fields after the first call.
 * Lookup or call failures are printed and give null.
 */
package com.sohu.videodaemon.util;

import java.lang.reflect.Method;

public final class SystemProperties {
	private static Class<?> propsClass = null;
	private static Method getMethod = null;
	
	public static String getProperty(String key) {
		try {
			if (propsClass == null) {
				propsClass = Class.forName("android.os.SystemProperties");
				getMethod = propsClass.getDeclaredMethod("get", String.class);
				propsClass.getDeclaredMethod("getInt", String.class, Integer.TYPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String property = null;
		try {
			// get is static, so the receiver passed to invoke is ignored.
			property = (String) getMethod.invoke(propsClass, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return property;
	}
}
