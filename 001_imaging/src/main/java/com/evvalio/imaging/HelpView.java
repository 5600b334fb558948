package com.evvalio.imaging;

import java.awt.Frame;
import java.awt.TextArea;

/** Frame to display help
 */
public class HelpView extends java.awt.Frame {

    /** The serial version identifier.
     */
    public static final long serialVersionUID = 1027;

    /** Help Frame name
     */
    private static final String HELP_FRAME_TITLE = "Picture Viewer Help";
    
    /** Constructor
     */
    public HelpView() {
        // The string becomes the window title.
        super(HELP_FRAME_TITLE);
        
        // make an adapter to close the frame when the 'x' control is pressed
        addWindowListener(new java.awt.event.WindowAdapter() {

            // The source is this help frame, so only it is disposed; the viewer stays open.
            public void windowClosing(java.awt.event.WindowEvent winEv) {
                ((Frame)winEv.getSource()).dispose();
            }
        });
        
        // create it
        createTextArea();
    }
    
    /** Creates a text area holding the help text and shows the frame
     */
    private void createTextArea() {
        // 15 rows by 50 columns sets the preferred size that pack() uses below.
        final TextArea helpTextArea = new TextArea(15,50);
        // append one line at a time
        helpTextArea.append("     Some Comments To Guide You\n");
        // Each line carries its own newline, because append() adds the text exactly as given.
        helpTextArea.append("\n");
        helpTextArea.append("This JPEG file viewer works in two ways: as a slide\n");
        helpTextArea.append("show, using the space bar to go from picture to picture,\n");
        helpTextArea.append("and as a picture index, where you use your mouse to click\n");
        helpTextArea.append("and select a particular mini-picture (thumbnail) and this\n");
        helpTextArea.append("brings up the full-size picture. Clicking again, takes you\n");
        helpTextArea.append("back to the picture index\n");
        helpTextArea.append("\n");
        helpTextArea.append("The names of directories holding the JPEG files on the\n");
        helpTextArea.append("web server, become the names of the picture folders\n");
        helpTextArea.append("in the picture viewer menu. Adding to your picture collection\n");
        helpTextArea.append("is as simple as copying a file, there are no server scripts\n");
        helpTextArea.append("to run, no slide shows to generate - very easy maintenance !\n");
        helpTextArea.append("\n");
        helpTextArea.append("Please note, The web server must have permission\n");
        helpTextArea.append("to produce directory indexes.\n");
        helpTextArea.append("\n");
        // The leading newline adds a second blank line before the contact line.
        helpTextArea.append("\nemail viewer@picture-site.example for more information/updates");
        helpTextArea.append("\n");
        helpTextArea.append("This software is copyright Alex Sample 2002-2006 and may be\n");
        helpTextArea.append("distributed under the terms of the GNU General Public License\n");
        helpTextArea.append("http://www.gnu.org/licenses/gpl.html\n");
        helpTextArea.append("\n");
        // add the text area to the frame
        add(helpTextArea);
        // pack and show
        pack();
        // The constructor shows the frame, so creating a HelpView is enough to open it.
        setVisible(true);
    }
    
}
