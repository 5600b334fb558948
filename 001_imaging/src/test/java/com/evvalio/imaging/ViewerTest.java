package com.evvalio.imaging;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The picture viewer's jobs, through GetPicturesController against an Apache-style index. */
@SuppressWarnings("removal")
public class ViewerTest {

    static IndexServer server;
    static final Color[] SET1 = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    static final Color[] SET2 = {Color.CYAN, Color.WHITE};
    GetPicturesController viewer;

    @BeforeClass
    public static void servePictures() throws Exception {
        server = new IndexServer();
        for (int i = 0; i < SET1.length; i++) {
            server.picture("pictures/set1/" + (char) ('a' + i) + ".jpg", SET1[i], 160, 80);
        }
        for (int i = 0; i < SET2.length; i++) {
            server.picture("pictures/set2/" + (char) ('a' + i) + ".jpg", SET2[i], 160, 80);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeWindows() {
        UserComms.applet = null;
        UserComms.alertWindows = false;
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    @Test
    public void startListsTheFoldersOfTheUrl() {
        viewer = new GetPicturesController(server.url() + "pictures/");
        assertEquals(List.of("Choose Picture Folder", "set1", "set2"), items(viewer));
    }

    @Test
    public void choosingFoldersPutsEachThumbnailInItsOwnCell() throws Exception {
        viewer = new GetPicturesController(server.url() + "pictures/");
        openFolder("set1", SET1, 3, 2);
        // the next folder gets a new canvas holding only its own pictures
        openFolder("set2", SET2, 2, 2);
    }

    @Test
    public void thumbnailsKeepTheirCellsPastABrokenPictureAndAGrowingGrid() throws Exception {
        viewer = new GetPicturesController(server.url() + "pictures/");
        PictureIndexCanvas canvas = viewer.pictureIndexCanvas;
        canvas.checkGridSpace(1);
        FileRequest broken = new FileRequest(null, null, 0, "broken.jpg");
        broken.setFileBytes(new byte[] {1, 2, 3});
        FileRequest next = new FileRequest(null, null, 1, "b.jpg");
        next.setFileBytes(Files.readAllBytes(new File(server.root, "pictures/set1/b.jpg").toPath()));
        // the picture that cannot be decoded frees the throttle for the next one
        viewer.imageSpooler.addRequest(broken);
        viewer.imageSpooler.addRequest(next);
        waitFor(() -> near(paint(canvas).getRGB(cellX(canvas, 1, 2), cellY(canvas, 0, 2)), SET1[1]), "the picture after a broken one");
        // growing the grid to 3 x 2 moves the thumbnail to its new cell
        canvas.checkGridSpace(4);
        BufferedImage shown = paint(canvas);
        assertTrue(near(shown.getRGB(cellX(canvas, 1, 3), cellY(canvas, 0, 2)), SET1[1]));
        assertTrue(near(shown.getRGB(cellX(canvas, 2, 3), cellY(canvas, 0, 2)), Color.BLACK));
    }

    @Test
    public void hoverShowsThePictureName() throws Exception {
        PictureIndexCanvas canvas = openSet1();
        send(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, cellX(canvas, 0, 3), cellY(canvas, 1, 2), 0, false));
        assertEquals("d.jpg", find(viewer, TextField.class).getText());
    }

    @Test
    public void clickShowsThePictureScaledAndKeysStepRound() throws Exception {
        PictureIndexCanvas canvas = openSet1();
        send(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, cellX(canvas, 2, 3), cellY(canvas, 0, 2), 1, false));
        int width = canvas.getWidth(), height = canvas.getHeight();
        float scale = Math.min(width / 160f, height / 80f);
        int shownWidth = (int) (160 * scale), shownHeight = (int) (80 * scale);
        waitFor(() -> near(paint(canvas).getRGB(shownWidth - 3, shownHeight - 3), SET1[2]), "picture 2 fills its scaled size");
        if (shownHeight + 3 < height) {
            assertEquals(Color.BLACK.getRGB(), paint(canvas).getRGB(shownWidth / 2, shownHeight + 3));
        }
        for (int next : new int[] {3, 4, 0}) {
            send(canvas, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
            waitFor(() -> near(paint(canvas).getRGB(5, 5), SET1[next]), "picture " + next + " after a key");
        }
        send(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        assertTrue(near(paint(canvas).getRGB(cellX(canvas, 1, 3), cellY(canvas, 0, 2)), SET1[1]));
    }

    @Test
    public void helpButtonOpensTheHelpWindow() throws Exception {
        viewer = new GetPicturesController(server.url() + "pictures/");
        Button help = find(viewer, Button.class);
        send(help, new ActionEvent(help, ActionEvent.ACTION_PERFORMED, help.getLabel()));
        assertTrue(viewer.helpFrame instanceof HelpView && viewer.helpFrame.isShowing());
        assertEquals("Picture Viewer Help", viewer.helpFrame.getTitle());
    }

    @Test
    public void appletOpensTheViewerForItsRelativeParameter() throws Exception {
        URL page = new URL(server.url() + "viewer.html");
        List<String> statusLine = new ArrayList<>();
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getDocumentBase": return page;
                case "getParameter": return "PictureDirectoryURL".equals(args[0]) ? "pictures/" : null;
                case "getAppletContext": return proxy;
                case "showStatus": statusLine.add((String) args[0]); return null;
                default: return null;
            }
        });
        GetPictures applet = new GetPictures();
        applet.setStub((AppletStub) host);
        applet.init();
        viewer = applet.viewerCore;
        assertEquals(new URL(server.url() + "pictures/"), viewer.pictureDirsModel.getUrl());
        assertEquals(List.of("Choose Picture Folder", "set1", "set2"), items(viewer));
        assertTrue(statusLine.toString(), statusLine.contains("Found 2 directories in " + server.url() + "pictures/"));
    }

