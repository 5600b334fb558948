package com.evvalio.imaging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/** FileLoader downloads (multi-threaded) files from the web.
    <br>Files are returned as byte arrays ready for conversion
    to Images with Toolkit.<br>
    Usage: <br>
    FileLoader loader = new FileLoader();<br>
    loader.setConcurrency(4);<br>
    while(... new files) {<br>
        loader.addRequest(source URL, notify completion listener, name);<br>
    }<br>
    A completion message will be sent to the notify listener when the file is downloaded.<br>
    The completion message ActionEvent contains a reference to the FileRequest, which contains
    a byte array with the file data.<br>
    If the number of files requested exceeds the concurrency then the additional files requests
    are queued.<br>

    @see PicturesModel
    @see ActionEvent
    @see FileRequest

*/

public class FileLoader {

    /** FileLoader.ABSOLUTE_MAX_CONCURRENCY = 10.
        <br>Maximum number of downloads that can be run at once.<br>
        setConcurrency() rejects values above this.
    */
    public static final int ABSOLUTE_MAX_CONCURRENCY = 10;
    
    /** FileLoader.DEFAULT_CONCURRENCY = 2.
     * <br>The default number of downloads that can be run at once.
     */
    public static final int DEFAULT_CONCURRENCY = 2;
    
    /** The number of downloads that can be run at once.<br>
        Changed with setConcurrency(), which only accepts values from 1 to
        FileLoader.ABSOLUTE_MAX_CONCURRENCY.<br>
        Only running downloads are subject to this limit, queued requests are not.
    */
    private int maxDownloading = DEFAULT_CONCURRENCY;
    
    /** Counter used to give each request its index
    */
    private int requestedCount = 0;
    
    /** Default maximum download file size in bytes (5 MB).
    */
    public static final int DEFAULT_FILE_LIMIT = 5*1024*1024;
    
    /** The largest value accepted by setMaxFileSize() (50 MB).
    */
    public static final int MAX_FILE_SIZE = 50*1024*1024;
    
    /** Maximum download file size in bytes.
        Default is DEFAULT_FILE_LIMIT. Maximum allowed is MAX_FILE_SIZE.
    */
    private int maxFileSize = DEFAULT_FILE_LIMIT;
    
    // Queued FileRequests waiting for a free download slot.
    // Each FileRequest already contains the ActionListener to notify.
    private Vector requestList = new Vector();
    
    // Download threads currently running, kept so that die() can stop them.
    private Vector fetcherThreads = new Vector();
    
    // number of downloads currently in progress
    // this increases when a request is taken from requestList
    // and decreases when the download has finished, before the listener is notified.
    private int inProgress = 0;
    
    /** Submit a request to download a file.
        Parameters are the file URL, a listener for the downloaded notification,
        and a name that identifies the file
    */
    public void addRequest(String remoteFile, ActionListener listener, String name) {
        // Stays null unless the URL is built; it is only used after that succeeds.
        URL newURL = null;
        try {
            newURL = new URL(remoteFile);
        } catch (MalformedURLException malEx) {
            // A string without a known protocol is dropped here. No FileRequest is made, no index
            // is used and no listener is ever notified.
            UserComms.warn("Unable to make a URL from " + remoteFile);
            return;
        }
        // send the Java URL object to the addRequest(URL,ActionListener,String) version.
        addRequest(newURL, listener, name);
    }
    
    /** Submit a request to download a file.
        Parameters are the file URL, a listener for the downloaded notification,
        and a name that identifies the file
    */
    public void addRequest(URL remoteFile, ActionListener listener, String name) {
        // make a FileRequest using the parameters and indexing number.
        FileRequest latest = new FileRequest(remoteFile, listener, requestedCount, name);
        // The index is taken before the increment, so the first request gets 0 and later ones
        // count up with no gaps.
        requestedCount++; // no limit to the number of files downloaded
        // add the FileRequest to the list
        requestList.add(latest);
        // launch a thread if there is capacity.
        launchIfSlotFree();
    }
    
    /** Run a thread if files still to download
    */
    void launchIfSlotFree() {
        // The test, the removal and the count change are done under one lock. Two callers can then
        // never take the same request or both fill the last slot.
        FileRequest nextFile = null;
        synchronized(this) {
            // launch a thread only if there is capacity and something queued.
            if(inProgress >= maxDownloading || requestList.size() <= 0) {
                // The request stays queued. It is picked up when a finishing download calls this
                // method again.
                return;
            }
            // remove the FileRequest from the list
            nextFile = (FileRequest)requestList.firstElement();
            // Taking element 0 makes the queue first-in, first-out, so files start downloading in
            // the order they were added.
            requestList.remove(0);
            // increase the number being downloaded
            inProgress++;
        }
        // Launch a new thread and record it in fetcherThreads.
        final FileRequest tempFile = nextFile;
        // Each download gets its own new thread, so at most maxDownloading of them run at once.
        Thread loadingThread = new Thread() {
            public void run() {
                // download the file, then notify the listener in the FileRequest
                getFile(tempFile);
            }
        };
        // Recorded before start() so that die() can reach it. getFile() removes it again when the
        // download ends.
        fetcherThreads.add(loadingThread);
        loadingThread.start();
    }
    
