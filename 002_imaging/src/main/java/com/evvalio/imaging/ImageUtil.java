package com.evvalio.imaging;

import com.sun.imageio.plugins.jpeg.JPEGImageWriter;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * General image handling functions supporting the application. 
 */

public class ImageUtil {

    /**
     * Saves a BufferedImage to disk at a give location on disk at a given 
     * quality. Works well for JPEG output.
     * After export it removes the writer instance and closes output stream. 
     * 
     * @param jpgFlag
     * format string, not used: output is always JPEG
     * @param outImage image to store in the destination
     * @param JPEGcompression JPEG compression quality in [0, 1]; higher 
     * values give larger files and fewer perceived artifacts. Values outside
     * this range write no image.
     * @param baseline true for a baseline JPEG, false for a progressive one
     * @param fos file stream already initialized connected to 
     * where the file will be saved
     * @throws IOException if writing the image fails
     */
    @SuppressWarnings("restriction")
	public static void saveAsJPEG(
    		String jpgFlag, // obsolete
    		BufferedImage outImage, 
    		float JPEGcompression, boolean baseline, FileOutputStream fos) throws IOException {
        
    	// Obtain the JPEG writer
    	JPEGImageWriter imageWriter = (JPEGImageWriter) 
        ImageIO.getImageWritersBySuffix("jpeg").next();

    	// wrap the file stream as an image output stream
        ImageOutputStream ios = ImageIO.createImageOutputStream (fos);

        imageWriter.setOutput (ios);

        // Out-of-range quality skips only the write; closing the stream and disposing the writer
        // below still happen.
        if (JPEGcompression >= 0 && JPEGcompression <= 1) {
        JPEGImageWriteParam jpegParams = (JPEGImageWriteParam) 
              imageWriter.getDefaultWriteParam();
        // Explicit mode must be set before setCompressionQuality, which otherwise throws
        // IllegalStateException.
        jpegParams.setCompressionMode (ImageWriteParam.MODE_EXPLICIT);
        jpegParams.setCompressionQuality (JPEGcompression);
        if (!baseline) {
            // MODE_DEFAULT lets the writer use its own progressive scan layout. With baseline
            // true, the default param's progressive setting is left untouched.
            jpegParams.setProgressiveMode (ImageWriteParam.MODE_DEFAULT);
        }
        
        // write to the output stream
        imageWriter.write(
                null, new IIOImage(outImage, null, null), jpegParams) ;
        }
        // Closing ios flushes the encoded bytes into fos; fos itself stays the caller's to close.
        ios.close(); // close the image output stream
    
        imageWriter.dispose(); // clear up the JPEG writer resources
    }
    

    /**
     * Works out a suitable scale between 1 and 0 to scale an image to a 
     * certain desired size. Currently maintains the image aspect. 
     * 
     * @param image image to be resized
     * @param desiredWidth maximum width in pixels
     * @param desiredHeight maximum height in pixels
     * @return a scaling & sizing factor in the range of (0.0, 1.0]
     */
    static float getScaleFactor 
            (BufferedImage image, int desiredWidth, int desiredHeight) {
        float imageX = image.getWidth();
        float imageY = image.getHeight();
        // Cast used to ensure floating point outputs:
        float maxX = desiredWidth;
        float maxY = desiredHeight;
        float scaleX = maxX / imageX; 
        float scaleY = maxY / imageY;
        // Taking the smaller ratio keeps both sides within bounds at the original aspect. A
        // 3000x1000 image with 1200x800 limits gives 0.4 and 0.8, so 0.4 is used, giving 1200x400.
        float scaleBoth = (scaleX < scaleY) ? scaleX : scaleY;
        // Alter this calculation of both scale factors together if 
        // aspect adjustment is bing introduced?
        // Currently constrain such that only images larger than the limits 
        // are made smaller...
        scaleBoth = (scaleBoth > 1.0) ? 1.0f : scaleBoth;
        // The cap at 1 means images already within the limits keep their original size.
        return  scaleBoth;
    }
}
