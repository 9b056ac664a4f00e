package com.elrizo.audio;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

/** Job 9: a list that the server answers empty shows Network Error. */
public class NetworkErrorTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void emptyListShowsNetworkErrorAndBackReturnsToTheSubmenu() throws Exception {
        Phone.start(new Catalogue().text("account", "alice").folder);
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.await(NetworkErrorCanvas.getInstance());
        assertFalse(NetworkErrorCanvas.activationFailed);
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);
    }
}
