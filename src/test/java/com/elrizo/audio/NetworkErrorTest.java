package com.elrizo.audio;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

/** Network error: a list that the server answers empty shows Network Error. */
public class NetworkErrorTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void emptyListShowsNetworkErrorAndBackReturnsToTheSubmenu() throws Exception {
        // The account has no audio, so the stream list comes back empty.
        Phone.start(new Catalogue().text("account", "alice").folder);
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.await(NetworkErrorCanvas.getInstance());
        // The flag stays false, so this error is told apart from a failed activation.
        assertFalse(NetworkErrorCanvas.activationFailed);
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);

        // a reply without a separator is an error too, for a list and for an address
        ScreenNavigator navigator = AirChordPlayer.requestListener;
        // The submenu is shown again before each call, since the error screen replaces it.
        navigator.display.setCurrent(MenuCanvas2.instance);
        navigator.showSongAccount("Server busy");
        Phone.await(NetworkErrorCanvas.getInstance());
        navigator.display.setCurrent(MenuCanvas2.instance);
        navigator.showSongItem("Server busy");
        Phone.await(NetworkErrorCanvas.getInstance());
        // Account lists show the account error screens instead of the network error.
        navigator.showAccountList("Server busy");
        Phone.await(AccountErrorCanvas2.getInstance());
        navigator.showUserVideoList("Server busy");
        Phone.await(AccountErrorCanvas.getInstance());
    }
}
