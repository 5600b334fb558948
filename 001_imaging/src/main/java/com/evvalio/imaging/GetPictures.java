package com.evvalio.imaging;

import java.net.MalformedURLException;
import java.net.URL;

/** GetPictures applet/application.
    <br>Can be used as a <b>Java Applet</b> in a web browser or as a
    standalone application.<br>
    <br>
    As an applet it reads the parameter "PictureDirectoryURL", which may be
    relative to the page holding the applet.<br>
    As an application it takes the URL of the picture directory as its first
    argument, or uses DEFAULT_URL.<br>
    The URL must point to a web server directory that produces an HTML index.<br>
    Either way a GetPicturesController frame does the work.
    @see GetPicturesController
 */
public class GetPictures extends java.applet.Applet {
    
    /** The serial version identifier.
     */
    public static final long serialVersionUID = 1025;
    
    /** A reminder of how to contact the author.
     */
    public static final String EMAIL_CONTACT = "viewer@picture-site.example";
    
    /** Message printed when help is asked for on the command line.
     */
    public static final String APPLICATION_USAGE = "Usage: java GetPictures URL_of_directory(must be html index of directories)";
    
    /** URL used when no command line argument is given.
     */
    public static final String DEFAULT_URL = "http://www.picture-site.example/personal/picture_pages/";
    
    /** The URL string of the picture directory, from the applet parameter
        "PictureDirectoryURL" combined with the URL of the HTML page containing the applet.
     */
    private String baseUrlStr = null;
    
    /** The message drawn in the applet area
     */
    private String loadingMessage = "Pictures will display in a popup window.";
    
    /** The GetPicturesController frame that does all the work
    */
    GetPicturesController viewerCore = null;

    
    /** init() the applet. Reads the picture directory URL and creates the
        GetPicturesController frame for it.
    */
    public void init() {
        super.init();
        // These are set before the first UserComms call below, so that call already sees them.
        UserComms.applet = this;
        UserComms.alertWindows = true;
        UserComms.inform("Starting the picture viewer frame");
        // get the parameter defined in the applet's html.
        baseUrlStr = getParameter("PictureDirectoryURL");
        baseUrlStr = mergeRelativeURL(getDocumentBase(), baseUrlStr);
        // creates the controller frame
        viewerCore = new GetPicturesController(baseUrlStr);
        // put an Adapter on the frame that dispose()s on closing
        java.awt.event.WindowListener winListener = new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e ) {
                // Closing the window disposes only the frame; the applet itself stays loaded.
                viewerCore.dispose();
            }
        };
        viewerCore.addWindowListener(winListener);
        viewerCore.setEnabled(true);
    }
    
    /** mergeRelativeURL makes sure that the URL string passed in is absolute.
        A string starting with "http:" is returned as it is, otherwise it is
        resolved against baseURL. If that fails the string is returned unchanged.
    */
    String mergeRelativeURL(java.net.URL baseURL, String newURLString) {
        
        // Only the lower-case "http:" prefix skips resolution. Other absolute URLs are passed
        // through new URL(base, spec), which keeps them as they are.
        if(newURLString.startsWith("http:")) {
            // already done, return String as is.
            return(newURLString);
        }
        try {
            URL tempURL = new URL(baseURL, newURLString);
            return tempURL.toString();
        } catch (MalformedURLException malformedURLEx) {
            // The string is returned unchanged. A URL built from it later will fail.
            UserComms.warn("Unable to combine " + newURLString + " and " + baseURL);
            // This will definitely fail.
            return(newURLString);
        }
    }
    
    /** Draws a border and the loading message in the applet area.
    */
    public void paint(java.awt.Graphics g) {
        // drawRect covers width + 1 by height + 1 pixels, so 1 is taken off to keep the right and
        // bottom edges inside the applet.
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        g.drawString(loadingMessage, 20, 20);
    }
    
    /** Describes the applet parameters.
     */
    public String[][] getParameterInfo() {
        // Each row holds a parameter name, its type and a description, the layout
        // Applet.getParameterInfo() expects.
        String[][] appletInfo = {
            {"PictureDirectoryURL", "String", "URL of a webserver accessible directory and from where an HTML index will be generated (normal file URL will not work)"}
        };
        return appletInfo;
    }
    
    /** Describes the applet.
     */
    public String getAppletInfo() {
        return "Web-based picture viewer developed by Alex Sample viewer@picture-site.example";
    }
    
    /** destroy() is the last word - release the core so it can be gc()'d.
    */
    public void destroy () {
        // Clearing the reference does not dispose the frame. A frame still on screen stays until
        // it is closed.
        viewerCore = null;
    }

    /** Launch the application.
        @param args String[] command line arguments, the first is the picture directory URL
        @exception Exception if there is an application launching error.
     */
    public static void main(String[] args) throws Exception {
        
        // No applet is set here, unlike in init().
        UserComms.alertWindows = true;
        
        // declare the frame pointer
        GetPicturesController displayFrame = null;
        String baseUrlString = null;
        
        // check argument count
        if (args.length > 0) {
            // check case-insensitive for "-help"
            if(args[0].toLowerCase().indexOf("-help") >= 0) {
                // if yes, print usage and exit
                System.err.println(GetPictures.APPLICATION_USAGE);
                // "-help" is matched anywhere in the lower-cased first argument, so "--HELP" also
                // prints the usage and exits with status 0.
                System.exit(0);
            }
            // Any other first argument is taken as the directory URL, and further arguments are
            // ignored.
            baseUrlString = args[0];
        } else {
            baseUrlString =  GetPictures.DEFAULT_URL;
        }
        
        // put an Adapter on the frame that System.exit()s on closing
        java.awt.event.WindowListener winListener = new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e ) {
                // Closing the frame ends the whole JVM, not just the window.
                System.exit(0);
            }
        };
        // create the Frame and show
        displayFrame = new GetPicturesController(baseUrlString);
        displayFrame.addWindowListener(winListener);
        // main() returns here. The AWT threads keep the application running until the frame is
        // closed.
        displayFrame.setEnabled(true);
    }
}
