package com.evvalio.imaging;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Model of the set of dirs stored in a web folder.
 * Basically coupled closely to the representation of a directory listing
 * returned from an HTTP server.
 */

public class PictureDirsModel {
 public static final String IMAGE_HTML_INDEX_TAG="ALT=\"[IMG]\">";
 public static final String DIR_HTML_INDEX_TAG="folder";
 public static final String END_OF_HEADER_TAG="Parent Directory";
 URL baseUrl=null;
 URL chosenUrl=null;
 String[] subDirs=null;

/**
  * Read a set of directories from http pages.
  * @param baseUrlString URL of folder to read the index of subfolders from.
  */
  public PictureDirsModel(String baseUrlString) throws MalformedURLException {
    // subDirs is null when the listing has no "Parent Directory" header, and empty when the URL
    // cannot be opened.
    baseUrl=new URL(baseUrlString);
    subDirs=PathManipulation.getLinks(baseUrl);
  }

 public int getCount() {
   return subDirs.length;
 }

 public URL getUrl() {
   return baseUrl;
 }

 public String[] getDirs() {
   return subDirs;
 }

 /**
  * There is no bounds check here, so i must be below getCount().
  */
 public String getDir(int i) {
   return subDirs[i];
 }

}
