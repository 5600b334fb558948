package com.evvalio.imaging;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.Hashtable;

/** View and Controller for set of pictures.
 *
 *  A double buffered visual representation of the collection of images.
 *  View takes form of a grid of the subsampled (thumbnail) images.
 *  Controller consists of the user clicking on the thumbnails.
 */

public class PictureIndexCanvas  extends Canvas
         implements ItemSelectable, KeyListener {

  public static final long serialVersionUID=1028;


  /**
   * Thumbnails are drawn into a page the size of the screen, and that page is scaled to canvasSize
   * when painted.
   */
  private Image offScreenImage,thumbnailPageImage=null;  // support image for double-buffering
  private Graphics offScreenGC, thumbsOffScreenGC; //Not static as may have more than one of these.

  private int imageCount=0; //Counts number of images added so far.

  /**
   * -1 means nothing has been preloaded yet.
   */
  private int preloadedNumber=-1;  //The image number preloaded into nextImage.
  private boolean showingIndex=true; //Describes which mode we are in...viewing set of images or a single image.
  private int selectedPictureNum=0;  //Number of last image selected by user. Could be 0 to (imageCount-1).

  /**
   * Listeners are the keys and the values are ignored, so adding the same listener twice registers
   * it once. Notification order is unspecified.
   */
  private Hashtable itemListeners = new Hashtable();   //All ItemListeners watching the image grid
  /**
   * Starts true, so the first growth adds a column.
   */
  private boolean lastAddedRow=true;    //Rotates, describes which dimension the grid expanded in last.
  private ImageServer imageServer=null;
  /** Reference to the (loading or loaded) image being displayed.*/
  private Image tempImage=null, nextImage=null;
  /** Identifier for the (loading or loaded) image being displayed.*/
  private int lastPictureNum=-1;
  /**
  * Minimum number of grid spaces wide. Also default value.
  */
  final static int MIN_GRID_WIDTH=2;
  /**
  * Minimum number of grid spaces high. Also default value.
  */
  final static int MIN_GRID_HEIGHT=2;
  /**
   * Default width of component unless overridden or layoutmanager disagrees.
   */
  public static int  DEFAULT_CANVAS_WIDTH= 800;

  /**
   * Default height of component unless overridden or layoutmanager disagrees.
   */
  public static int  DEFAULT_CANVAS_HEIGHT= 600;
  /**
   * Minimum width of component unless overridden or layoutmanager disagrees.
   */
  public static int  MIN_CANVAS_WIDTH= 400;
  /**
   * Minimum height of component unless overridden or layoutmanager disagrees.
   */
  public static int  MIN_CANVAS_HEIGHT= 300;

  /**
   * Initially the component asks for this amount of space. Layout managers
   * have to accept this but they don't have to.
   */
  static Dimension DEFAULT_PREFERRED_SIZE=new Dimension(DEFAULT_CANVAS_WIDTH,DEFAULT_CANVAS_HEIGHT);

  /**
   * Our stored amount of screen space. May or may not be as big as canvasSize.
   */
  Dimension preferredSize=new Dimension(DEFAULT_PREFERRED_SIZE);
  /**
   * The thumbnail page is stored as a buffer. This variable describes the buffer's size.
   */
  private Dimension screenSize=getToolkit().getScreenSize();

  /**
   * The area we are showing on screen when in thumbnails mode.
   */
  private Dimension canvasSize=new Dimension(DEFAULT_CANVAS_WIDTH,DEFAULT_CANVAS_HEIGHT);
  /**
   * Resolution of index grid.
   */
  private Dimension gridSize=new Dimension(MIN_GRID_WIDTH,MIN_GRID_HEIGHT);
  /**
   * Horizontal offset between index grid displays in the offscreen buffer.
   */
  private float offscreenStepX=(float)-1, offscreenStepY=(float)-1;

  /**
   * Horizontal offset between index grid displays on screen.
   */
  private float canvasStepX=(float)-1, canvasStepY=(float)-1;
  /**
   * Colour of the dividing lines between thumbnails.
   */
  public Color gridColor=Color.red;

  /**
   * The colour of the background of index. Sets default background for entire applet.
   */
  public Color bgColor=Color.black;
  /**
   * The colour of any messages given onscreen.
   */
  public Color messageColor=Color.green;

  /**
   * Initial feedback message for user
   */
  public static String INITIAL_FEEDBACK_MESSAGE="No Images Loaded Yet.";

  /**
   * Default constructor creates a PictureIndexCanvas widget with a 2 x 2 grid
   * of thumbnails.
   */

  public PictureIndexCanvas() { this(MIN_GRID_WIDTH,MIN_GRID_HEIGHT); }

  /**
   * Create a PictureIndexCanvas widget with a given size of grid of thumbnails.
   * @param gridWidth the width in thumnails of the grid.
   * @param gridHeight the height in thumnails of the grid.
   */
  public PictureIndexCanvas(int gridWidth, int gridHeight) {
    // Before layout, getSize() is 0x0, so the preferred size is used instead.
    canvasSize=getSize(); // So that users of this class can use pack()
    if ((canvasSize.width <= 0) || (canvasSize.height <= 0)) {
        setSize(canvasSize=getPreferredSize());  //Size canvas from previously saved value
    }

    // Request a set-up of dimensions and costly initialisations
    setIndexSize(gridWidth,gridHeight);
    setBackground(bgColor);
    setVisible(true);

  // Setup any listeners and adapters
  addMouseListener(
    new MouseAdapter() {
      public void mousePressed(MouseEvent mEvent) {handlePictureClick(mEvent);}
    } );

  addMouseMotionListener(
    new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent mEvent) {handleMouseOverPicture(mEvent);}
    } );

  addKeyListener(this);
  setEnabled(true);
  requestFocus();


  } //constructor

  /**
   * Creates site for ImageCanvas to get the method getImage from.
   * @param imageServer a reference to a class with a getImage(int) method.
   */
  public void setImageServer(ImageServer imageServer) {
    this.imageServer= imageServer;
  }

  /**
   * Setup a new picture index, it's size, and expensive variables so to prepare
   * for highly efficient display.
   */
  public void setIndexSize(int width,int height) {
     // The old grid, steps and page are captured before gridSize changes, because each thumbnail
     // is copied from its old cell to its new one.
     final int oldGridWidth=gridSize.width;  // The old grid, where any thumbnails were pasted.
     final float oldStepX=offscreenStepX, oldStepY=offscreenStepY;
     final Image oldPageImage=thumbnailPageImage;
     gridSize.width=width;
     gridSize.height=height;

     // One cell of the screen-sized page, for example 1280/2 = 640 pixels wide on a 2-wide grid.
     offscreenStepX=(float)screenSize.width/gridSize.width;  // Horizontal offset between index grid displays.
     offscreenStepY=(float)screenSize.height/gridSize.height;

     // A new page is made only if thumbnails were already pasted. Each old cell is rescaled into
     // the new cell size.
     if (oldPageImage != null) {  // Move the pasted thumbnails to their cells in the new grid.
        createThumbnailPageImage();
        for (int i=0; i<imageCount; i++) {
           final Dimension gridPos=getSelectedPictureDim(i);
           final int newX=(int)(gridPos.width*offscreenStepX), newY=(int)(gridPos.height*offscreenStepY);
           // The old position uses the old grid width, while the new position uses gridSize, which
           // is already updated.
           final int oldX=(int)((i%oldGridWidth)*oldStepX), oldY=(int)((i/oldGridWidth)*oldStepY);
           thumbsOffScreenGC.drawImage(oldPageImage,newX,newY,newX+(int)offscreenStepX,newY+(int)offscreenStepY,
              oldX,oldY,oldX+(int)oldStepX,oldY+(int)oldStepY,bgColor,this);
        }
     }
     repaint();
  }





  //Checks that an image at an "indexNumber" position number fits in the array/grid.
  //Ensures grid resolution improved. Can be less computers resources if array size is
  //known in advance.
  public void  checkGridSpace(int imageIndexNumber) {

     // imageCount is raised before the grid grows, so the relayout covers every index up to this
     // one.
     if (imageIndexNumber >= imageCount) imageCount=(imageIndexNumber+1); //New maximum image added

     int gridX, gridY;  //Become new sizes of grid to hold image at this index pos/number.
     // The grid widens and heightens in turn. With index 4, a 2x2 grid becomes 3x2. With index 6,
     // it becomes 3x3, then 4x3. Each growth repastes every thumbnail.
     while (imageIndexNumber >= (gridSize.width*gridSize.height)) {
        gridX=gridSize.width;  gridY=gridSize.height;
        if (lastAddedRow) gridX++; //Expand grid in the horizontal direction....
          else gridY++; //or the vertical direction.
        lastAddedRow=!lastAddedRow;  //Ready to rotate for next time.
        setIndexSize(gridX, gridY);
     }

  } //method checkGridSpace


  /**
   *  Handles a user button press over the image grid: selects the picture under the
   *  pointer and toggles between the index and the single picture display.
   */
  public void handlePictureClick(MouseEvent mEvent) {
   if (imageCount <= 0) return; //No images
   // The wait cursor is set back to the default in paint().
   setCursor(new Cursor(Cursor.WAIT_CURSOR));  //Maybe the bottleneck, loading can be slow.
   // The pointer is mapped through the index grid in both modes.
   int overPictureNum=getSelectedPictureNum(mEvent.getX(),mEvent.getY());
   selectedPictureNum=overPictureNum;
   showingIndex=!showingIndex; //Reverse display mode
   repaint();
  } //method handlePictureClick

  /**
  *  Handles mouse movement over the image grid, reporting the picture under the
  *  pointer to the ItemListeners while the index is shown.
  */
  public void handleMouseOverPicture(MouseEvent mEvent) {
   if (imageCount <= 0) return; //No images
   if (!showingIndex) {
    return; //Done if displaying large single picture.
   }

   int overPictureNum=getSelectedPictureNum(mEvent.getX(),mEvent.getY());  // Clip if not allocated a number/thumbnail
   newSelectedPicture(overPictureNum);
   requestFocus();
  } //method handleMouseOverPicture

  /**
  *  newSelectedPicture Runs all the ItemListeners when the mouse is over a picture. Updates any
  *    displays accordingly.
  */
  public void newSelectedPicture(int overPictureNum) {
   Enumeration keys=itemListeners.keys();
   ItemListener listener=null;
   while (keys.hasMoreElements()) {  //Set off all ItemListeners to items selected here.
     listener=(ItemListener)keys.nextElement();
     // The picture number travels as the event id and is read with getID(). The item is this
     // canvas.
     listener.itemStateChanged(new ItemEvent(this,overPictureNum,this,ItemEvent.ITEM_STATE_CHANGED));
   } // for each listener
  }

  /**
  * Turns x, y coordinate in the canvas window to the picture number it is displaying at
  * Returns the closest relevant picture number (or 0) if the picture number is greater than the
  * current picture count.
  */
  public int getSelectedPictureNum(int canvasX, int canvasY) {
    final Dimension chosenDim=getIndexCoords(canvasX,canvasY);
    // Cells are numbered row by row. On a 3-wide grid, column 1 of row 2 is picture 7.
    int chosenInt=chosenDim.height*gridSize.width+chosenDim.width;
    if (imageCount <= 0) return 0;
    // Clip if not allocated a number/thumbnail
    chosenInt = (chosenInt < 0) ? 0 : chosenInt;
    // Positions past the last image, such as empty cells, fall back to picture 0.
    chosenInt = (chosenInt >= imageCount) ? 0 : chosenInt;
    return chosenInt;
  }


  /**
  * Turns picture number position into a 2D grid coord, measured in thumbnail widths and heights.
  */
  public Dimension getSelectedPictureDim(int indexPos) {
    // Returns (0,0) while no images are counted. width is the column and height is the row, so
    // index 5 on a 3-wide grid gives (2,1).
    Dimension chosenDim=new Dimension(0,0);
    if (imageCount <= 0) return chosenDim;
    chosenDim.height=indexPos / gridSize.width;
    chosenDim.width=indexPos % gridSize.width;
    return chosenDim;
  }

  /**
  * Turns x, y coordinate in the canvas window into a 2D grid coord.
  * Clipping will have to occur to check result. @see PictureIndexCanvas#getSelectedPictureNum
  */
  public Dimension getIndexCoords(int canvasX, int canvasY) {
    // Multiplying before dividing keeps integer precision. On an 800x600 canvas with a 2x2 grid,
    // (500,100) maps to (1,0). A coordinate equal to the canvas size maps one cell past the grid.
    final int indexX=(canvasX*gridSize.width)/canvasSize.width;
    final int indexY=(canvasY*gridSize.height)/canvasSize.height;

    return new Dimension(indexX,indexY);
  }

  /** Any key press selects the next picture, wrapping round to the first.*/
  public void keyPressed(KeyEvent keyEv) {
     // Any key advances the selection, wrapping to 0. With no images the selection stays at 0.
     selectedPictureNum++;
     if (selectedPictureNum >= imageCount) selectedPictureNum= 0;
      newSelectedPicture(selectedPictureNum);
   repaint();
  }
  /** Needed to compile, no implementation needed.*/
  public void keyReleased(KeyEvent keyEv) {}
  /** Needed to compile, no implementation needed.*/
  public void keyTyped(KeyEvent keyEv) {}




  /**
   * Creates a thumbnail page Image ready to be used as an offscreen image.
   */
   void createThumbnailPageImage() {
      thumbnailPageImage=createImage(screenSize.width,screenSize.height);
      thumbsOffScreenGC = thumbnailPageImage.getGraphics();
      thumbsOffScreenGC.setColor(bgColor);
      thumbsOffScreenGC.fillRect(0,0,screenSize.width,screenSize.height);
   }

  void pasteNewThumbnail(FileRequest newImageDetails, Image newImage) {
   // Synchronized so that thumbnails pasted together create only one page.
   synchronized(this) {
     if (thumbnailPageImage == null) createThumbnailPageImage();
   }
   Graphics grph=thumbsOffScreenGC; // Graphics object for the thumbnail page.

   final Dimension gridPos=getSelectedPictureDim(newImageDetails.getIndex());
   try {
     // The thumbnail is stretched to fill its cell, and its aspect ratio is not kept. The grid
     // must already hold this index.
     grph.drawImage(newImage,(int)(gridPos.width*offscreenStepX), (int)(gridPos.height*offscreenStepY), (int)offscreenStepX,(int)offscreenStepY ,bgColor,this);

   }
   catch (NullPointerException nullEx) {
     System.err.println("DEBUG Caught a strange null pointer: "+nullEx);

     nullEx.printStackTrace(System.err);
     System.err.println("DEBUG thumbsOffScreenGC= "+thumbsOffScreenGC+" newImageDetails= "+newImageDetails+" newImage= "+newImage+" gridPos.width= "+gridPos.width+" gridPos.height= "+gridPos.height+" bgColor= "+bgColor+" this= "+this);
   }
   repaint();
  } // method pasteNewThumbnail()


  /** Utility render method to draw the grid lines. Both vertical and horizontal.
   *
   */
  void drawThumbnailGrid(Graphics grph) {
    // Prepare values for using in next paint invocation.
    int posX;
    int posY;
    // Screen steps are recomputed on every paint, so they follow canvas resizes.
    canvasStepX=(float)canvasSize.width/gridSize.width;
    canvasStepY=(float)canvasSize.height/gridSize.height;
    //Paint the thumbnails grid
    grph.setColor(gridColor);
    // Lines extend to the screen size, so they reach past the visible canvas.
    for (int i=0; i <= gridSize.width; i++) {  // Must paint the fencepost
      posX=(int)(i*canvasStepX);
      grph.drawLine(posX,0,posX,screenSize.height);
    }
    grph.setColor(gridColor);
    for (int i=0; i <= gridSize.height; i++) {
      posY=(int)(i*canvasStepY);
      grph.drawLine(0,posY,screenSize.width,posY);
    }
  } //method drawThumbnailGrid

  // Double buffering: paint into an offscreen image sized to the canvas, then copy it.

  public void update(Graphics grph) {
   // Overriding update skips the default background clear. The buffer is recreated whenever the
   // component size changes.
   if ((offScreenImage == null) || ((offScreenImage.getWidth(this)!=getSize().width)
   || (offScreenImage.getHeight(this)!=getSize().height)) ) {
     offScreenImage=createImage(getSize().width,getSize().height);
     offScreenGC = offScreenImage.getGraphics();
   }
   // paint() fills its own background, so the buffer needs no clearing.
   paint(offScreenGC);
   grph.drawImage(offScreenImage, 0, 0, this);

  } // method


  /**
   * Paint the matrix.
   * @param grph The Graphics object to draw onto.
   */
  public void paint(Graphics grph)
  {

    int   tempX=0, tempY=0;  //Size of drawable image

    //Refresh the background
    grph.setColor(bgColor);
    grph.fillRect(0,0,getSize().width,getSize().height);

    if (thumbnailPageImage == null) {
      grph.setColor(messageColor);
      grph.drawString(INITIAL_FEEDBACK_MESSAGE,10,20);
      return;
    }
    if (showingIndex) {
      // The screen-sized page is scaled down to the canvas, so a screen-sized cell fits one canvas
      // cell.
      grph.drawImage(thumbnailPageImage,0,0,canvasSize.width,canvasSize.height,this);
      drawThumbnailGrid(grph);

      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    } else { //In picture display mode.
      if (imageServer==null) {
        UserComms.warn("PictureIndexCanvas object needs an ImageServer object to be set.");
        return;
      }

      // The image is fetched only when the selection changes. Repaints otherwise reuse tempImage.
      if (lastPictureNum!=selectedPictureNum) { //If we need to get a different picture
        if ( (selectedPictureNum==preloadedNumber)&&(nextImage!=null) ) {
          tempImage=nextImage; // Use the preloaded image!
          // The preloaded image is used once. Clearing it lets this paint preload the following
          // picture.
          nextImage=null;
        } else {
          tempImage=imageServer.getImage(selectedPictureNum);
        }
        lastPictureNum=selectedPictureNum;
      }

      // The result is scaled to fit the canvas while keeping its aspect ratio.
      tempX=tempImage.getWidth(this); tempY=tempImage.getHeight(this);
      // Scale image (which should be ready to go by the time the ImageServer
      // calls the repaint() method).
      final float scale=getScaleFactor(tempImage,tempX,tempY, canvasSize.width,canvasSize.height);    // scale the picture to fit the canvas
      grph.drawImage(tempImage,0,0,(int)(tempX*scale),(int)(tempY*scale),bgColor,this);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      // Complete a time slice of any other threads
      Thread.yield();
      // Preload next picture if necessary.
      if ((nextImage==null)&&(imageCount>1)) {
        // Preloading wraps round, so when the last picture is shown, picture 0 is preloaded. It is
        // skipped with one image or fewer.
        preloadedNumber=(selectedPictureNum+1)%imageCount;
        nextImage=imageServer.getImage(preloadedNumber);
      }
    }

  } //PictureIndexCanvas.paint()

   // Utility Methods

  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x,y,width,height);
    // canvasSize keeps the last non-zero size.
    if ((width > 0) && (height > 0)) {   //Some LayoutManagers call resize w/ (0,0)
       canvasSize.setSize(width,height);
    } //if
  } //setBounds


  public Dimension getMinimumSize() {
    return  new Dimension(MIN_CANVAS_WIDTH, MIN_CANVAS_HEIGHT);
  }

   /**
    * Sets the preferred size.
    * @param newSize The size we wish to try to occupy on screen.
    */
  public void setPreferredSize(Dimension newSize) {
      // The given object itself is stored, while getPreferredSize hands out copies.
      preferredSize=newSize;
  }

  public Dimension getPreferredSize() {
    return  new Dimension(preferredSize);
  }

  public static Dimension getDefaultPreferredSize() {
    return new Dimension(DEFAULT_PREFERRED_SIZE);
  }



  /**
  * Method to get the smallest of the two scale factors to apply to
  * an image to get it into the largest size it can be that will fit
  * into a certain area.
  */
  public float getScaleFactor (Image image,
    int width, int height, int desiredWidth, int desiredHeight)
  {
    // The smaller ratio wins. A 1000x500 image into 800x600 gives 0.8 against 1.2, so 0.8 and an
    // 800x400 result.
    final float x=width;
    final float y=height;
    final float stepX=desiredWidth;
    final float stepY=desiredHeight;
    final float scaleX=stepX/x;
    final float scaleY=stepY/y;
    final float scaleBoth;
    if (scaleX < scaleY) scaleBoth=scaleX; else scaleBoth=scaleY;

    return scaleBoth;
  } //getScaleFactor()


// **************** ItemSelectable methods *******************//
  /**
   * The Java Windowing Toolkit calls these methods to handle "interior adding and
   * removing of listeners".
   *
   */

 public void addItemListener(ItemListener listener) {
   itemListeners.put(listener,this);
 }

 public void removeItemListener(ItemListener listener) {
   itemListeners.remove(listener);
 }

 public Object[] getSelectedObjects() {
   // No objects are reported as selected.
   return null;
 }

} //class PictureIndexCanvas
