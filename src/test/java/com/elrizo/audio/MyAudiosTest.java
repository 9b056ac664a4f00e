/*
 * Plays the account's own mp3 from My Audios and checks that the player shows the title and artist
 * from its tag. It then builds the My Audios and My Videos lists directly and picks entries to
 * check the screens they lead to. Finally it deletes the clip, and Next from the submenu must then
 * show AccountErrorCanvas2.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** My Audios: the account's own audio clips. */
public class MyAudiosTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void playsTheAccountsClipOrShowsNoAudios() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice")
                .file("user/alice/audio/Demo.mp3", Catalogue.mp3("Demo", "Alice", 1500));
        Phone.start(data.folder);
        Phone.openMainMenu();
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.awaitList("myAudioClipsList");
        assertEquals("Demo", AccountCanvas.currentList.getString(0));
        Phone.command("Next");

        StreamPlayerCanvas player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitField(player, "activePlayerName", "player1");
        // infoText joins the tag's title and artist from Catalogue.mp3 with two spaces.
        assertEquals("Demo  Alice", player.infoText);
        Phone.awaitField(player, "playThread", null);
        Phone.await(player);
        Phone.command("Back");
        Phone.awaitList("myAudioClipsList");
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);

        // the My Audios list: Saved Clips, and the account form, whose login is its own after the video form's
        AirChordPlayer midlet = NetworkErrorCanvas.midlet;
        midlet.createMyAudiosList();
        midlet.createMyVideosList();
        pick(AirChordPlayer.myAudiosList, 0);
        Phone.await(AirChordPlayer.savedAudioScreen);
        pick(AirChordPlayer.myAudiosList, 1);
        Phone.await(AirChordPlayer.accountForm);
        // Opening the video account form between two audio picks checks that the audio entry still
        // leads to its own form.
        pick(AirChordPlayer.myVideosList, 1);
        Phone.await(AirChordPlayer.accountVideoForm);
        pick(AirChordPlayer.myAudiosList, 1);
        Phone.await(AirChordPlayer.accountForm);
        ((TextField) AirChordPlayer.accountForm.get(0)).setString("alice");
        // With "alice" entered, Next lists that user's clips, showing Demo with four commands.
        Phone.command("Next");
        Phone.await(AirChordPlayer.myAudioClipsList);
        assertEquals("Demo", AirChordPlayer.myAudioClipsList.getString(0));
        assertEquals("Back;Play;Save;Stream;", Phone.commands(AirChordPlayer.myAudioClipsList));
        AirChordPlayer.requestListener.display.setCurrent(MenuCanvas2.instance);
        Phone.await(MenuCanvas2.instance);

        // With the only clip gone, the next Next must end on the error screen and not on the list.
        new File(data.folder, "user/alice/audio/Demo.mp3").delete();
        Phone.command("Next");
        Phone.await(AccountErrorCanvas2.getInstance());
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);
    }

    /** Shows the list and picks its entry with Next. */
    private static void pick(List list, int index) throws Exception {
        AirChordPlayer.requestListener.display.setCurrent(list);
        Phone.await(list);
        // setSelectedIndex fires no command by itself; the Next that follows acts on the new
        // selection.
        list.setSelectedIndex(index, true);
        Phone.command("Next");
    }
}
