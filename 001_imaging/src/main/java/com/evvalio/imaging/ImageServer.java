package com.evvalio.imaging;

import java.awt.Image;

/** 
 * ImageServer provides an interface for object to return Images and 
 * query FileRequest objects.
 */

public interface ImageServer {
    /** Returns the image at the index requested
     *
     */
    public Image getImage(int requestedIndex);
    

    /** Returns the image made from the downloaded bytes of the request
     *
     */
    public Image getImage(FileRequest requested);
    
    /** Returns the file request mapped under that index
     *
     */
    public FileRequest getFileRequest(int requestedIndex);

} // ImageServer
