/*
 * Stand-in for the browser's applet host: not part of the imaging project.
 * No applet runner works on Java 17, so this file does the host's part for the
 * GetPictures applet: it gives the applet the page's URL, the page's
 * PictureDirectoryURL parameter and a status line (printed to standard output),
 * shows it in a Frame and calls init() and start().
 * Usage: java -cp CLASSPATH stubs/AppletHost.java PAGE_URL PICTURE_DIRECTORY_URL
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.net.URL;

import com.evvalio.imaging.GetPictures;

@SuppressWarnings("removal")
public class AppletHost {

    public static void main(String[] args) throws Exception {
        final URL page = new URL(args[0]);
        final GetPictures applet = new GetPictures();
        // one handler answers the applet's calls to its stub and its context
        Object host = Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, callArgs) -> {
            switch (method.getName()) {
                case "isActive": return true;
                case "getDocumentBase": return page;
                case "getCodeBase": return new URL(page, ".");
                case "getParameter": return "PictureDirectoryURL".equals(callArgs[0]) ? args[1] : null;
                case "getAppletContext": return proxy;
                case "showStatus": System.out.println("[status line] " + callArgs[0]); return null;
                default: return null;
            }
        });
        applet.setStub((AppletStub) host);
        Frame pageFrame = new Frame("Applet host: " + page);
        pageFrame.add(applet);
        pageFrame.setSize(400, 100);
        pageFrame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                System.exit(0);
            }
        });
        pageFrame.setVisible(true);
        applet.init();
        applet.start();
    }
}
