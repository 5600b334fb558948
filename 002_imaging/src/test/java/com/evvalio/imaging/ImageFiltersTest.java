package com.evvalio.imaging;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** The selective blur used by degraining. */
public class ImageFiltersTest {

    @Test
    public void blurAveragesWithTheNeighbourPairNearestInGreenAndKeepsTheBorder() {
        int[][] rgb = {
            {0x00FA00, 0xC85A00, 0x000A00},  // NW, N, NE
            {0x000000, 0x646464, 0x000000},  // W, centre, E
            {0x00FA00, 0x006E28, 0x000A00},  // SW, S, SE
        };
        // packed pixels, and component ones as a decoded JPEG has
        for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_3BYTE_BGR}) {
            BufferedImage image = new BufferedImage(3, 3, type);
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    image.setRGB(x, y, rgb[y][x]);
                }
            }
            BufferedImage blurred = new BufferedImage(3, 3, type);
            ImageFilters.selectiveBlurFilter(image, blurred);
            // N/S green mean (90 + 110) / 2 = 100 matches the centre: mean (100, 100, 20), with centre (100, 100, 60)
            assertEquals(0x64643C, blurred.getRGB(1, 1) & 0xFFFFFF);
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    if (x != 1 || y != 1) {
                        assertEquals(rgb[y][x], blurred.getRGB(x, y) & 0xFFFFFF);
                    }
                }
            }
        }
    }
}
