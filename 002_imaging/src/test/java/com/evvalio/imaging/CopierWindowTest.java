package com.evvalio.imaging;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** JPEGCopierGUI's Start run, with both Yes/No rows set to Yes. */
public class CopierWindowTest {

    @After
    public void closeWindows() {
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    @Test
    public void startCopiesAndReportsTheWrittenSize() throws Exception {
        File source = Files.createTempDirectory("pics").toFile();
        CopierTest.picture(new File(source, "a.jpg"), 400, 300, "jpeg");
        CopierTest.picture(new File(source, "sub/b.jpg"), 120, 240, "jpeg");
        JPEGCopierGUI window = new JPEGCopierGUI();
        window.inputFolder = source;
        window.outputFolder = new File(source + "-out");
        List<AbstractButton> buttons = new ArrayList<>();
        collect(window, AbstractButton.class, buttons);
        SwingUtilities.invokeAndWait(() -> {
            window.widthField.setText("200");
            window.heightField.setText("ten");
            for (AbstractButton button : buttons) {
                if (button instanceof JRadioButton && button.getText().equals("Yes")
                        || button.getText().equals("Start Copying")) {
                    button.doClick();
                }
            }
        });
        window.runningThread.join(20000);
        List<javax.swing.JLabel> rows = new ArrayList<>();
        collect(window, javax.swing.JLabel.class, rows);
        assertTrue(rows.stream().anyMatch(label -> label.getText().equals(JPEGCopierGUI.ULTRA_QUAL_TOGGLE_LABEL_STR)));
        assertEquals(2, buttons.stream().filter(button -> button.getText().equals("Yes") && button.isSelected()).count());

        // the bad height was warned about and the default maximum height kept
        CopierTest.assertSize(new File(window.outputFolder, "a.jpg"), 200, 150);
        CopierTest.assertSize(new File(window.outputFolder, "sub/b.jpg"), 120, 240);
        long written = new File(window.outputFolder, "a.jpg").length() + new File(window.outputFolder, "sub/b.jpg").length();
        List<Label> labels = new ArrayList<>();
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "Finished".equals(frame.getTitle())) {
                collect(frame, Label.class, labels);
            }
        }
        assertEquals("Total written size= " + written / 1024 + " KB", labels.get(0).getText());
        SwingUtilities.invokeAndWait(() -> assertEquals("2", window.squashedCounterLabel.getText()));
    }

    static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }
}
