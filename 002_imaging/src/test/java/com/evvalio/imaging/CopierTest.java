package com.evvalio.imaging;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.Test;

/** JPEGDirCopy's copy of a tree, its settings and its refusals. */
public class CopierTest {

    @Test
    public void copiesTheTreeFittingEachPictureWithinTheMaximums() throws Exception {
        File source = Files.createTempDirectory("pics").toFile();
        picture(new File(source, "wide.jpg"), 1200, 600, "jpeg");
        picture(new File(source, "sub/small.png"), 100, 50, "png");
        Files.writeString(new File(source, "notes.txt").toPath(), "not a picture");
        File copy = new File(source.getParentFile(), source.getName() + "-copy");

        JPEGDirCopy copier = new JPEGDirCopy(300, 100, 0.8f, false, true, false);
        copier.launchOnAllCores(source, copy);

        assertSize(new File(copy, "wide.jpg"), 200, 100);
        assertSize(new File(copy, "sub/small.png"), 100, 50);
        assertFalse(new File(copy, "notes.txt").exists());
        assertEquals(2, copier.getModel().getWrittenCount());
        assertEquals(new File(copy, "wide.jpg").length() + new File(copy, "sub/small.png").length(),
            copier.getModel().getWrittenSize());
        // baseline false writes progressive JPEGs (SOF2), true baseline ones (SOF0)
        assertTrue(hasMarker(new File(copy, "wide.jpg"), 0xC2));
        File baseline = new File(source.getParentFile(), source.getName() + "-baseline");
        new JPEGDirCopy(300, 100, 0.8f, true, false, false).launchOnAllCores(source, baseline);
        assertTrue(hasMarker(new File(baseline, "wide.jpg"), 0xC0));
        assertFalse(hasMarker(new File(baseline, "wide.jpg"), 0xC2));
    }

    @Test
    public void degrainChangesThePixels() throws Exception {
        File source = Files.createTempDirectory("grain").toFile();
        picture(new File(source, "grain.jpg"), 200, 200, "jpeg");
        File plain = new File(source.getParentFile(), source.getName() + "-plain");
        File degrained = new File(source.getParentFile(), source.getName() + "-degrained");
        new JPEGDirCopy(100, 100, 0.9f, true, false, false).launchOnAllCores(source, plain);
        new JPEGDirCopy(100, 100, 0.9f, true, false, true).launchOnAllCores(source, degrained);
        BufferedImage before = ImageIO.read(new File(plain, "grain.jpg"));
        BufferedImage after = ImageIO.read(new File(degrained, "grain.jpg"));
        long difference = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                difference += Math.abs(new Color(before.getRGB(x, y)).getGreen() - new Color(after.getRGB(x, y)).getGreen());
            }
        }
        assertTrue("mean difference " + difference / 10000.0, difference / 10000.0 > 5);
    }

    @Test
    public void anExistingOutputFolderIsLeftAlone() throws Exception {
        File source = Files.createTempDirectory("pics").toFile();
        picture(new File(source, "a.jpg"), 50, 50, "jpeg");
        File existing = Files.createTempDirectory("existing").toFile();
        JPEGDirCopy copier = new JPEGDirCopy();
        copier.launchOnAllCores(source, existing);
        assertArrayEquals(new String[0], existing.list());
        assertEquals(0, copier.getModel().getWrittenCount());
    }

    @Test
    public void wrongArgumentsAreRefusedWithAMessage() throws Exception {
        File source = Files.createTempDirectory("pics").toFile();
        String out = source + "-out";
        assertRefused("Incorrect number of arguments", source.toString(), out);
        assertRefused("cannot be the same", source.toString(), source + "/.", "10", "10", "0.8", "true", "false", "false");
        assertRefused("Unable to parse", source.toString(), out, "ten", "10", "0.8", "true", "false", "false");
        assertFalse(new File(out).exists());
    }

    static void assertRefused(String message, String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").toString();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = JPEGDirCopy.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertNotEquals(output, 0, process.waitFor());
        assertTrue(output, output.contains(message));
    }

    /** Writes a picture of random grain. */
    static void picture(File file, int width, int height, String format) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Random random = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ImageIO.write(image, format, file);
    }

    static void assertSize(File file, int width, int height) throws IOException {
        BufferedImage image = ImageIO.read(file);
        assertEquals(file + " width", width, image.getWidth());
        assertEquals(file + " height", height, image.getHeight());
    }

    static boolean hasMarker(File jpeg, int marker) throws IOException {
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        for (int i = 0; i + 1 < bytes.length; i++) {
            if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFF) == marker) {
                return true;
            }
        }
        return false;
    }
}