    PictureIndexCanvas openSet1() throws Exception {
        viewer = new GetPicturesController(server.url() + "pictures/");
        openFolder("set1", SET1, 3, 2);
        return viewer.pictureIndexCanvas;
    }

    /** Chooses the folder as the Choice does, and waits until every cell of the grid shows its picture. */
    void openFolder(String folder, Color[] colors, int columns, int rows) throws Exception {
        viewer.directoryChoice.select(folder);
        send(viewer.directoryChoice, new ItemEvent(viewer.directoryChoice, ItemEvent.ITEM_STATE_CHANGED, folder, ItemEvent.SELECTED));
        PictureIndexCanvas canvas = viewer.pictureIndexCanvas;
        waitFor(() -> {
            BufferedImage shown = paint(canvas);
            for (int i = 0; i < colors.length; i++) {
                if (!near(shown.getRGB(cellX(canvas, i % columns, columns), cellY(canvas, i / columns, rows)), colors[i])) {
                    return false;
                }
            }
            return true;
        }, "every thumbnail of " + folder + " in its cell");
    }

    static int cellX(Component canvas, int column, int columns) {
        return (2 * column + 1) * canvas.getWidth() / (2 * columns);
    }

    static int cellY(Component canvas, int row, int rows) {
        return (2 * row + 1) * canvas.getHeight() / (2 * rows);
    }

    static BufferedImage paint(PictureIndexCanvas canvas) {
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        canvas.paint(image.getGraphics());
        return image;
    }

    static boolean near(int rgb, Color color) {
        Color seen = new Color(rgb);
        return Math.abs(seen.getRed() - color.getRed()) + Math.abs(seen.getGreen() - color.getGreen())
            + Math.abs(seen.getBlue() - color.getBlue()) < 60;
    }

    static void send(Component target, java.awt.AWTEvent event) throws Exception {
        EventQueue.invokeAndWait(() -> target.dispatchEvent(event));
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    static List<String> items(GetPicturesController viewer) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < viewer.directoryChoice.getItemCount(); i++) {
            names.add(viewer.directoryChoice.getItem(i));
        }
        return names;
    }

    static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T inside = child instanceof Container ? find((Container) child, type) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }
}
