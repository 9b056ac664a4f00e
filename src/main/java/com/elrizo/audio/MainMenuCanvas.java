/*
 * Draws a three-entry main menu over an orange background with a logo and banner, and lets the
 * user move a highlight with the up and down keys. The highlighted entry, held in selectedItem, is
 * opened either by the fire key or by the Next command. Both pass a mode string to
 * MenuCanvas2.create and make that screen current. The other commands show help, subscription and
 * about screens, delete four record stores, or close the MIDlet. getInstance builds one shared
 * instance, whose constructor stores the Display in a static field used for every screen change
 * here.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main menu canvas letting the user choose between the channels
 * and the personal area.
 */
public final class MainMenuCanvas extends Canvas implements CommandListener {
	 
	  private AirChordPlayer midlet;
	  /**
	   * Static, yet assigned in the constructor; since getInstance builds only one instance, it
	   * keeps the Display passed on that first call.
	   */
	  public static Display display;
	  private Font font;
	  
	  /**
	   * Filled once by getInstance; later calls reuse it and their Display and MIDlet arguments
	   * are not used.
	   */
	  public static MainMenuCanvas instance=null;
	  private static Image logoImage = null;
	  private static Image bannerImage = null;
	  private Command nextCommand = null;
	  private Command subscribeCommand = null;
      private Command closeCommand = null;
      private Command helpCommand = null;
      private Command aboutCommand = null;
      private Command deleteClipsCommand = null;
      
	  /**
	   * Highlighted entry, from 1 to 3; it starts on the first entry and wraps around in
	   * keyPressed.
	   */
	  int selectedItem = 1;
	  /**
	   * Canvas size cached by paint and reused by keyPressed as the repaint area.
	   */
	  int width = 0;
	  int height = 0;

	  private MainMenuCanvas(Display display,AirChordPlayer midlet) {
		    this.midlet = midlet;
		    nextCommand = new Command("Next", Command.ITEM, 1);
		    subscribeCommand = new Command("Subscribe...", Command.ITEM, 1);
		    closeCommand = new Command("Close",Command.ITEM,1);
		    helpCommand = new Command("Help", Command.ITEM, 1);
		    aboutCommand = new Command("About", Command.ITEM, 1);
		    deleteClipsCommand = new Command("Delete Saved Clips", Command.ITEM, 1);
			// Prefers the logo supplied by the MIDlet and loads the bundled resource only when
			// that is null; if the resource load throws, logoImage stays null.
			logoImage = AirChordPlayer.getLogoImage();
			if(logoImage == null){
				try{
				logoImage = Image.createImage("/icons/drums_001.png");
				} catch (Exception e){
					logoImage = null;
				}
			}
		    this.display = display;
		    addCommand(nextCommand);
		    addCommand(subscribeCommand);
		    addCommand(helpCommand);
		    addCommand(aboutCommand);
		    addCommand(deleteClipsCommand);
		    addCommand(closeCommand);
		    setCommandListener(this);
		  }

