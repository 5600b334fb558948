/*
 * Each instance handles one source file: it reads the image, scales it to fit the CopyModel's
 * desired width and height, optionally degrains it, and writes it as a JPEG to the copy path.
 * After a successful write, it adds the file's size and one to the written count on the CopyModel.
 * JPEGDirCopy passes one model to every task on its thread pool, so these updates can come from
 * several worker threads. Files that cannot be read as images are skipped, while write failures
 * are rethrown as unchecked exceptions.
 */
package com.evvalio.imaging;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

public class ResizeRunnable implements Runnable {

	File top;
	File topCopy;
	CopyModel copyModel;

	public ResizeRunnable(File top,File topCopy,CopyModel copyModel) {
		this.top=top;
		this.topCopy=topCopy;
		this.copyModel=copyModel;
	}
	/**
	 * Loads the source image, resizes it and saves it as a JPEG copy.
	 */
	@Override
	public void run() {
		BufferedImage inImage = loadImage(top);
		// Null means no ImageIO reader matched the file or reading failed and was warned about, so
		// no copy is written and nothing is counted.
		if (inImage == null) return;
		// Run the resize at the lowest thread priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// Fit within the maximum width and height, never enlarging.
		float scale = ImageUtil.getScaleFactor(inImage, copyModel.getDesiredWidth(), copyModel.getDesiredHeight());
		Scalr.Method method = copyModel.isDesiredUltraQual() ? Scalr.Method.ULTRA_QUALITY : Scalr.Method.QUALITY;
		// Width and height share one scale factor, so the aspect ratio is kept; for a 4000x3000
		// source and a scale of 0.25 the target is 1000x750.
		BufferedImage outImage = Scalr.resize(inImage, method, Scalr.Mode.FIT_EXACT, Math.round(inImage.getWidth() * scale), Math.round(inImage.getHeight() * scale), Scalr.OP_ANTIALIAS);
		if (copyModel.isDesiredDegrain()) {
			// The filter writes into a separate image of the same size and type, which then
			// replaces the resized one.
			BufferedImage blurredImage = new BufferedImage(outImage.getWidth(), outImage.getHeight(), outImage.getType());
			ImageFilters.selectiveBlurFilter(outImage, blurredImage);
			outImage = blurredImage;
		}
		try {
			String jpgFlag=null;
			FileOutputStream fOutputStream = new FileOutputStream(topCopy);
			ImageUtil.saveAsJPEG(jpgFlag, outImage, copyModel.getDesiredQuality(), copyModel.isDesiredBaseline(), fOutputStream);
			// Only a copy that exists as a regular file after saving is counted.
			if (topCopy.exists() && topCopy.isFile()) {
				copyModel.addWrittenSize(topCopy.length());
				copyModel.incWrittenCount();
			}
			fOutputStream.close();
		} catch (FileNotFoundException fNotFEx) {
			// run cannot declare checked exceptions, so failures reach the executing thread
			// unchecked.
			throw new RuntimeException(fNotFEx);
		} catch (IOException iOEx) {
			throw new RuntimeException(iOEx);
		}finally {
			// Releases image resources whether saving succeeded or threw.
			inImage.flush();
			outImage.flush();
		}
	}



	public BufferedImage loadImage(File top ) {
		BufferedImage inImage=null;
		try {
			inImage = ImageIO.read(top);
		} catch (IOException iOEx) {
			UserComms.warn(iOEx.toString());
		}
		return inImage;
	}
}
