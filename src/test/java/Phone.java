import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: starts the MIDlet Main in MicroEmulator with no window and
 * reaches the running game. MicroEmulator loads the game through its own class loader,
 * so the game's classes are reached by name.
 */
class Phone {
	private static Object midlet;
	private static ClassLoader loader;

	/** Starts Main when it is not running (first use, or after the player left the game). */
	static void start() throws Exception {
		if (running()) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclasspath", "target/classes", "Main" });
		midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		// the game runs at three times its speed; its logos still take six seconds
		set(type("GameScreen"), "frameDelay", 25);
	}

	static boolean running() {
		return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
	}

	static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	/** A class of the game named as a String stands for the class itself. */
	private static Object owner(Object target) throws Exception {
		return target instanceof String ? type((String) target) : target;
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A field of an object, or a static field of a class of the game (named "GameScreen" or given as Class). */
	static Object get(Object target, String name) throws Exception {
		target = owner(target);
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static int num(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		target = owner(target);
		Field f = field(target, name);
		if (f.getType() == byte.class) {
			value = Byte.valueOf(((Number) value).byteValue());
		}
		f.set(target instanceof Class ? null : target, value);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object canvas() throws Exception {
		return get("Main", "canvas");
	}

	/** Presses the phone's keys one after another, as a player does. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			call(canvas(), "keyPressed", key);
			Thread.sleep(120);
		}
	}

	static int screen() throws Exception {
		return num("GameScreen", "screen");
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** Waits, at most the given seconds, for what the game should reach. */
	static void waitFor(String what, int seconds, Check check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("waited " + seconds + "s for " + what + "; screen " + screen() + ", message " + get("GameScreen", "message"));
			}
			Thread.sleep(20);
		}
	}

	static void waitScreen(final int screen, int seconds) throws Exception {
		waitFor("screen " + screen, seconds, () -> screen() == screen);
	}
}
