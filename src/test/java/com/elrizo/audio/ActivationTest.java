/*
 * Runs the first start twice over one data folder, first with no account file and then with one.
 * Without the account, Next from the about screen must reach the network error screen with
 * activationFailed set. With the account, Next must reach the account screen, clear the flag and
 * store "alice".
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

/** First start and activation. */
public class ActivationTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void nextActivatesTheAccountOrShowsActivationFailed() throws Exception {
        Catalogue data = new Catalogue();
        Phone.start(data.folder);
        Phone.await(AboutCanvas.class);
        Phone.command("Help");
        assertEquals("Melodix Help Menu", ((Alert) Phone.await(Alert.class)).getTitle());
        AirChordPlayer.requestListener.display.setCurrent(AboutCanvas.getInstance());
        Phone.await(AboutCanvas.getInstance());
        Phone.command("Next");
        Phone.await(NetworkErrorCanvas.getInstance());
        assertTrue(NetworkErrorCanvas.activationFailed);
        Phone.command("Back");
        Phone.await(AboutCanvas.getInstance());

        // The account file is written while the app keeps running, so the next Next sees it; the
        // asserts show that the trailing newline does not end up in the user id.
        data.text("account", "alice\n");
        Phone.command("Next");
        Phone.await(AccountCanvas.class);
        assertEquals("alice", AccountCanvas.userId);
        assertFalse(NetworkErrorCanvas.activationFailed);
        assertEquals("alice", ServerConfig.loadUser());
        Phone.command("Menu");
        Phone.await(MainMenuCanvas.class);

        // a second activation replaces the stored login
        AirChordPlayer.requestListener.login("bob|654321|");
        // The reply is split on '|': the first field becomes the stored user and the second the
        // session token.
        assertEquals("bob", ServerConfig.loadUser());
        assertEquals("654321", AirChordPlayer.sessionToken);
    }
}
