package com.evvalio.imaging;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PackedColorModel;

/**
 * Useful image manipulation code which can be applied non-destructively, to a buffered image data set to create a 
 * new Image. 
 */

public final class ImageFilters {
    
    /**
     * Applies self-selective blur to an image.
     * 
     * @param inImage -  A BufferedImage containing the image to be modified.
     * @param blurredImage - A BufferedImage the same size as
     * inImage, to store the output blurred image.
     */
    static void selectiveBlurFilter
        (BufferedImage inImage, BufferedImage blurredImage) {
        // avoid the edge pixels, as too complicated to include in loops here
        // easier to output the unmodified border from the input
        int lastX = inImage.getWidth() - 1;
        // The border is copied unchanged so the interior loops, running from 1 to last - 1, only
        // ever ask leastGreenLineBlur for 3x3 regions inside the image. Images 1 or 2 pixels wide
        // or high get a plain copy.
        int lastY = inImage.getHeight() - 1;
        int newRGB = 0;
        
        // output unchanged bottom row: 
        for (int x = lastX; x >= 0; x--) {
            // blurredImage must be a different object from inImage. Pixels are written right to
            // left and bottom to top, so if both were the same image, the S and E neighbours read
            // later would already be blurred.
            blurredImage.setRGB(x, lastY, inImage.getRGB(x, lastY));
        }
        // process and copy middle of image: 
        // TODO in the future, explore averaging outputs over more combinations:
        for (int y = lastY - 1; y > 0; y--) {
            // RHS
            blurredImage.setRGB (lastX, y, inImage.getRGB(lastX, y));
            for (int x = lastX - 1; x > 0; x--) {
                newRGB = leastGreenLineBlur(x, y, inImage);
                blurredImage.setRGB(x, y, newRGB);
            }
            // LHS
            blurredImage.setRGB (0, y, inImage.getRGB(0, y));
        }
        // output unchanged top row: 
        for (int x = lastX; x >= 0; x--) {
            blurredImage.setRGB(x, 0, inImage.getRGB(x, 0));
        }
        return;
    }

    
    /**
     * Average each component (RGB) of the central pixel
     * in a 3 x 3 region with the mean of the opposite neighbour pair
     * whose green mean is closest to the central pixel's green. 
     * The 8 surrounding pixels are organnized into 4 colinear pairs, 
     * and the central pixel's green component is compared against the 
     * green means of each pair. The least difference 
     * from the central pixel selects the pairing, and the central pixel is 
     * then averaged with the pair-mean for each component. The 
     * averages are packed into then returned within an integer value. 
     * 
     * This implementation is independent of the underlying colour and pixel 
     * representation, only assuming the use of 3 primary components in each
     * pixel, so no standards or assumptions have been made about which order
     * each colour component is stored within each pixel value. 
     * 
     * @param x x coordinate of pixel in which to centre the 3 x 3 region. 
     * Note that clipping does not occur within this function, and this must 
     * be called within legal pixel coordinates (strictly greater than 0, 
     * and within 1 of array edge.)
     * @param y y coordinate of pixel in which to centre the 3 x 3 region.  
     * Note that clipping does not occur within this function, and this must 
     * be called within legal pixel coordinates (strictly greater than 0, 
     * and within 1 of array edge.)
     * @param image The image from which the region is chosen, containing
     * many pixels, not just a single value or region. Must contain only 
     * 3 significant primary components in any order, or else the 
     * computed result will not be well defined.
     * @return The output value is the rectangularly ordered upper left 
     * to lower right pixel triplet, each component of which has been 
     * mean filtered in the 'least line' method. 
     */
    static int leastGreenLineBlur(int x, int y, BufferedImage image) {

        // Obtain the ColorModel to map between the int pixel, and the color
        // components: getRGB() gives pixels in the default RGB model. 
        PackedColorModel colorModel = 
            (PackedColorModel) ColorModel.getRGBdefault();
        
        // Get the central pixel, as a 32 bit int packed pixel
        int currPix = image.getRGB(x, y);

        // Translate green component into readable int value for comparison
        int currGreen = colorModel.getGreen(currPix);

        // Organize 8 immediate neighbourhood pixels into adjacency based array
        // as 32 bit int values, indexed clockwise from north (above).
        int[] neighbours = new int[8];
        
        // Populate an array of neighbours, clockwise, from north
        int index = 0; 
        // Index i and i + 4 must always be opposite neighbours (N/S, NE/SW, E/W, SE/NW), because
        // the pairing loop below relies on it. Reordering these reads would pair non-opposite
        // pixels.
        neighbours [index++] = image.getRGB(x    , y - 1); // North or N
        neighbours [index++] = image.getRGB(x + 1, y - 1); // NE
        neighbours [index++] = image.getRGB(x + 1, y    ); // E
        neighbours [index++] = image.getRGB(x + 1, y + 1); // SE
        neighbours [index++] = image.getRGB(x    , y + 1); // S
        neighbours [index++] = image.getRGB(x - 1, y + 1); // SW
        neighbours [index++] = image.getRGB(x - 1, y    ); // W
        neighbours [index++] = image.getRGB(x - 1, y - 1); // NW

        // Measure green component differences
        // (start above the largest possible difference so a line is always chosen)
        int minDiff = 256, minDiffIndex = -1, tempDiff = 0; 
        int[] greenLineMeans = new int[4];
        for (int i = 0; i < 4; i++) {
            // The pair mean truncates: greens 100 and 103 give 101.
            greenLineMeans[i] = 
                ( colorModel.getGreen(neighbours[i]) + 
                        colorModel.getGreen(neighbours[i + 4]) )  >>> 1;
            // Find smallest difference from center of this pair vs this 
            // complimentary triplet:
            tempDiff = Math.abs(greenLineMeans[i] - currGreen);
            // The strict < keeps the first pair in clockwise order on a tie, so N/S wins over any
            // later pair with an equal difference.
            if (tempDiff < minDiff) {
                minDiff = tempDiff;
                minDiffIndex = i;
            }
            // Ignoring case of ties (=)
        }

        // Now just re-compute each RGB component of new color using 3 masks
        int blurred = 0;
        // Default RGB masks come in red, green, blue, alpha order. The loop uses indices 0 to 2
        // only, so the alpha byte of the result is always 0.
        int[] masks = colorModel.getMasks(); 
        int neighbourMean = 0; 
        for (int maskIndex = 0; maskIndex <= 2; maskIndex++) {
            int currMask = masks[maskIndex];
            int currValue = currPix & currMask, newValue = 0; 
            // The components are summed while still in place; for red, 0xFF0000 + 0xFF0000 =
            // 0x1FE0000 still fits in an int. After >>> 1, the final & drops the bit that slides
            // into the next lower component. For example, red 0x010000 + 0 becomes 0x008000, which
            // is masked to 0.
            neighbourMean = (
                (neighbours [minDiffIndex] & currMask) + 
                (neighbours [minDiffIndex + 4] & currMask) )
                >>> 1 & currMask;
            // Form sample-weight-averaged output
            newValue = (currValue + neighbourMean) >>> 1 & currMask;
            // Reconstruct modified colour pixel component, using new value:
            blurred = blurred | newValue;
        }
        
        // Packed in the default RGB layout, ready for setRGB.
        return blurred;
    }
    
}