    /** Terminate all downloads and clear the queue.
        Tells all running download threads to stop.
    */
    synchronized void die() {
        // go through the threads
        for(Enumeration downloadThreads = fetcherThreads.elements();downloadThreads.hasMoreElements();){
            // Each recorded thread holds one slot, so inProgress drops by one for each thread
            // stopped.
            Thread running = (Thread)downloadThreads.nextElement();
            running.stop();
            inProgress--;
        }
        // Queued requests are thrown away without their listeners being notified.
        requestList.removeAllElements();
    }

    /** Downloads a file given a FileRequest.
        <br>Stores the bytes (or null on failure) in the FileRequest and then
        notifies the ActionListener stored in the FileRequest.
    */
    void getFile(FileRequest requested){
        
        // Stays null if opening or reading fails, including when the file hits the size limit. The
        // listener then gets a FileRequest with null bytes.
        byte[] fileBytes = null;
        URL fileURL = requested.getURL();
        
        try{
            // open the remote file
            InputStream objStream = fileURL.openStream();
            // read it into the fileBytes byte array
            fileBytes = stream2bytes(objStream, maxFileSize);
        }
        catch(MalformedURLException malformEx){
            // MalformedURLException is a subclass of IOException, so this catch must come before
            // the IOException one or it would never be reached.
            UserComms.warn("Problem with URL: " + fileURL );
            // debugging line
            System.err.println(malformEx + " from URL: " + fileURL);        
        } catch(IOException ex){
            // The size-limit failure from stream2bytes() arrives here too.
            UserComms.warn("Problem reading from URL: " + fileURL);
            // debugging line
            System.err.println(ex + " from URL: " + fileURL);        
        }
        // The slot is freed before the listener runs, so a slow listener does not hold a download
        // slot.
        synchronized(this) {
            inProgress--;
        }
        // Removed so that die() does not stop, or count, a thread that has already finished.
        fetcherThreads.remove(Thread.currentThread());
        // hand the bytes to the caller through the FileRequest
        requested.setFileBytes(fileBytes);
        // The bytes are stored before the event is sent, because the listener reads them from the
        // event source. The listener runs on this download thread, not on the AWT event thread.
        fileBytes = null;
        // Send an ActionEvent to say that loading has completed.
        requested.getListener().actionPerformed(new ActionEvent(requested, 0, null));
        // start the next queued download, if any.
        launchIfSlotFree();
    }
    
    /** FileLoader.setConcurrency(int concurrency) maximum concurrency.
        Values from 1 to FileLoader.ABSOLUTE_MAX_CONCURRENCY are accepted,
        others are rejected with a warning.<br>
        Only running downloads are subject to the concurrency parameter.
    */
    public void setConcurrency(int concurrency) {
        // Accepts 1 to 10. Lowering the limit does not stop running downloads; new ones just wait
        // until inProgress falls below it.
        if(concurrency > 0 && concurrency <= ABSOLUTE_MAX_CONCURRENCY) {
            maxDownloading = concurrency;
        } else {
            UserComms.warn("Unable to set concurrency to " + concurrency);
        }
    }
    
    /** FileLoader.getConcurrency() returns the current maximum concurrency.
    */
    public int getConcurrency() {
        return maxDownloading;
    }
    
    /** Sets the maximum download file size in bytes.
        * Default is DEFAULT_FILE_LIMIT. Maximum allowed is MAX_FILE_SIZE.
     **/
    
    public void setMaxFileSize(int newMax) {
        // Accepts 1 byte to 50 MB, that is up to 52,428,800 bytes.
        if(newMax > 0 && newMax <= MAX_FILE_SIZE) {
            maxFileSize = newMax;
        } else {
            UserComms.warn("Unable to set maximum file size to " + newMax);
        }
    }
    
    /** Reads the input stream into a byte array and returns that array.
        Throws an IOException if max or more bytes were read.
    */
    public static byte[] stream2bytes(InputStream inStream, int max) throws IOException {
        // At most 8192 bytes are read per call, so the output can pass max by up to 8191 bytes
        // before the loop ends.
        final int bufferSize = 8192;
        
        // buffer to copy the stream through
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream byteStreamOut = new ByteArrayOutputStream();
        
        int bytesRead = 0;
        
        // The read runs before the size test. When the size has reached max, the bytes just read
        // are not written and the loop ends.
        while((bytesRead = inStream.read(buffer, 0, bufferSize)) >= 0 && byteStreamOut.size() < max) {
            // copy this input buffer to the output stream
            byteStreamOut.write(buffer, 0, bytesRead);
        }
        // The test uses >=, so a file of exactly max bytes is rejected. With max = 10000, reads of
        // 8192 give 8192 and then 16384 bytes, and this throws with size 16384.
        if(byteStreamOut.size() >= max) {
            // more data in the input stream than the maximum file size
            throw(new IOException("File exceeded maximum expected size: " + byteStreamOut.size()));
        }
        // The download is complete, so copy the byte stream into the byte array
        byte[] contents =  byteStreamOut.toByteArray();
        // Closing a ByteArrayOutputStream has no effect. The input stream is left to the caller.
        byteStreamOut.close();
        // return the array
        return contents;
    }
}
