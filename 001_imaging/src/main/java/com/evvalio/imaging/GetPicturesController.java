package com.evvalio.imaging;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.net.MalformedURLException;

/** GetPicturesController is the main frame of the picture viewer.
    <br>It holds a CardLayout managed Panel with a loading message and an index view.
    The index view has a help button, a choice of the picture folders found at the
    base URL, and a label showing the name of the picture under the cursor, above a
    PictureIndexCanvas of thumbnails.<br>
    Selecting a folder creates a PicturesModel for it and a new canvas. Each downloaded
    FileRequest is passed to an ImageThrottle, which pastes the thumbnail on the canvas.<br>
    The frame also serves images to the canvas as its ImageServer.
    */
public class GetPicturesController extends java.awt.Frame implements java.awt.event.ItemListener,
                java.awt.image.ImageObserver, java.awt.event.ActionListener, ImageServer {
        Runtime runtime = Runtime.getRuntime();
        
        /**
         * Used by getImage(FileRequest) to turn downloaded bytes into Images.
         */
        java.awt.Toolkit toolkit = getToolkit();
        
        FileLoader fileLoader = null;
        
        /**
         * Replaced by createCanvas() along with the canvas, so new thumbnails go to the canvas now
         * on screen.
         */
        ImageThrottle imageSpooler = null;
        
        /** The serial version identifier.
         */
        public static final long serialVersionUID = 1024;

        /** The default index thumbnail image width.
         */
        public static final int DEFAULT_THUMBNAIL_WIDTH = 100;
        
        /** Help Window reference
         */
        Frame helpFrame = null;
        
        /** Panel managed by the card layout, holding the Loading and Index panels.
         */
        private Panel cardPanel = new Panel();
        
        /** Panel: a card of the card layout, holds a text message about the application waiting
         *      to get the directories list from the provided URL.
         */
        private Panel loadingPanel = new Panel();
        
        /** Panel: a card of the card layout, holds the panels
         *      with the index and control parts of the UI.
         */
        private Panel indexPanel = new Panel();
        
        /** Panel: a part of the Index UI. Holds the help button, the folder choice and the name label.
         */
        private Panel indexControlPanel = new Panel();
        
        /** Panel: a part of the index UI. Holds the canvas showing the thumbnails.
         */
        private Panel indexImagePanel = new Panel();
        
        /** CardLayout - manages the cardPanel
         */
        private CardLayout myLayout = new CardLayout();
        
        /** Shows the name of the picture under the cursor.
         */
        private TextField pictureNameLabel = new TextField("  Cursor tooltips show picture name   ");
        
        /** Choice of the picture folder names, held in the indexControlPanel Panel.
         */
        Choice directoryChoice = new Choice();
        
        /** the thumbnail canvas on which the icons are drawn.
         */
        PictureIndexCanvas pictureIndexCanvas = null;
        
        /** the picture directories model, listing directories from the server.
         */
        PictureDirsModel pictureDirsModel = null;
        
        /** the model of the pictures in the selected folder.
         */
        PicturesModel picturesModel = null;
        
        /** Maximum number of images.
         */
        public static final int MAX_NUM_IMAGES = 1000;
        
        /** First item of the folder choice, explaining what the choice is for.
         */
        private static final String TOP_MENU_ITEM = "Choose Picture Folder";
        
        /** Label of the help button shown in the index UI.
         */
        private static final String HELP_BUTTON_NAME = "Help";
        
         /** Card name of the panel that shows the loading message.
         */
        private static final String LOADING_VIEW = "Loading";
        
        /** Card name of the panel that shows the index.
         */
        private static final String INDEX_VIEW = "Index";
        
        
        /** Constructor.
        Shows the loading message, reads the picture directories found at the
        base URL and then shows the index view.
        @param baseUrlString URL of the directory holding the picture folders
     */
        public GetPicturesController(String baseUrlString) {
                // The card layout must be set on cardPanel before cards are added, and the card
                // names passed to add() must match those passed to show().
                super();
                // one graphical component, a panel that holds two different cards
                add(cardPanel);
                cardPanel.setLayout(myLayout);
                // the loading message panel is shown until the directory index is read
                createLoadingPanel();
                // Install the loading panel and the index panel to the cardPanel CardLayout
                cardPanel.add(LOADING_VIEW, loadingPanel);
                cardPanel.add(INDEX_VIEW, indexPanel);
                // show the loading card
                myLayout.show(cardPanel,LOADING_VIEW);
                // pack(), should resize the frame to contain everything
                pack();
                // set the initial frame location
                setLocation(10,10);
                // The frame is shown before the directory model is built, so the loading message
                // stays visible while the constructor blocks reading the server index.
                setVisible(true);
                UserComms.inform("Counting picture directories");
                // On a bad URL the frame stays on the loading card and the index panel is never
                // filled.
                try {
                    // Get the picture directories object
                    pictureDirsModel = new PictureDirsModel(baseUrlString);
                } catch (MalformedURLException malformEx) {
                    // Failed to create the URL for the base for picture directories
                    UserComms.warn("Unable to open the URL:\n" + malformEx);
                    return;
                }
                // getCount() and getUrl() are only reached once the model has been built.
                UserComms.inform("Found " + pictureDirsModel.getCount() + " directories in " + pictureDirsModel.getUrl());
                // Complete the index card, passing in the directory names
                createIndexPanel(pictureDirsModel.getDirs());
                // ... before showing
                myLayout.show(cardPanel,INDEX_VIEW);
                // resize, just in case
                pack();
                // show
                setVisible(true);
        } // END public GetPicturesController(String baseUrlString)

        /** Fills the loading panel with its message.
     */
        private void createLoadingPanel() {
            loadingPanel.add(new java.awt.Label("Trying to load the names of the picture directories."));
        }
        
        /** Index panel constructor.
        Lays out the index panel, fills the folder choice with the base names of the
        directories in the array parameter and creates the canvas.
        */
        private void createIndexPanel(String[] dirNames) {
            // The folder Choice shows base names. loadNewPictureSet() later appends the chosen
            // base name to the directory URL.
            int dirNamesCount = dirNames.length;
            
            // show only the base names of the directories
            String[] displayDirNames = PathManipulation.basenames(dirNames);
            // create the Panel layout manager, BorderLayout
            indexPanel.setLayout(new BorderLayout());
            // BORDER.CENTER component - a separate panel with the index canvas in
            indexPanel.add(indexImagePanel, "Center");
            // The canvas sits alone in the center of this panel, so createCanvas() can swap it
            // without touching the control panel.
            indexImagePanel.setLayout(new BorderLayout());
            // the control panel is a left aligned flow layout
            indexControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            // give the choice the font of a text field
            directoryChoice.setFont(new TextField().getFont());
            // Add the constant TOP_MENU_ITEM to the choice as a first item
            directoryChoice.addItem(TOP_MENU_ITEM);
                // append an item for each directory discovered
                for(int i = 0; i < dirNamesCount; i++) {
                // add the directory name as a menu item
                directoryChoice.addItem(displayDirNames[i]);
                }
                // Folder selections arrive at itemStateChanged(), the same method that gets the
                // canvas hover events.
                directoryChoice.addItemListener(this);
                
                Button helpButton = new Button(HELP_BUTTON_NAME);
                // Each press opens a new help frame; earlier ones are not reused.
                helpButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent actionEv) {
                        // Make a Frame to show
                        createHelpView();
                    }
                });
                // Control panel 1st component, a help button
                indexControlPanel.add(helpButton);
                // Control panel 2nd component, the choice of directories
                indexControlPanel.add(directoryChoice);
                // Control panel 3rd component, the name label
                indexControlPanel.add(pictureNameLabel);
                // Index panel NORTH component - the control panel
                indexPanel.add("North", indexControlPanel);
                // the canvas that shows thumbnails
                createCanvas();
        } // END private void createIndexPanel(String[] dirNames)
        
        /** Shows the name of the picture under the cursor, or "Unknown"
         * if there is no picture model or no name for it.
         * @param imageNum from itemEv.getID(), from the canvas
         */
        public void hoveringNameChanged(int imageNum) {
            // Stays null when there is no model yet, for example while hovering before any folder
            // is chosen.
            String tempName = null;
            // ask the picture model, if there is one, for the name
            if(picturesModel != null) {
                tempName = picturesModel.getName(imageNum);
            }
            if(tempName == null) {
                tempName = "Unknown";
            }
            pictureNameLabel.setText(tempName);
            // Notify the layout manager that the size of the label
            // may have changed.
            pictureNameLabel.invalidate();
            // The label already has a parent, because this is only reached from events after the
            // index panel is built. validate() there lays out the control panel again for the new
            // text width.
            pictureNameLabel.getParent().validate();
        }
         

        /**
         * Called when a file download has finished. The event source is the FileRequest.
         * Reports the download progress and passes the request to the ImageThrottle.
         * Waits until loadNewPictureSet() has set up the model and the canvas grid.
     */
        public synchronized void actionPerformed(java.awt.event.ActionEvent actionEv) {
                // FileLoader builds the event with the FileRequest as its source, so this cast
                // holds for download events.
                FileRequest tempFileRequest = (FileRequest)actionEv.getSource();
                // This runs on a download thread. Because it is synchronized with
                // loadNewPictureSet(), it waits while a new model and canvas are being set up.
                if(picturesModel == null) {
                        // configuration problem
                        UserComms.warn("PictureModel not ready!");
                } else {
                        // a picture model exists, it knows the number of pictures downloaded
                        int downloadedCount = picturesModel.getDownloadedCount();
                        if(downloadedCount > 0) {
                                UserComms.inform("Downloaded " + downloadedCount + " pictures.");
                        }
                        // The total message appears only when the count equals the total exactly.
                        // Failed downloads are left to the model's count.
                        if(downloadedCount == picturesModel.getCount()) {
                                UserComms.inform("Downloaded all " + downloadedCount + " pictures.");
                        }
                }
                // turn the bytes into a thumbnail on the canvas
                imageSpooler.addRequest(tempFileRequest);
        } // END actionPerformed(ActionEvent)
        
        /** itemStateChanged() acts on the selection of a directory name
         *      or on the cursor moving over an image in the index.
         */
        public void itemStateChanged(ItemEvent itemEv) {
            // there are two expected events
            // 1. A directory has been selected
            // 2. The mouse has moved over an image in the index
            if(itemEv.getSource() == directoryChoice) {
                // For a Choice the item is the selected label, so this is the base name shown in
                // the menu.
                String folderName = (String)itemEv.getItem();
                // debug
                System.err.println("DEBUG request to load folder=" + folderName);
                // load the folder unless the top menu item was chosen
                if(!folderName.equals(TOP_MENU_ITEM)) {
                    // The top item is only a prompt, so choosing it loads nothing.
                    loadNewPictureSet(folderName);
                }
            } else {
                // The event received is from the moving mouse, the ID is the image number
                hoveringNameChanged(itemEv.getID());
            }
        }
        
        /** Creates a new canvas on which the icons are drawn, replacing any old one.
     */
        private void createCanvas() {
                // The default size is used only for the first canvas.
                Dimension preferredCanvasDimension = PictureIndexCanvas.getDefaultPreferredSize();
                if(pictureIndexCanvas != null) {
                        // use the larger of the old canvas's preferred and on-screen sizes
                        preferredCanvasDimension = pictureIndexCanvas.getPreferredSize();
                        Dimension currentCanvasDimension = pictureIndexCanvas.getSize();
                        // Later canvases keep the larger of the old canvas's preferred and
                        // on-screen sizes, so changing folder does not shrink the view. For
                        // example, preferred 400x300 and on-screen 640x200 give 640x300.
                        preferredCanvasDimension = biggest(preferredCanvasDimension, currentCanvasDimension);
                        pictureIndexCanvas.setEnabled(false);
                        // The old canvas is disabled and removed. Its throttle still holds a
                        // reference and can keep pasting onto it.
                        indexImagePanel.remove(pictureIndexCanvas);
                }
                // create a GUI canvas object
                pictureIndexCanvas = new PictureIndexCanvas();
                // The canvas asks this frame, as its ImageServer, for images and FileRequests.
                pictureIndexCanvas.setImageServer(this);
                // A new throttle is made for each canvas, so thumbnails from the new folder never
                // reach the old canvas through it.
                imageSpooler = new ImageThrottle(pictureIndexCanvas);
                pictureIndexCanvas.setPreferredSize(preferredCanvasDimension);
                // add the thumbnails canvas
                indexImagePanel.add(pictureIndexCanvas, "Center");
                // lay out the panel again with the new canvas
                pictureIndexCanvas.invalidate();
                // The parent is indexImagePanel after the add above.
                pictureIndexCanvas.getParent().validate();
                // receive the cursor-over-image events
                pictureIndexCanvas.addItemListener(this);
        } // END private void createCanvas()        
        
        /**
         * Returns a Dimension with the larger width and the larger height of the two.
         * @param first Dimension
         * @param second Dimension
         */
        public static Dimension biggest(Dimension first, Dimension second) {
                // Width and height are chosen separately. For example, 400x300 and 640x200 give
                // 640x300, a size neither argument has.
                Dimension bigger = new Dimension();
                bigger.width = (first.width > second.width) ? first.width : second.width;
                bigger.height = (first.height > second.height) ? first.height : second.height;
                return(bigger);
        } // END public static Dimension biggest(Dimension first, Dimension second)
        
        /** load a new picture set, passing in the name of a folder containing the
            pictures.
            @param folderName name of the folder, appended to the URL of the picture directories
    */
        public synchronized void loadNewPictureSet(String folderName) {
                // The folder name is the base name from the Choice, joined to the directory URL
                // with a slash.
                String fullPath = pictureDirsModel.getUrl().toString() + "/" + folderName;
                UserComms.inform("Counting images in " + fullPath);
                try {
                        // The canvas and throttle are replaced before the model starts downloads.
                        // Download events wait on this synchronized method, so they always find
                        // the new throttle.
                        createCanvas();
                        // create a new PicturesModel that reports downloads to this frame
                        picturesModel = new PicturesModel(fullPath, this);
                } catch(MalformedURLException malEx) {
                        UserComms.warn("Unable to open new picture directory:" + malEx);
                        return;
                }
                int imageCount = picturesModel.getCount();
                UserComms.inform("Found " + imageCount + " images");
                // make room on the canvas for all of the images
                pictureIndexCanvas.checkGridSpace(imageCount - 1);
        }
        
        /**
         * Returns null, with a warning, when there is no model or no request or bytes for that
         * index.
         */
        public Image getImage(int requestedIndex) {
            if(picturesModel == null) {
                UserComms.warn("Picture model is empty but request received for image number " + requestedIndex);
                return(null);
            }
            FileRequest requestedFile = picturesModel.getFileRequest(requestedIndex);
            Image tempImage = null;
            if(requestedFile != null) {
                tempImage = getImage(requestedFile);
            } 
            if(tempImage == null) {
                UserComms.warn("Picture at index " + requestedIndex + " is not defined yet.");
            }
            return(tempImage);
        }
        
        public Image getImage(FileRequest requested) {
            if(requested == null) {
                UserComms.warn("Null getImage() request");
                return(null);
            }
            // Null bytes mean the download failed or has not finished.
            byte[] imageBytes = requested.getFileBytes();
            if(imageBytes == null) {
                UserComms.warn("Null image, name=" + requested.getName());
                return(null);
            }
            // createImage() returns at once. The image is decoded later, when it is drawn or
            // tracked.
            return(toolkit.createImage(imageBytes));
        }
        
        public FileRequest getFileRequest(int requestedIndex) {
            return(picturesModel.getFileRequest(requestedIndex));
        }

        /** Passes the new bounds on to the Frame.
    */
        public void setBounds(int x, int y, int width, int height) {
            // Only passes the call on to Frame.
            super.setBounds(x,y,width,height);
        }

        /** Opens the help window.
     */
        public void createHelpView() {
                // Make a Frame to show
                helpFrame = new HelpView();
        }

} // END public class GetPicturesController extends java.awt.Frame implements ItemListener
