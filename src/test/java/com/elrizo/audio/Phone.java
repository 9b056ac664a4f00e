package com.elrizo.audio;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import tunedeck.server.TuneDeckServer;

/**
 * Runs TuneDeck in MicroEmulator's headless host against the server stand-in, and
 * drives it as a user does: the screens' commands and the joystick.
 */
final class Phone {

    static TuneDeckServer server;

    /** Starts the server stand-in on the data folder and the MIDlet, with the stand-in as its HTTP proxy. */
    static void start(File data) throws Exception {
        start(new TuneDeckServer(data));
    }

    static void start(TuneDeckServer stand) throws Exception {
        // the file record store, kept in a home of the test's own, survives a restart of the MIDlet
        System.setProperty("user.home", Files.createTempDirectory("tunedeck-home").toString());
        server = stand;
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        launch();
    }

    /** Starts the MIDlet, as the phone does when the user opens it. */
    static void launch() {
        // The tests read the MIDlet's static fields directly, which needs it loaded by the tests'
        // own class loader. "--rms file" keeps record stores as files under the user.home that
        // start set.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "com.elrizo.audio.AirChordPlayer" });
    }

    /** Activates the catalogue's account on the activation screen and opens the main menu. */
    static void openMainMenu() throws Exception {
        await(AboutCanvas.class);
        command("Next");
        await(AccountCanvas.class);
        command("Menu");
        await(MainMenuCanvas.class);
    }

    static void stop() {
        // Nothing is stopped when no server was started.
        if (server != null) {
            server.stop();
        }
    }

    static Displayable current() {
        return display().getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the screen is shown, then draws it. */
    static Displayable await(Displayable screen) throws Exception {
        // Waits up to 400 * 25 ms = 10 s, and compares by identity.
        for (int i = 0; i < 400 && current() != screen; i++) {
            Thread.sleep(25);
        }
        if (current() != screen) {
            fail("expected " + screen + " but " + current() + " is shown");
        }
        // Painting makes an exception in paint fail the test here.
        paint(screen);
        return screen;
    }

    /** Waits until the account screen shows the list that AirChordPlayer holds under that name, then draws it. */
    static void awaitList(String name) throws Exception {
        // The shown list must be the very object AirChordPlayer holds under that name.
        for (int i = 0; i < 400 && (current() != AccountCanvas.instance || AccountCanvas.currentList == null
                || AccountCanvas.currentList != field(AirChordPlayer.class, name)); i++) {
            Thread.sleep(25);
        }
        org.junit.Assert.assertSame(name, field(AirChordPlayer.class, name), AccountCanvas.currentList);
        await(AccountCanvas.instance);
    }

    /** Waits until a screen of that class is shown, then draws it. */
    static Displayable await(Class type) throws Exception {
        // Only the exact class counts; a subclass does not.
        for (int i = 0; i < 400 && (current() == null || current().getClass() != type); i++) {
            Thread.sleep(25);
        }
        if (current() == null || current().getClass() != type) {
            fail("expected a " + type.getName() + " but " + current() + " is shown");
        }
        return await(current());
    }

    /** Draws a canvas as the phone does, on its event thread; what it throws fails the test. */
    static void paint(final Displayable screen) throws Exception {
        if (!(screen instanceof Canvas)) {
            return;
        }
        final Throwable[] thrown = new Throwable[1];
        final boolean[] done = new boolean[1];
        // callSerially runs after the events already queued on the event thread; the wait below
        // blocks until it has run.
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    Image image = Image.createImage(screen.getWidth(), screen.getHeight());
                    screen.getClass().getMethod("paint", Graphics.class).invoke(screen, image.getGraphics());
                } catch (InvocationTargetException e) {
                    // The cause is unwrapped so that paint's own exception is reported.
                    thrown[0] = e.getCause();
                } catch (Exception e) {
                    thrown[0] = e;
                }
                synchronized (done) {
                    // The flag is set under the lock and the waiter loops on it, so neither a
                    // missed notify nor a spurious wakeup breaks the wait.
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                done.wait();
            }
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /** The labels of the screen's commands, as its Options menu lists them. */
    static String commands(Displayable screen) throws Exception {
        StringBuffer labels = new StringBuffer();
        // getCommands is not public, so it is called through reflection.
        Vector commands = commandList(screen);
        for (int i = 0; i < commands.size(); i++) {
            labels.append(((Command) commands.elementAt(i)).getLabel()).append(';');
        }
        return labels.toString();
    }

    /** Waits until the screen offers just these commands. */
    static void awaitCommands(Displayable screen, String labels) throws Exception {
        for (int i = 0; i < 400 && !commands(screen).equals(labels); i++) {
            Thread.sleep(25);
        }
        org.junit.Assert.assertEquals(labels, commands(screen));
    }

    /** Picks the command of that label from the shown screen's Options menu. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        paint(screen); // after the paints queued before it, which may change the commands
        // the account screen removes and adds its commands while it paints, so a look may fall in between
        for (int tries = 0; tries < 40; tries++) {
            Vector commands = commandList(screen);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    // The command goes straight to commandAction, as if picked from the menu.
                    display().commandAction(c, screen);
                    return;
                }
            }
            // Retries for up to 40 * 25 ms = 1 s.
            Thread.sleep(25);
        }
        fail("no command " + label + " on " + screen + ": " + commands(screen));
    }

    /** Presses the joystick key of that game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static void key(int gameAction) throws Exception {
        Canvas canvas = (Canvas) current();
        // getDeclaredMethod finds keyPressed only when the canvas class itself declares it.
        Method keyPressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        // getKeyCode turns the game action into that canvas's key code.
        keyPressed.invoke(canvas, canvas.getKeyCode(gameAction));
    }

    /** A private field of a screen (or a static one of a class), as the screen holds it now. */
    static Object field(Object screen, String name) throws Exception {
        Class type = screen instanceof Class ? (Class) screen : screen.getClass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A static field is read with a null receiver.
        return field.get(screen instanceof Class ? null : screen);
    }

    /** Waits until a private field of the screen holds the value. */
    static void awaitField(Object screen, String name, Object value) throws Exception {
        // The values are compared as text, so a boolean, a number or null can be awaited; null
        // matches a field that holds null.
        for (int i = 0; i < 400 && !String.valueOf(value).equals(String.valueOf(field(screen, name))); i++) {
            Thread.sleep(25);
        }
        org.junit.Assert.assertEquals(name, String.valueOf(value), String.valueOf(field(screen, name)));
    }

    private static Vector commandList(Displayable screen) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(screen);
    }
}