		  public void paint(Graphics g) {

			  int xAudioVideo=0;
			  int y=0;
			  int dy=0;
			  width = getWidth();
			  height = getHeight();
			  xAudioVideo=0;
			  
			  // Left edge of the entries: 10 px on narrow screens, otherwise a quarter of the
			  // width, e.g. 60 px on a 240 px wide screen.
			  if (width <= 130) {
			    xAudioVideo=10;
			  } else {
			    xAudioVideo=width/4;
			  }
			  // Row spacing grows on tall screens: with height 320, y is 160 and the three entries
			  // sit at 190, 220 and 250.
			  if(height < 240){
				  dy = 20;
			  } else {
				  dy = 30;
			  }
			  
			    // The orange fill is painted first so the centred background image, when present,
			    // is drawn over it.
			    g.setColor(0xFF, 0x80, 0x00);
			    g.fillRect(0, 0, width, height);
			    bannerImage = AirChordPlayer.getBackgroundImage();
			    if(bannerImage != null){
				    g.drawImage(bannerImage, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
			    }
			    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			    g.setFont(font);
			    g.setColor(0xFF7F00);
			    g.drawString("Powered By", width - 10, height-50, Graphics.RIGHT | Graphics.TOP);
			    g.drawString("Tunewave", width - 10, height-30, Graphics.RIGHT | Graphics.TOP);
				
			    g.setColor(255,255,255);
			    // Three white rules at height/4 and 5 and 10 px above it, drawn before the logo so
			    // the logo, centred on the lowest rule, is painted over them.
			    g.drawLine(0,height/4 -0, width, height/4 -0);
			    g.drawLine(0, height/4 -5, width, height/4 -5);
			    g.drawLine(0, height/4 -10, width, height/4 - 10);
			    
			    g.setFont(font);
			    g.drawImage(logoImage, width/2, height/4, Graphics.HCENTER | Graphics.VCENTER);
			    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			    y = height/2;
			    // Only one entry is drawn in colour 192 (0x0000C0, blue). The colour goes back to
			    // white right after it, so the order of setColor calls decides the highlight. For
			    // entry 3, blue is set just before the shared draw of entry 3 below.
			    if (selectedItem == 1) {
			        g.setColor(192);
			        g.drawString("1. ToneBox Channels", xAudioVideo, y+dy, 
			                Graphics.TOP|Graphics.LEFT);
			        g.setColor(255, 255, 255);
			        g.drawString("2. My ToneBox", xAudioVideo, y+ 2* dy, 
			                Graphics.TOP|Graphics.LEFT);
			      } else if (selectedItem == 2) {
			        g.drawString("1. ToneBox Channels", xAudioVideo, y+dy, 
			                Graphics.TOP|Graphics.LEFT);
			        g.setColor(192);
			        g.drawString("2. My ToneBox", xAudioVideo, y+ 2*dy, 
			                Graphics.TOP|Graphics.LEFT);
			        g.setColor(255, 255, 255);
			      } else if (selectedItem == 3) {
			        g.drawString("1. ToneBox Channels", xAudioVideo, y+dy, 
			                Graphics.TOP|Graphics.LEFT);
			        g.drawString("2. My ToneBox", xAudioVideo, y+ 2*dy, 
			                Graphics.TOP|Graphics.LEFT);
			        g.setColor(192);
			      }
			    g.drawString("3. ToneBox Clips", xAudioVideo, y+ 3*dy, 
			            Graphics.TOP|Graphics.LEFT);
			    // Back to white so the Options text is not drawn in the highlight colour.
			    g.setColor(255, 255, 255);
			    
			    // getInstance turns on full-screen mode, which hides command labels, so the canvas
			    // draws its own Options hint in the bottom-left corner.
			    g.drawString( "Options" , 10 ,height-30 , Graphics.TOP | Graphics.LEFT );
	  }

		  public static Canvas getInstance(Display disp,AirChordPlayer midlet) {
			    if (instance == null) {
			      instance = new MainMenuCanvas(disp, midlet);
			    }
			    // Applied on every call, not only when the instance is first created.
			    instance.setFullScreenMode(true);
			    return instance;
			  }
		  
		  public void commandAction(Command c, Displayable s) {
			    
			// Only commands raised from this canvas are handled; any other source is ignored.
			if(s == this){
				if(c == nextCommand) {
					try {
						// Same mapping as the fire key: 1 opens the "stream" menu, 2 "myairchord"
						// and 3 "download", each after MenuCanvas2.instance is reset to null.
						if(selectedItem == 1){
						  	MenuCanvas2.instance = null;
						  	display.setCurrent(MenuCanvas2.create(display,this,"stream"));
						}
						if(selectedItem == 2){
							MenuCanvas2.instance = null;
						  	display.setCurrent(MenuCanvas2.create(display,this,"myairchord"));
						  }
						if(selectedItem == 3){
							MenuCanvas2.instance = null;
						  	display.setCurrent(MenuCanvas2.create(display,this,"download"));
						  }
						return;
					}catch(Exception e) {
						
					}
					
				} else if(c == closeCommand){
					// destroyApp(true) runs the MIDlet's cleanup first; notifyDestroyed then tells
					// the platform the MIDlet has finished.
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
				} else if(c == helpCommand){
					HelpAlert.show(display);
				} else if(c == subscribeCommand){
					display.setCurrent(AirChordPlayer.subscribeForm);
				} else if(c == aboutCommand){
					// Shows the stored login and session token; Alert.FOREVER keeps the alert up
					// until the user dismisses it.
					Alert alert = new Alert("", "\n User ID: " + AirChordPlayer.userLogin+" Activation Code: "+AirChordPlayer.sessionToken
							+"\n Copyright (c) 2004-2008, Tunewave Inc."
							, null, null);
					alert.setTimeout(Alert.FOREVER);	
					display.setCurrent(alert);
				} else if(c == deleteClipsCommand){
					// Each store is deleted in its own try, so one that is missing or fails does
					// not stop the rest. The 800 ms confirmation is shown whatever happened.
					try{
						RecordStore.deleteRecordStore("airchord-music");
					} catch(Exception e){
						
					}
					try{
						RecordStore.deleteRecordStore("airchord-song-names");
					} catch(Exception e){
						
					}
					try{
						RecordStore.deleteRecordStore("airchord-clip");
					} catch(Exception e){
						
					}
					try{
						RecordStore.deleteRecordStore("airchord-clip-names");
					} catch(Exception e){
						
					}
					Alert alert = new Alert("Warning", "Deleted saved clips", null, null);
					alert.setTimeout(800);	
					display.setCurrent(alert);
				}
			} 
		}
		  
	    

		  protected void keyPressed(int keyCode) {
			    int gameAction = getGameAction(keyCode);
			    switch (gameAction) {
			// UP steps 1 to 3 to 2 to 1, wrapping from the top entry to the bottom one; DOWN goes
			// the other way, with 3 wrapping back to 1.
			case UP :
				if (selectedItem == 1) {
					selectedItem = 3;
					repaint(0,0,width,height);
				} else if ( selectedItem == 2) {
					selectedItem = 1;
					repaint(0,0,width,height);
				} else if (selectedItem == 3) {
					selectedItem = 2;
					repaint(0,0,width,height);
				}
				break;
			case DOWN :
				if (selectedItem == 1) {
					selectedItem = 2;
					repaint(0,0,width,height);
				} else if (selectedItem == 2) {
					selectedItem = 3;
					repaint(0,0,width,height);
				} else if (selectedItem == 3) {
					selectedItem = 1;
					repaint(0,0,width,height);
				}
				break;
			// Fire opens the highlighted entry exactly as the Next command does. An exception
			// while building the next screen is caught and the menu stays current. The case then
			// falls into default, which only breaks.
			case FIRE :
			try{
					if(selectedItem == 1){
						MenuCanvas2.instance = null;
					  	display.setCurrent(MenuCanvas2.create(display,this,"stream"));
					}
					if(selectedItem == 2){
						MenuCanvas2.instance = null;
					  	display.setCurrent(MenuCanvas2.create(display,this,"myairchord"));
					  }
					if(selectedItem == 3){
						MenuCanvas2.instance = null;
					  	display.setCurrent(MenuCanvas2.create(display,this,"download"));
					  }
					
				}catch(Exception e) {
				
				}
			default :
				break;
			}
		
		  }

		 
}
