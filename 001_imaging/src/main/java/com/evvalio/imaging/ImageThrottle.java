package com.evvalio.imaging;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.Stack;

/** ImageThrottle receives FileRequests holding downloaded bytes and turns them
 *      into thumbnails on a PictureIndexCanvas.
 *
 *  The class keeps a LIFO stack of incoming requests. For each request it
 *      1. Reads the byte array held in the FileRequest
 *      2. Makes a java.awt.Image object from the byte data
 *      3. Waits for the image with a MediaTracker, giving up on bytes it cannot decode
 *      4. Pastes the image on the canvas, flushes it and calls for garbage collection
 */
public class ImageThrottle {
    /** The absolute maximum concurrency number for the ImageThrottle object.
     */
    public static final int ABSOLUTE_MAX_CONCURRENCY = 10;
    /** ImageThrottle.DEFAULT_CONCURRENCY = 1
        * The default number of images that are processed at once.
    */
    public static final int DEFAULT_CONCURRENCY = 1;
    
    /**
     * The number of images that can be processed at a time.
     * <br>Changed with setConcurrency(), which only accepts values from 1 to
     * ImageThrottle.ABSOLUTE_MAX_CONCURRENCY.
     */
    private int maxWaiting = DEFAULT_CONCURRENCY;
    
    /** Counter of the requests received
    */
    private int requestedCount = 0;
    
    /**
     * requestList is a LIFO Stack of incoming requests
    */
    private Stack requestList = new Stack();
    
    /**
     * number of images currently being processed
     * this increases when a request is taken from requestList
     * and decreases when its thumbnail has been pasted on the canvas.
    */
    private int inProgress = 0;
    
    /** canvasListener field points to the PictureIndexCanvas that receives the thumbnails.
     */
    private PictureIndexCanvas canvasListener = null;
    
    /** toolkit field holds the toolkit of the canvas.
     */
    private Toolkit toolkit = null;
    
    /** Field points to the JVM Runtime, used to run finalization
     * before garbage collection.
     */
    private Runtime runtime = Runtime.getRuntime();
    
    /** Creates a throttle that pastes thumbnails on the given canvas.
    */
    public ImageThrottle(PictureIndexCanvas canvasListener) {
        // The canvas is the only target for thumbnails, and its toolkit is used to decode the
        // bytes.
        this.canvasListener = canvasListener;
        this.toolkit = canvasListener.getToolkit();
    }

    /**
     * Submit a request to process a bitmap image.
    */
    public void addRequest(FileRequest latest) {
        // add the FileRequest to the list
        requestedCount++;
        // The Stack is a last-in, first-out list, so the most recently downloaded picture is
        // processed first.
        requestList.push(latest);
        // launch a thread if there is capacity.
        launchIfSlotFree();
    }
    
    /** Run a thread if images are still waiting
    */
    void launchIfSlotFree() {
        FileRequest nextFile = null;
        // The check and the pop are done under one lock, the same pattern as FileLoader, so a
        // request is never taken twice.
        synchronized(this) {
            // launch a thread only if there is capacity and something waiting.
            if(inProgress >= maxWaiting || requestList.size() <= 0) {
                return;
            }
            // take the newest request
            nextFile = (FileRequest)requestList.pop();
            // increase a counter to reflect the new load
            inProgress++;
        }
        // launch getImage() in a new thread
        final FileRequest tempFile = nextFile;
        // Threads are not recorded, so there is no way to stop them once started.
        Thread loadingThread = new Thread() {
            public void run() {
                getImage(tempFile);
            }
        };
        loadingThread.start();
    }
        
    void getImage(FileRequest requested){
        // Each thread has its own tracker, so IDs reused across threads do not clash.
        MediaTracker tracker = new MediaTracker(canvasListener);
        byte[] fileBytes = requested.getFileBytes();
        // A failed download gets no thumbnail, but its slot must still be freed or the throttle
        // would stall.
        if(fileBytes == null) {
            // the download failed, free the slot for the next request
            synchronized(this) {
                inProgress--;
            }
            launchIfSlotFree();
            return;
        }
        Image tempImage = toolkit.createImage(fileBytes);
        
        boolean waiting = true;
        // The request index serves as the tracker ID.
        int trackerID = requested.getIndex();
        // Both branches set waiting to false, so the loop body runs once.
        while(waiting) {
            tracker.addImage(tempImage, trackerID);
            try {
                // waitForID() starts decoding and blocks until the image is complete, has errored
                // or is aborted.
                tracker.waitForID(trackerID);
            } catch (InterruptedException intEx) {
                // After an interruption the error check still runs on whatever state the tracker
                // reached.
                UserComms.inform("Interrupted waiting for " + requested.getName());
            }
            if(tracker.isErrorID(trackerID)) {
                UserComms.inform("Error loading image " + requested.getName());
                // The image is taken off the tracker and its data released before giving up.
                tracker.removeImage(tempImage, trackerID);
                tempImage.flush();
                runtime.runFinalization();
                System.gc();
                // the same bytes fail again, so stop waiting
                waiting = false;
            } else {
                // no errors
                waiting = false;
            }
        } // END while(waiting)
        // This runs on the throttle thread, not the AWT event thread.
        canvasListener.pasteNewThumbnail(requested, tempImage);
        // release the decoded pixels.
        tempImage.flush();
        // After the paste the Image's decoded pixels are released, then finalization and a
        // collection are asked for, to keep memory low over many images.
        runtime.runFinalization();
        System.gc();
        // The slot is freed before launching, so the next waiting request can start.
        synchronized(this) {
            inProgress--;
        }
        // start the next waiting request, if any
        launchIfSlotFree();
        // repaint once nothing is being processed
        if(inProgress <= 0) {
            // launchIfSlotFree() has just raised inProgress again if more requests were waiting.
            // The canvas is therefore repainted once, when a run of images ends.
            canvasListener.repaint();
        }
        
        
    }
    
      /** setConcurrency(int concurrency) maximum concurrency.
        * Values from 1 to ImageThrottle.ABSOLUTE_MAX_CONCURRENCY are accepted,
        * others are rejected with a warning.
    */
    public void setConcurrency(int concurrency) {
        // Accepts 1 to 10; other values leave the limit unchanged.
        if(concurrency > 0 && concurrency <= ABSOLUTE_MAX_CONCURRENCY) {
            maxWaiting = concurrency;
        } else {
            UserComms.warn("Unable to set concurrency to " + concurrency);
        }
    }
    
    /** getConcurrency() returns the current maximum concurrency.
    */
    public int getConcurrency() {
        return maxWaiting;
    }

} // END public class ImageThrottle
