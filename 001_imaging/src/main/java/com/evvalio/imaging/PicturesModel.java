package com.evvalio.imaging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The model which joins the FileLoader class.
 */

public class PicturesModel implements ActionListener {

  /**
   * Total number of links found in the chosen folder.
   */
  int imageCount=0;
  // Number of images downloaded so far.
  int downloadedCount=0;
  /** Loader which retrieves the image files.*/
  FileLoader fileLoader=null;
  /** Class which knows how to inform a photos screen that we have loaded another picture from the photos set.*/
  ActionListener downloadingListener=null;
  /** URL directory on Web to go for the images.*/
  String baseUrl=null;
  /** Directory on Web to go for the images.*/
  URL chosenUrl=null;

  /**
  * Initial size of the array of downloaded file requests.
  */
  static public final int MAX_NUM_IMAGES=1000;
  // Discriminating HTML tags to spot which tags link to images and which to directories.
  String IMAGE_HTML_INDEX_TAG="ALT=\"[IMG]\">";
  String DIR_HTML_INDEX_TAG="folder";
  String END_OF_HEADER_TAG="Parent Directory";

  /** The complete URLs of the files listed in the chosen folder.*/
  String[] imageUrlArr=null;
  /** The base names of the images as well as the complete URL's (imageUrlArr).*/
  String[] imageFilenames=null;
  /** Downloaded file requests, indexed by their position numbers.*/
  private FileRequest[] imageFileArray=null;

  public PicturesModel(String baseUrlString, ActionListener loadingListener)
     throws MalformedURLException {
    baseUrl=baseUrlString; downloadingListener=loadingListener;
    loadNewPictureSet(baseUrlString);
  }

  /** Invoked when a picture has been downloaded.*/
  public void actionPerformed(ActionEvent actionEv) {
    //Event source is a FileRequest
    FileRequest tempFileRequest=(FileRequest) actionEv.getSource();
    // The request is stored and counted before the listener hears of it, so the listener sees
    // both.
    storeImage(tempFileRequest);
    downloadedCount++;
    downloadingListener.actionPerformed(actionEv);
  }

  /** Loads new images given a URL and stores them in the array. Immediately launches all image loading.*/
  public void loadNewPictureSet(String folderName)
     throws MalformedURLException {
    //Clear the image array.
    downloadedCount=0;
    // The counts and array are reset before any requests for the new set are queued.
    imageFileArray=new FileRequest[MAX_NUM_IMAGES];
    // Do the foreground things needed to get file requests ready to retrieve the images.
    if (fileLoader != null) {
      fileLoader.die();
    }
    fileLoader=new FileLoader();
    chosenUrl=new URL(folderName);

    imageUrlArr=PathManipulation.getLinks(chosenUrl);
    imageFilenames=PathManipulation.basenames(imageUrlArr);
    // imageUrlArr and imageFilenames are parallel, with one entry per index below imageCount.
    imageCount=imageUrlArr.length;

    // Kick off loading and thumbnailing on other Threads
    int i;
    for (i=0; i<imageCount; i++) {
      fileLoader.addRequest(imageUrlArr[i],this,imageFilenames[i]);
    }
  }


  /** Store a new imagefile, and expand array if not wide enough.*/
  public void storeImage(FileRequest newFileRequest ) {
    final int imageIndexNumber=newFileRequest.getIndex();
    int imageFileArrayLength=imageFileArray.length;  //Save time, get Array length in advance.
    synchronized(this) {
      // Doubling the array fits any index: index 1500 on a 1000-slot array gives 2000 slots.
      while (imageIndexNumber >= imageFileArrayLength) {
        int newSize;
        if (imageFileArrayLength > 0) newSize= imageFileArrayLength * 2;
          else newSize=imageIndexNumber;  //Expand array.
        FileRequest[] dupImageList=new FileRequest[newSize];
        System.arraycopy(imageFileArray,0,dupImageList,0,imageFileArrayLength);
        imageFileArray=dupImageList;
        imageFileArrayLength=imageFileArray.length;
      }
    }
    imageFileArray[imageIndexNumber]=newFileRequest;
  }

  /** Returns the first FileRequest if the index is beyond our current
   * image count.
   */
  public FileRequest getFileRequest(int requestedIndex) {
    // Out-of-range indexes return slot 0. A slot stays null until its file has been downloaded.
    final int retrieveNumber = (requestedIndex >= imageCount) ? 0 : requestedIndex;
    return imageFileArray[retrieveNumber];
  }

  /**
  * Gets the total number of filenames in the models set.
  */
  public int getCount() { return imageCount; }

  /** Gets total number downloaded so far.*/
  public int getDownloadedCount() { return downloadedCount; }

  /**
  * Gets the name of the filename of pic i (in the base class model this will be
  * the filename of the image.)
  */
  public String getName(int i) { return imageFilenames[i]; }

}
