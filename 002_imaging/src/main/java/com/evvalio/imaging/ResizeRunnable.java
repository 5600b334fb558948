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
		if (inImage == null) return;
		// Run the resize at the lowest thread priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		BufferedImage outImage = Scalr.resize(inImage, Scalr.Method.QUALITY, copyModel.getDesiredWidth(), copyModel.getDesiredHeight(), Scalr.OP_ANTIALIAS);
		try {
			String exifInfo=null;
			FileOutputStream fOutputStream = new FileOutputStream(topCopy);
			ImageUtil.saveAsJPEG(exifInfo, outImage, copyModel.getDesiredQuality(), fOutputStream);
			if (topCopy.exists() && topCopy.isFile()) {
				copyModel.addWrittenSize(topCopy.length());
				copyModel.incWrittenCount();
			}
			fOutputStream.close();
		} catch (FileNotFoundException fNotFEx) {
			throw new RuntimeException(fNotFEx);
		} catch (IOException iOEx) {
			throw new RuntimeException(iOEx);
		}finally {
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
