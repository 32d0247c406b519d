import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts the packaged game (target/game.jad) in MicroEmulator, headless, the way the
 * README's start command does, so that the game is loaded by the host's MIDlet class loader. The
 * game's classes live in that loader, so the tests reach their static state by reflection.
 */
final class Host {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static MIDlet midlet;

    static void start() throws Exception {
        start(null);
    }

    /** Starts the game once per JVM; extra holds JAD lines added to target/game.jad's (e.g. "Glu-Locale: multi"). */
    static synchronized void start(String extra) throws Exception {
        if (midlet != null) return;
        // MicroEmulator keeps record stores under user.home: a fresh one keeps each run's progress apart
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        String jad = System.getProperty("game.jad", "target/game.jad");
        String jar = jad.substring(0, jad.length() - 3) + "jar";
        if (extra != null) {
            java.io.File copy = java.io.File.createTempFile("game", ".jad");
            copy.deleteOnExit();
            String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(jad).toPath()), "UTF-8");
            String[] lines = extra.split("\n");
            for (int i = 0; i < lines.length; i++) {
                text = text.replaceAll("(?m)^" + lines[i].substring(0, lines[i].indexOf(':') + 1) + ".*\n", "");
            }
            java.nio.file.Files.write(copy.toPath(), (text + extra + "\n").getBytes("UTF-8"));
            jad = copy.getPath();
        }
        org.microemu.app.Headless.main(new String[] {"--appclasspath", jar, "GluMIDlet_MVA", "--propertiesjad", jad});
        for (int i = 0; i < 100 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) Thread.sleep(50);
    }

    static Class type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The instance field of that name in target's class or a superclass. */
    static Field member(Object target, String name) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static int element(String cls, String name, int index) throws Exception {
        return ((Number) Array.get(get(cls, name), index)).intValue();
    }

    private static final java.util.Map<String, java.lang.invoke.MethodHandle> HANDLES = new java.util.HashMap<String, java.lang.invoke.MethodHandle>();

    /**
     * Calls the method of that name and argument count on target (or the static one), looked up in
     * type and its superclasses. Through method handles: after 15 Method.invoke calls of one method
     * the JDK would define an accessor class in the MIDlet class loader, which fails
     * (IllegalAccessError). What the method throws comes back in an InvocationTargetException.
     */
    static Object invoke(Object target, Class type, String name, Object[] args) throws Exception {
        String key = type.getName() + "." + name + "/" + args.length;
        java.lang.invoke.MethodHandle handle = HANDLES.get(key);
        for (Class c = type; handle == null && c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length && handle == null; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    HANDLES.put(key, handle = java.lang.invoke.MethodHandles.lookup().unreflect(methods[i]));
                }
            }
        }
        if (handle == null) throw new NoSuchMethodException(type.getName() + "." + name);
        Object[] all = args;
        if (target != null) {
            all = new Object[args.length + 1];
            all[0] = target;
            System.arraycopy(args, 0, all, 1, args.length);
        }
        try {
            return handle.invokeWithArguments(all);
        } catch (Throwable t) {
            throw new java.lang.reflect.InvocationTargetException(t);
        }
    }

    static Object call(Object target, String cls, String name, Object[] args) throws Exception {
        return invoke(target, type(cls), name, args);
    }

    static Object call(String cls, String name, Object[] args) throws Exception {
        return call(null, cls, name, args);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    /** A key press and release, as the host hands them to the current screen. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(120);
        display().keyReleased(code);
        Thread.sleep(120);
    }

    static void hold(int code, long millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
    }

    static int mode() throws Exception {
        return getInt("Engine", "gameMode");
    }

    /** Waits until Engine.gameMode is mode; false after timeout. */
    static boolean waitMode(int mode, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (mode() != mode) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        Thread.sleep(200); // let the new screen settle before the next key
        return true;
    }
}
