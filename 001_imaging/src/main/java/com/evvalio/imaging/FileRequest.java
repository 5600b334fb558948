package com.evvalio.imaging;

import java.awt.event.ActionListener;

/** FileRequest holds the URL of a file to be loaded by the
    FileLoader class, and a reference to the ActionListener to be
    notified with an event when the file is downloaded. The
    FileRequest may also contain a byte array of the loaded file data.
*/

public class FileRequest {
    /** FileRequest.fileBytes is a byte array of the loaded file content.
    */
    private byte[] fileBytes = null;
    
    /** The URL (java.net.URL) of the file to be loaded or already loaded.
    */
    private java.net.URL url = null;
    
    // listener notified when the download has finished.
    private ActionListener listener = null;
    
    /** The index of the file within the collection of requests.
    */
    private int index;
    
    /** Name of the requested file.
    */
    private String name = null;
    
    /** Constructor with arguments of the URL, ActionListener, index and name.
    */
    public FileRequest(java.net.URL source, ActionListener listener, int index, String name) {
        // The arguments are stored as given. None is checked, so any of them may be null.
        this.url = source;
        this.listener = listener;
        this.index = index;
        this.name = name;
    }
    
    /**  Provides a URL object for the specified file.
    */
    public java.net.URL getURL() {
        return url;
    }
    
    /** Provides the listener to notify when the download completes.
    */
    public ActionListener getListener() {
        return listener;
    }
    
    /** The index of the file within the collection of requests.
    */
    public int getIndex() {
        return index;
    }
    
    /** Provides the file content as a byte array.
    */
    public byte[] getFileBytes() {
        // Returns the stored array itself, not a copy. Changes made through it are seen by every
        // holder of this request.
        return fileBytes;
    }
    
    /** Returns the name of the requested file.
    */
    public String getName() {
        return name;
    }
    
    /** Sets the byte array of the file content.
    */
    public void setFileBytes(byte[] imageFile) {
        // FileLoader passes null when a download fails, which leaves isLoaded() false.
        this.fileBytes = imageFile;
    }
    
    /** Returns true if the file content has been set.
    */
    public boolean isLoaded() {
        // True for any non-null array, so an empty array still counts as loaded.
        if(fileBytes != null)
            return(true);
        else
            return(false);
    }
}
