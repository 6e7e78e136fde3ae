package com.quatera.android.peter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES context (GL10), which a JVM test does not have. Every call is
 * accepted and does nothing, except glGenTextures, which hands out new texture ids (1, 2, 3, ...).
 */
public final class GlStub {
	private GlStub() {
	}

	public static GL10 create() {
		final AtomicInteger nextId = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				case "glGenTextures":
					final int n = (Integer) args[0];
					final int[] ids = (int[]) args[1];
					final int offset = (Integer) args[2];
					for (int i = 0; i < n; i++) {
						ids[offset + i] = nextId.getAndIncrement();
					}
					return null;
				case "toString":
					return "GlStub";
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					return defaultValue(method.getReturnType());
				}
			}
		});
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		return null;
	}
}
