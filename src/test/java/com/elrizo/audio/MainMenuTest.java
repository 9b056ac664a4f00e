/*
 * Moves through the main menu with keys and commands. It checks the selected index, the submenu
 * opened by FIRE and by Next, the Help and About alerts, and the Subscribe form and its commands.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The main menu. */
public class MainMenuTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void movesOpensAndOffersHelpAboutAndSubscribe() throws Exception {
        Phone.start(new Catalogue().text("account", "alice").folder);
        Phone.openMainMenu();
        MainMenuCanvas menu = MainMenuCanvas.instance;
        Phone.key(Canvas.UP);
        assertEquals(3, menu.selectedItem);
        Phone.key(Canvas.UP);
        assertEquals(2, menu.selectedItem);
        // Two DOWN from 2 reaching 1 shows that the selection wraps past the last item.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        assertEquals(1, menu.selectedItem);
        Phone.key(Canvas.FIRE);
        Phone.await(MenuCanvas2.class);
        Phone.command("Back");
        Phone.await(menu);
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.await(MenuCanvas2.instance);
        Phone.command("Back");
        Phone.await(menu);

        Phone.command("Help");
        assertEquals("SongWave Help Menu", ((Alert) Phone.await(Alert.class)).getTitle());
        // The alert is left by making the menu current through the display directly, not by a
        // command.
        AirChordPlayer.requestListener.display.setCurrent(menu);
        Phone.await(menu);
        Phone.command("About");
        String about = ((Alert) Phone.await(Alert.class)).getString();
        // indexOf above 0 also requires that some text comes before the user id and session token.
        assertTrue(about, about.indexOf("User ID: alice Activation Code: " + AirChordPlayer.sessionToken) > 0);
        AirChordPlayer.requestListener.display.setCurrent(menu);
        Phone.await(menu);
        Phone.command("Subscribe...");
        Phone.await(AirChordPlayer.subscribeForm);
        assertEquals("Open...;Back;Close;", Phone.commands(AirChordPlayer.subscribeForm));
        Phone.command("Back");
        Phone.await(menu);
    }
}
