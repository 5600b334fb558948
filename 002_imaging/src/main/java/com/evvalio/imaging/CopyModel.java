package com.evvalio.imaging;

/**
 * The model contains the desired attributes/properties of the planned copies. 
 * It also contains note of the progress of the copying operation.
 */
public class CopyModel {
	
	// DEFAULT SETTINGS 
	public static final boolean DEF_ULTRA_QUAL = false;
	public static final boolean DEF_DEGRAIN = false;
	public static final boolean DEF_BASELINE_ENCODING = true;
	/**
	 * Quality is a JPEG quality factor. ImageUtil.saveAsJPEG writes no image for values outside
	 * [0, 1], so the default sits inside that range.
	 */
	public static final float DEF_QUALITY = 0.8f;
	/**
	 * Width and height are upper bounds, not exact sizes. ImageUtil.getScaleFactor takes the
	 * smaller ratio and never enlarges. For example, a 2400x1200 source gives 1200/2400 = 0.5 and
	 * 800/1200 = 0.667, so 0.5 is used and the copy is 1200x600.
	 */
	public static final int DEF_OUT_WIDTH  = 1200;
	public static final int DEF_OUT_HEIGHT = 800; 
	
	// desired image properties
	private boolean desiredBaseline = DEF_BASELINE_ENCODING; 
	private boolean desiredDegrain = DEF_DEGRAIN; // expensive
	
	private boolean desiredUltraQual = DEF_ULTRA_QUAL; // expensive
	private int desiredWidth = DEF_OUT_WIDTH;
	
	private int desiredHeight = DEF_OUT_HEIGHT;
	private float desiredQuality = DEF_QUALITY;
	// i.e. JPG quality setting
	
	// progress tracking
	private int writtenCount = 0;
	/**
	 * Kept as a long so the running byte total of many files can pass the int limit of about 2 GB.
	 */
	private long writtenSize = 0l;

	
	// INTERESTING, TYPICAL & DISTINCT CORE PROPERTIES OF MODEL 
	
	/**
	 * @return desired maximum width of the output/written image files
	 */
	public int getDesiredWidth() {
		return desiredWidth;
	}
	
	/**
	 * @param desiredWidth : desired maximum width of the output/written image files
	 */
	public void setDesiredWidth(int desiredWidth) {
		this.desiredWidth = desiredWidth;
	}
	
	/**
	 * @return desired maximum height of the output/written image files
	 */
	public int getDesiredHeight() {
		return desiredHeight;
	}
	
	/**
	 * @param desiredHeight
	 * : desired maximum height of the output/written image files
	 */
	public void setDesiredHeight(int desiredHeight) {
		this.desiredHeight = desiredHeight;
	}

	/**
	 * @return JPEG quality factor for the output images
	 */
	public float getDesiredQuality() {
		return desiredQuality;
	}
	
	/**
	 * @param desiredQuality : JPEG quality factor for the output images
	 */
	public void setDesiredQuality(float desiredQuality) {
		this.desiredQuality = desiredQuality;
	}
	
	/**
	 * @return desired JPEG coding for the output JPEG files
	 */
	public boolean isDesiredBaseline() {
		return desiredBaseline;
	}
	
	/**
	 * @param desiredBaseline : desired JPEG coding 
	 * for the output JPEG files
	 */
	public void setDesiredBaseline(boolean desiredBaseline) {
		this.desiredBaseline = desiredBaseline;
	}

	/**
	 * @return desired setting for performing image de-graining
	 */
	public boolean isDesiredDegrain() {
		return desiredDegrain;
	}
	
	/**
	 * @param desiredDegrain : set desired degraining (slow operation) 
	 */
	public void setDesiredDegrain(boolean desiredDegrain) {
		this.desiredDegrain = desiredDegrain;
	}
	
	/**
	 * Ultra qual generates output at higher frequency resolution. 
	 * 
	 * @return true if the ultra qual method is selected
	 */
	public boolean isDesiredUltraQual() {
		return desiredUltraQual;
	}
	
	/**
	 * @param desiredUltraQual : Ultra qual generates output at higher frequency resolution. 
	 */
	public void setDesiredUltraQual(boolean desiredUltraQual) {
		this.desiredUltraQual = desiredUltraQual;
	}

	
	
	// N.B. progress tracking methods normally invoked in multi-threaded manner
	
	/**
	 * @return current quantity of files saved in this copy operation
	 */
	public int getWrittenCount() {
		return writtenCount;
	}
	
	/**
	 * @return new quantity of files saved in this copy operation
	 */
	public int incWrittenCount() {
		// Pre-increment, so the returned value already counts the file just written; the first
		// call returns 1.
		return ++writtenCount;
	}
	
	/**
	 * set quantity of files saved in this copy operation 
	 * (likely only used if new copy operation begin or testing)
	 * 
	 * @param writtenCount : new quantity of files saved in this copy operation
	 */
	public void setWrittenCount(int writtenCount) {
		this.writtenCount = writtenCount;
	}
	
	/**
	 * @return current overall size of files saved
	 */
	public long getWrittenSize() {
		return writtenSize;
	}
	
	/**
	 * Used to reset aggregated size count to 0 in most cases
	 * 
	 * @param writtenSize : new size to track written files 
	 */
	public void setWrittenSize(long writtenSize) {
		// Setting 0 starts a fresh tally; addWrittenSize then accumulates from that value.
		this.writtenSize = writtenSize;
	}
	
	/**
	 * called after saving a new file, to update aggregate size tally
	 * 
	 * @param writtenSize + extra size to add in bytes
	 */
	public void addWrittenSize(long  writtenSize) {
		// Adds to the running tally rather than replacing it; pass each file's size in bytes.
		this.writtenSize += writtenSize;
	}
	
	
}
