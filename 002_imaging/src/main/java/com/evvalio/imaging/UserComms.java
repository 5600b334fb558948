/*
 * Sends messages to the console: inform goes to standard output and warn goes to standard error.
 * When the static applet field is set, both also show the message in its status bar. When
 * alertWindows is true, warn also opens a small AWT window with an OK button.
 */
package com.evvalio.imaging;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UserComms {
	public static Applet applet=null;
	public static boolean alertWindows=false;
	public static void inform(String message) {
		System.out.println(message);
		if (applet!=null) {
			applet.showStatus(message);
		}
	}
	public static void warn(String message) {
		System.err.println(message);
		if (applet!=null) {
			applet.showStatus(message);
		}
		if (alertWindows) {
			alertFrame ("Warning", message);
		}
	}
	public static void alertFrame(String frameMessage, String labelMessage)
	{
		Frame warnFrame= new Frame(frameMessage);
		warnFrame.add( "Center", new Label(labelMessage,Label.CENTER));
		Button okButton= new Button("OK");
		// The button's parent is the alert frame it was added to, so the cast and dispose close
		// just that window.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent action ){
				((Frame)((Component)(action.getSource())).getParent()).dispose();
			}
		});
		warnFrame.add("South", okButton);
		warnFrame.pack();
		warnFrame.setVisible(true);
	}
}
