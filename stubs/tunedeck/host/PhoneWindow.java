/*
 * Stand-in for the phone's Options soft key. MicroEmulator 2.0.4 offers the commands of a
 * full-screen Canvas through no key: it hands the soft keys to the Canvas as plain key codes,
 * which TuneDeck's screens ignore. This start runs MicroEmulator's window (org.microemu.app.Main,
 * with the same arguments) and, as a phone does, lets either soft key of a full-screen Canvas
 * open an "Options" list of that Canvas's commands; the one chosen goes to the Canvas.
 */
package tunedeck.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Main;

public final class PhoneWindow implements InvocationHandler, CommandListener {

    private final Command back = new Command("Back", Command.BACK, 1);

    private final DisplayAccess display;
    private List options;
    private Vector commands;
    private Displayable canvas;

    private PhoneWindow(DisplayAccess display) {
        this.display = display;
    }

    public static void main(String[] args) throws Exception {
        Main.main(args);
        // every start of the MIDlet gets a display of its own: wrap each
        while (true) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null
                    && !Proxy.isProxyClass(access.getDisplayAccess().getClass())) {
                access.setDisplayAccess((DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
                        new Class[] { DisplayAccess.class }, new PhoneWindow(access.getDisplayAccess())));
            }
            Thread.sleep(200);
        }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Displayable current = display.getCurrent();
        if (method.getName().equals("keyPressed") && (((Integer) args[0]).intValue() == -6
                || ((Integer) args[0]).intValue() == -7) && current instanceof Canvas && display.isFullScreenMode()) {
            showOptions(current);
            return null;
        }
        try {
            return method.invoke(display, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private void showOptions(Displayable screen) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        commands = (Vector) ((Vector) getCommands.invoke(screen)).clone();
        if (commands.isEmpty()) {
            return;
        }
        canvas = screen;
        options = new List("Options", List.IMPLICIT);
        for (int i = 0; i < commands.size(); i++) {
            options.append(((Command) commands.elementAt(i)).getLabel(), null);
        }
        options.addCommand(back);
        options.setCommandListener(this);
        display.setCurrent(options);
    }

    public void commandAction(Command command, Displayable list) {
        display.setCurrent(canvas);
        if (command == List.SELECT_COMMAND) {
            display.commandAction((Command) commands.elementAt(options.getSelectedIndex()), canvas);
        }
    }
}
