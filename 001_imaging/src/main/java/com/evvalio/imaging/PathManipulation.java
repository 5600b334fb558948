package com.evvalio.imaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.net.URL;
import java.util.Vector;

/**
 * Utility class to provide some useful methods for manipulating
 * path and filenames of files on the WWW.
 */

public abstract class PathManipulation {
   /**
    * Directory parts are split on this separator only, so backslashes are kept as part of a name.
    */
   public static final String SLASH_STR="/";
   // Discriminating HTML tags to spot which tags link to images and which to directories.
   public static final String IMAGE_HTML_INDEX_TAG="ALT=\"[IMG]\">";
   public static final String DIR_HTML_INDEX_TAG="folder";
   public static final String END_OF_HEADER_TAG="Parent Directory";
   public static final String LINK_START="HREF=\"";
  /**
   *  Assumes URL-like strings as if index of HTTP directory.
   *
   * @param         pathnames The full URL info.
   * @return        A list of the filename parts, without the preceding URL info.
   */
   public static String[] basenames(String[] pathnames)
	{
      // The result has the same length and order as the input, one basename per pathname.
      int namesCount=pathnames.length;
      String choppedNames[]=new String[namesCount];
      for (int i=0; i<namesCount; i++) choppedNames[i]= basename(pathnames[i]);
      return choppedNames;
	}

   /**
   * Returns a filename given a full path using the Unix command <I>basename</I> as
   * inspiration. @see #basenames(String[])
   * <P>
   *  Assumes URL-like strings as if index of HTTP directory.
   * @param         pathname The full URL info.
   * @return        The filename part, without the preceding URL info.
   */
   public static String basename(String pathname)
	{
      String filename=pathname.trim();
      // delete slashes on right end.
      while (filename.endsWith(SLASH_STR)) filename = filename.substring(0, filename.length() - 1);
      int slashPos=filename.lastIndexOf(SLASH_STR);
      if (slashPos>=0) filename=filename.substring(slashPos+1);
      return filename;
	}

  /**
   * Returns the file extension from a given filename. Or "" if none can be found.
   */
   public static String getExtension(String filename) {
      // Only the text after the last dot counts: "a.tar.gz" gives "gz", ".profile" gives "profile"
      // and "name." gives "".
      final int lastIndex=filename.lastIndexOf(".");
      if (lastIndex<0) return "";
      return filename.substring(lastIndex+1);
   }


  /**
   * Returns the URLs of all the files linked in the index page after its header.
   *
   * @param  chosenUrl  The URL of the index page.
   * @return The URLs of all the files given in the index, none if the index
   *         cannot be opened, or null if the end of the header could not be found.
   */
   public static String[] getLinks(URL chosenUrl) {
      // readPast unreads at most the keyword length minus one characters after a partial match,
      // and this buffer is sized from LINK_START.
      final int pushBackSize=LINK_START.length();
      // Open an input stream from the URL
      PushbackReader bin=null;
      try
      {
        bin =
          new PushbackReader(
             new BufferedReader(
                new InputStreamReader(chosenUrl.openStream())),pushBackSize
             );
      } catch (IOException ioEx) {
             UserComms.warn("Unable to read from URL: " + chosenUrl + "\n" + ioEx);
             return new String[0];
      }
      //Get the succession of all links that are found to be stored in the index page.
      Vector destinations=new Vector();
      int readChar;
      StringBuffer newLink=null;
      String tempStr=null;
      try
      {
        // The header search is case sensitive. Links before "Parent Directory" are never
        // collected.
        if ( readPast(END_OF_HEADER_TAG,bin,true) < 0) {
         UserComms.warn("No keyword \"" + END_OF_HEADER_TAG + "\" found whilst reading URL " + chosenUrl);
         return null;
        }
        // Links are matched case insensitively, so both "HREF=\"" and "href=\"" are found.
        while ( readPast(LINK_START,bin,false) != -1 ) {	// Get next link.
           newLink=new StringBuffer();
           // The link runs to the closing quote, or to the end of the stream if no quote follows.
           while ((readChar = bin.read()) != -1) {// read till end of link.
             if (readChar =='\"') break;
             newLink.append((char)readChar);
           }
           tempStr=chosenUrl+"/"+basename(newLink.toString());
           destinations.addElement(tempStr);
        }
      } catch (IOException ioEx) {
             // A read failure part way through still returns the links collected before it.
             UserComms.warn("Error whilst reading URL " + chosenUrl + chosenUrl + "\n" + ioEx );
      }
      String[] destinationArr=new String[destinations.size()];
      destinations.copyInto(destinationArr);

      return destinationArr;
   }


   /**
    * Move a PushbackReader's current reading position rightwards along the reader
    * up to and including the given "keyword" string.
    * @param keyword The string we consume up to and including the first instance of when reading
    * with the reader.
    * @param reader The PushbackReader set to where we want to start searching for the keyword.
    * @param caseSensitive True if we are to search case sensitively.
    * @return 0 if the keyword was found and consumed, -1 if it could not be found.
   */
   public static int readPast(String keyword, PushbackReader reader, boolean caseSensitive) {
      // The keyword must be non-empty. Both a missing keyword and an IOException return -1.
      int readChar;
      String iKeyword=caseSensitive ? keyword : keyword.toLowerCase();
      final int firstChar=iKeyword.charAt(0);   //Case insensitive or sensitive first char.
      final char[] restKeyword=iKeyword.substring(1,iKeyword.length()).toCharArray(); // The rest of keyword (case Ins or Sens as appropriate);
      char[] restKeywordRead=new char[restKeyword.length]; // The rest of keyword as read from file
      try
      {
         while ( (readChar=reader.read()) != -1 ) {	// Cycle along the reader till we find the first char.
            readChar= caseSensitive ? readChar : Character.toLowerCase(readChar);   //Either convert to lower case or not
            if (readChar != firstChar) continue;
            // Only the characters after the first one are pushed back on a mismatch. The search
            // then resumes at the character after the candidate start, so overlapping starts are
            // still found: "HHREF=\"" matches "HREF=\"".
            int pushbackCount=0, endPos=restKeyword.length;
            boolean matching=true;
            while (matching) {   //While we have a match so far.
               if (pushbackCount==endPos) return 0; //Yes! We have a whole match.
               if ( (readChar=reader.read()) == -1 ) return -1;  // Keyword not found.
               // The character is stored before case folding, so pushed back text keeps its
               // original case.
               restKeywordRead[pushbackCount]=(char)readChar; // Record what we've read in case it has to be pushed back
               readChar= caseSensitive ? readChar : Character.toLowerCase(readChar);   //Either convert to lower case or not
               matching=((char)readChar == restKeyword[pushbackCount++]);  // If this read char doesn't match, we are not matching!
               if (!matching) {
                  reader.unread(restKeywordRead,0,pushbackCount);  //Push back wrong trail.
               }
            } //While matching
         }	//For chars in reader.
      } catch (IOException ioEx) {
       UserComms.warn("Problem searching for keyword " + keyword + "\n" + ioEx);
      } //catch
      return -1;
   }

} //class
