/*
 * Runs a MIDP application that saves the bytes held in camera.snapshot as named photos in the
 * device record store, lists them, and shows a selected one with a 4x4 grid drawn over it. It also
 * offers a choice of grid line colour, a calculator for painting size and capture details. Screens
 * and commands are built lazily by the getX methods and cached in public fields. Handlers route
 * events by comparing these cached instances by identity. Most commands go from commandAction
 * through commandSlot to one worker thread running _commandAction, while camera.viewfinder and
 * previewCanvas have their own listeners that run directly on the event thread. Each photo is its
 * own record store, whose record 1 holds an 8-byte timestamp followed by the image bytes.
 */
package CalvaTo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements Runnable so that run() can serve as the single worker thread that commandAction hands
 * commands to.
 */
public class CalvaTo_2 extends MIDlet implements CommandListener, Runnable
{
	/**
	 * Becomes true only when the three media classes load and the supports.video.capture property
	 * equals "true"; otherwise the constructor shows an exit form and returns before camera, the
	 * worker and previewCanvas exist.
	 */
	public boolean videoSupported = false;
	public Canvas waitCanvas, listCanvas, previewCanvas;
	public Camera camera;
	/**
	 * Anonymous listeners use app for Display.getDisplay, because inside them this refers to the
	 * listener object.
	 */
	public CalvaTo_2 app;
	/**
	 * RGB value of the grid lines on previewCanvas, set from the colorGroup index by setLineColor.
	 */
	public int lineColor;
	public Font font;
    
	public Image photo;
	/**
	 * Filled by showSelectedPic from the stored record: the leading timestamp in milliseconds, and
	 * the number of image bytes after the 8-byte header.
	 */
	public long photoTime;
	public int photoSize;
	/**
	 * Reused by the details command, which loads photoTime into date and then into calendar before
	 * formatting it.
	 */
	public Calendar calendar;
	public Date date;
    
    public boolean cameraReady = false;
	/**
	 * Set to 1 by commandAction and reset to 0 by the worker before each wait, so a wakeup with no
	 * posted command does not dispatch.
	 */
	private int commandFlag = 0; // 0= done, all others are busy
	/**
	 * Also used as the monitor for wait and notifyAll between commandAction and run.
	 */
	private Object[] commandSlot = new Object[2]; // 0=command, 1=displayable
  //---------------------------------------------------------------------------
  public void run()
  {
    // The slot is cleared at the top of every pass, so only a command posted while the worker is
    // waiting gets handled. A command posted during _commandAction is wiped before the next wait.
    Command c;
    Displayable d;
    while (true)
    {
      synchronized (commandSlot)
      {
        commandFlag = 0;
        commandSlot[0] = null;
        commandSlot[1] = null;
        // The copy out of the slot happens under the same lock that commandAction uses to fill it,
        // so c and d always belong together.
        try{commandSlot.wait();}catch(Exception e){e.printStackTrace();}
        c = (Command)commandSlot[0];
        d = (Displayable)commandSlot[1];
      }
      // Dispatching outside the synchronized block lets commandAction post without blocking during
      // long work such as saving or loading records.
      if(commandFlag == 1) _commandAction(c,d);
    }
  }

  /**
   * Runs on the UI event thread and only posts the pair for the worker, so record-store and image
   * work never holds the event thread.
   */
  public void commandAction(Command c, Displayable d) 
  {
    synchronized (commandSlot)
    {
      commandFlag = 1;
      commandSlot[0] = c;
      commandSlot[1] = d;
      commandSlot.notifyAll();
    }
  }
//=============================================================================
	public CalvaTo_2()
	{
		System.out.println("111111111111111111111111111");
		app = this;
    videoSupported = false;
    lineColor = 0x000000;
    font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    // Shown while slow steps run, such as preparing a capture, saving, loading the list or opening
    // a photo.
    waitCanvas = new Canvas(){
      public void paint(Graphics g){
        g.setColor(0xffffff);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0x000000);
        g.setFont(font);
        g.drawString("Please wait",getWidth()/2,getHeight()/2,Graphics.BASELINE|Graphics.HCENTER);
      }
    };
        Display.getDisplay(this).setCurrent(waitCanvas);
    
    /*
      Check for camera support by seeing if the following classes exist.
    */
    try {
      // Class.forName throws when a media API class is missing; the empty catch then leaves
      // videoSupported false.
      Class.forName("javax.microedition.media.Manager");
      Class.forName("javax.microedition.media.Player");
      Class.forName("javax.microedition.media.control.VideoControl");
      
      // If the property is absent, getProperty returns null and equals throws a
      // NullPointerException, which the same catch absorbs.
      String supportsVideoCapture = System.getProperty("supports.video.capture");

      if (supportsVideoCapture.equals("true")) 
      {
        videoSupported = true;
      }
    } catch (Exception e) {
    }
    
    if (videoSupported == false)
    {
      Form f = new Form("No Java Camera feature.");
      f.append(new StringItem("Unable to continue", "Your device does not support the required Java Camera feature (video capture) to run CalvaTo."));
      f.addCommand(getExit());
      f.setCommandListener(new CommandListener(){
        public void commandAction(Command c, Displayable d) {
          destroyApp(true);
          notifyDestroyed();
        }
      });
      Display.getDisplay(this).setCurrent(f);
      // Returning here means startWorker never runs, so commands posted by this form's own
      // listener are the only ones handled.
      return;
    }
  
    // Passes the same cached photoItem and snapshotForm that the save path later reads and clears.
    camera = new Camera(this,getPhotoItem(),getSnapshotForm());
    camera.viewfinder.addCommand(getHelpCommand());
    camera.viewfinder.addCommand(getBackCommand());
    // This listener handles commands directly on the event thread instead of going through the
    // worker.
    camera.viewfinder.setCommandListener(new CommandListener(){
    public void commandAction(Command c, Displayable d)
    {
      if(c == helpCommand){
        showHelp("Press the joystick \"IN\" (known as jog-dial or FIRE) to get a snapshot.",listCanvas);
      }
      else if(c == backCommand){
        cancelSnap();
        Display.getDisplay(app).setCurrent(getMain());
      }
    }
    });
    photo = null;
    // The worker starts only after camera exists, because the handlers it runs call camera
    // methods.
    startWorker();
    
    calendar = Calendar.getInstance();
    date = calendar.getTime();
    
    // paint draws nothing while photo is null; showSelectedPic sets photo before making this
    // canvas current.
    previewCanvas = new Canvas(){
      public void paint(Graphics g){
        g.setFont(font);
        g.setColor(lineColor);
        if(photo != null)
        {
          g.drawImage(photo,0,0,Graphics.TOP|Graphics.LEFT);
          int w = photo.getWidth();
          int h = photo.getHeight();
          // The minus one places each line on the last pixel of a quarter. For example, with w =
          // 160 the vertical lines fall at x = 39, 79 and 119.
          g.drawLine(w / 4 - 1, 0, w / 4 - 1, h - 1);
          g.drawLine(w / 2 - 1, 0, w / 2 - 1, h - 1);
          g.drawLine((w / 4) * 3 - 1, 0, (w / 4) * 3 - 1, h - 1);
          g.drawLine(0, h / 4 - 1, w - 1, h / 4 - 1);
          g.drawLine(0, h / 2 - 1, w - 1, h / 2 - 1);
          g.drawLine(0, (h / 4) * 3 - 1, w - 1, (h / 4) * 3 - 1);
          g.setColor(0x000000);
          g.setFont(font);
          // The caption is centred on the canvas width and placed 5 pixels below the bottom of the
          // photo.
          g.drawString("Paint this Photo!", getWidth() / 2,h + 5, Graphics.TOP|Graphics.HCENTER);
        }
      }
      public void keyPressed(int k){}
    };
    previewCanvas.addCommand(getLineColorCommand());
    previewCanvas.addCommand(getPaperSizeCommand());
    previewCanvas.addCommand(getDetailsCommand());
    // helpCommand and backCommand were already created by the getters called for
    // camera.viewfinder, so these fields are not null here.
    previewCanvas.addCommand(helpCommand);
    previewCanvas.addCommand(backCommand);
    // Runs on the event thread, so the details and navigation handled here bypass the worker.
    previewCanvas.setCommandListener(new CommandListener(){
    public void commandAction(Command c, Displayable d)
    {
      if(c == helpCommand){
        showHelp("This page shows your partitioned reference photo. To make a balanced painting, it is good to let your painting have the same width/height ratio as the reference photo. Use the <Paper Size...> option to help you accomplish this.",previewCanvas);
      }
      else if(c == backCommand){
        Display.getDisplay(app).setCurrent(getPhotoList());
        // Clearing photo after leaving the screen means a later paper-size calculation needs a
        // newly selected photo.
        photo = null;
      }
      else if(c == getPaperSizeCommand()){
        Display.getDisplay(app).setCurrent(getPaperForm());
      }
      else if(c == getLineColorCommand()){
        Display.getDisplay(app).setCurrent(getLineColorForm());
      }
      else if(c == getDetailsCommand())
      {
        // photoTime comes from the last record opened by showSelectedPic.
        date.setTime(photoTime);
        calendar.setTime(date);
        showInfoPause("Photo Taken On: " + getFullDate(calendar) + "\nSize: " + photoSize + " bytes.",previewCanvas);
      }
    }
    });
    
    Display.getDisplay(this).setCurrent(getMain());
	}

  private void startWorker()
  {
    // start a worker thread
    Thread t = new Thread(this);
    t.start();
  }

	public Command exit;
	/**
	 * Every getter of this form creates its object on first call and then returns the cached
	 * field, so each screen and handler shares the same instance.
	 */
	private Command getExit() 
	{
		if (exit == null)
		{
			exit = new Command("Exit", Command.EXIT, 1);
		}
		return exit;
	}
	public List main;
	private List getMain() 
	{
		if (main == null)
		{
			// The item order must match the cases 0, 1 and 2 in _commandAction.
			main = new List("CalvaTo", Choice.IMPLICIT,
				new String[]{"New Photo", "My Photos", "About..."},
				new Image[]{null, null, null});
			main.addCommand(getHelpCommand());
			main.addCommand(getExit());
			// Routes through commandAction, so selections here run on the worker thread.
			main.setCommandListener(this);
			main.setSelectedFlags(new boolean[]{false, false, false});
		}
		return main;
	}
	public Command helpCommand;
	private Command getHelpCommand() 
	{
		if (helpCommand == null)
		{
			helpCommand = new Command("Help", Command.HELP, 1);
		}
		return helpCommand;
	}
	public Command backCommand;
	private Command getBackCommand() 
	{
		if (backCommand == null)
		{
			backCommand = new Command("Back", Command.BACK, 1);
		}
		return backCommand;
	}
	public Command okCommand;
	private Command getOkCommand() 
	{
		if (okCommand == null)
		{
			okCommand = new Command("OK", Command.OK, 1);
		}
		return okCommand;
	}
	public List photoList;
	private List getPhotoList() 
	{
		if (photoList == null)
		{
			// Starts empty; loadPhotoList fills it with record store names.
			photoList = new List("Select Photo", Choice.IMPLICIT,
				new String[]{},
				new Image[]{});
			photoList.addCommand(getBackCommand());
			photoList.addCommand(getHelpCommand());
			photoList.addCommand(getDeleteCommand());
			// selection arrives as the implicit List.SELECT_COMMAND
			getSelectCommand();
			photoList.setCommandListener(this);
		}
		return photoList;
	}
	public Command selectCommand;
	private Command getSelectCommand() 
	{
		if (selectCommand == null)
		{
			// Caching List.SELECT_COMMAND lets the photoList branch match implicit selection by
			// identity.
			selectCommand = List.SELECT_COMMAND;
		}
		return selectCommand;
	}
	public Alert alert;
	private Alert getAlert() 
	{
		if (alert == null)
		{
			// One Alert is shared by all show helpers; each call overwrites its title, text, type
			// and timeout, so the last call decides what is shown.
			alert = new Alert(null, "<Enter Text>", null, AlertType.INFO);
			alert.setTimeout(2 * 1000);
		}
		return alert;
	}
	public Form snapshotForm;
	private Form getSnapshotForm() 
	{
		if (snapshotForm == null)
		{
			snapshotForm = new Form(
				"Taken Snapshot",
				new Item[]{getPhotoItem(), getPhotoNameField()});
			snapshotForm.addCommand(getSaveCommand());
			snapshotForm.addCommand(getBackCommand());
			snapshotForm.addCommand(getHelpCommand());
			snapshotForm.setCommandListener(this);
		}
		return snapshotForm;
	}
	public Command saveCommand;
	private Command getSaveCommand() 
	{
		if (saveCommand == null)
		{
			saveCommand = new Command("Save", Command.OK, 1);
		}
		return saveCommand;
	}
	public ImageItem photoItem;
	private ImageItem getPhotoItem() 
	{
		if (photoItem == null)
		{
			photoItem = new ImageItem("Photo", null, ImageItem.LAYOUT_DEFAULT, null);
		}
		return photoItem;
	}
	public TextField photoNameField;
	private TextField getPhotoNameField() 
	{
		if (photoNameField == null)
		{
			// Limits the name to 10 characters; the trimmed text becomes the record store name.
			photoNameField = new TextField("Photo Name:", null, 10, TextField.ANY);
		}
		return photoNameField;
	}
	public Form paperForm;
	private Form getPaperForm() 
	{
		if (paperForm == null)
		{
			paperForm = new Form(
				"Length of width or height",
				new Item[]{getPaperInfoItem(), getOrientationGroup(), getLengthField()});
			paperForm.addCommand(getOkCommand());
			paperForm.addCommand(getBackCommand());
			paperForm.addCommand(getHelpCommand());
			paperForm.setCommandListener(this);
		}
		return paperForm;
	}
	public StringItem paperInfoItem;
	private StringItem getPaperInfoItem() 
	{
		if (paperInfoItem == null)
		{
			paperInfoItem = new StringItem("Paper Setup", "Enter either the desired width or height of your painting to get the suggested balanced width and height along their divided partition lengths.");
		}
		return paperInfoItem;
	}
	public ChoiceGroup orientationGroup;
	private ChoiceGroup getOrientationGroup() 
	{
		if (orientationGroup == null)
		{
			orientationGroup = new ChoiceGroup(
				"width or height?", Choice.EXCLUSIVE,
				new String[]{"Width", "Height"},
				new Image[]{null, null});
			// For an EXCLUSIVE group, MIDP selects the first element when no flag is true, so
			// "Width" starts selected.
			orientationGroup.setSelectedFlags(new boolean[]{false, false});
		}
		return orientationGroup;
	}
	public TextField lengthField;
	private TextField getLengthField() 
	{
		if (lengthField == null)
		{
			// A NUMERIC field can still hold a leading minus or be empty, which
			// doShowPaperSetupResult checks and catches.
			lengthField = new TextField("length of width or height", null, 120, TextField.NUMERIC);
		}
		return lengthField;
	}
	public Command paperSizeCommand;
	private Command getPaperSizeCommand() 
	{
		if (paperSizeCommand == null)
		{
			paperSizeCommand = new Command("Paper Size...", Command.OK, 1);
		}
		return paperSizeCommand;
	}
	public Form lineColorForm;
	private Form getLineColorForm() 
	{
		if (lineColorForm == null)
		{
			lineColorForm = new Form(null, new Item[]{getColorGroup()});
			lineColorForm.addCommand(getBackCommand());
			lineColorForm.addCommand(getHelpCommand());
			lineColorForm.setCommandListener(this);
		}
		return lineColorForm;
	}
	public ChoiceGroup colorGroup;
	private ChoiceGroup getColorGroup() 
	{
		if (colorGroup == null)
		{
			colorGroup = new ChoiceGroup(
				"Line Color:", Choice.EXCLUSIVE,
				new String[]{"Black","White","Red","Green","Blue"},
				new Image[]{null, null, null, null, null});
			// The indices 0 to 4 match the cases in setLineColor.
			colorGroup.setSelectedFlags(new boolean[]{false, false, false, false, false});
		}
		return colorGroup;
	}
	public Command lineColorCommand;
	private Command getLineColorCommand() 
	{
		if (lineColorCommand == null)
		{
			lineColorCommand = new Command("Line Color...", Command.OK, 1);
		}
		return lineColorCommand;
	}
	public Command deleteCommand;
	private Command getDeleteCommand() 
	{
		if (deleteCommand == null)
		{
			deleteCommand = new Command("Delete", Command.SCREEN, 1);
		}
		return deleteCommand;
	}
	public Command noCommand;
	private Command getNoCommand() 
	{
		if (noCommand == null)
		{
			noCommand = new Command("No", Command.CANCEL, 1);
		}
		return noCommand;
	}
	public Command yesCommand;
	private Command getYesCommand() 
	{
		if (yesCommand == null)
		{
			yesCommand = new Command("Yes", Command.OK, 1);
		}
		return yesCommand;
	}
	public Form confirmForm;
	private Form getConfirmForm() 
	{
		if (confirmForm == null)
		{
			confirmForm = new Form(null, new Item[]{getConfirmItem()});
			confirmForm.addCommand(getYesCommand());
			confirmForm.addCommand(getNoCommand());
			confirmForm.setCommandListener(this);
		}
		return confirmForm;
	}
	public StringItem confirmItem;
	private StringItem getConfirmItem() 
	{
		if (confirmItem == null)
		{
			confirmItem = new StringItem("Confirm Delete", "<Enter Text>");
		}
		return confirmItem;
	}
	public Command detailsCommand;
	private Command getDetailsCommand() 
	{
		if (detailsCommand == null)
		{
			detailsCommand = new Command("Show Details", Command.OK, 1);
		}
		return detailsCommand;
	}
//=============================================================================
	public void _commandAction(Command c, Displayable s)
	{
    // confirmDelete
    if (s == confirmForm)
		{
			// _commandAction picks a branch by the displayable first and then by command identity.
			// Matched pairs return, and unmatched pairs fall through to the end with no effect.
			if (c == getNoCommand())
			{
				Display.getDisplay(this).setCurrent(getPhotoList());
				return;
			}
			if (c == getYesCommand())
			{
				DeleteSelectedPhoto();
				Display.getDisplay(this).setCurrent(getPhotoList());
				return;
			}
		}
		// lineColorForm
		if (s == lineColorForm)
		{
			if (c == getBackCommand())
			{
				// The colour is applied only on Back; setLineColor also repaints previewCanvas.
				Display.getDisplay(this).setCurrent(previewCanvas);
        setLineColor(getColorGroup().getSelectedIndex());
				return;
			}
			if (c == getHelpCommand())
			{
				showHelp("Please choose the color of the partition line then press back.",getLineColorForm());
				return;
			}
		}
		// main
		if (s == main)
		{
			if (c == List.SELECT_COMMAND)
			{
				switch (getMain().getSelectedIndex())
				{
					case 0://"New Photo"
            // cameraReady stays false only when camera.start() threw.
            prepareTakePhoto();
            if(cameraReady==false)
            {
              showError("Unable to load the Camera.",getMain());
            }
					break;
          case 1://"My Photos"
            loadPhotoList();
            Display.getDisplay(this).setCurrent(getPhotoList());
					break;
          case 2://"About..."
            showAbout();
					break;
				}
				return;
			}
			// exit is compared directly because getMain already created it through getExit.
			if (c == exit)
			{
        Display.getDisplay(this).setCurrent(null);
				destroyApp(true);
        notifyDestroyed();
				return;
			}
			if (c == getHelpCommand())
			{
				showHelp("This program's aim is to help people paint art portraits better and easier by breaking the reference photo into smaller parts then you can paint it part-by-part on paper . Just take a photo by choosing <New Photo> then snap and save it. Next, choose the desired photo in <My Photos> to see the partitioned photo and do additional real-paper size calculations. Further help is provided in each page.",getMain());
				return;
			}
		}
		// paperForm
		if (s == paperForm)
		{
			if (c == getBackCommand())
			{
				Display.getDisplay(this).setCurrent(previewCanvas);
				return;
			}
			if (c == getHelpCommand())
			{
				showHelp("This page helps you calculate the balanced width and height of your painting and its partitions to 4x4 pieces.",getPaperForm());
				return;
			}
			if (c == getOkCommand())
			{
				doShowPaperSetupResult();
				return;
			}
		}

		if (s == photoList)
		{
			if (c == backCommand)
			{
				Display.getDisplay(this).setCurrent(getMain());
				return;
			}
			if (c == getDeleteCommand())
			{
				// An empty list has no selection, and getString would fail on index -1, so the
				// confirmation text is not built.
				if(photoList.size()==0)
        {
          showError("No photo to delete.",photoList);
        }
        else
        {
          getConfirmItem().setText("Delete " + photoList.getString(photoList.getSelectedIndex()) + "?");
          Display.getDisplay(this).setCurrent(getConfirmForm());
        }
				return;
			}
			if (c == helpCommand)
			{
				showHelp("Please choose a photo. This is the list of photos taken and saved by the <New Photo> function in the main menu.",getPhotoList());
				return;
			}
			// This matches the implicit selection, because selectCommand holds
			// List.SELECT_COMMAND.
			if (c == getSelectCommand())
			{
				showSelectedPic();
				return;
			}
		}

		if (s == snapshotForm)
		{
			if (c == getBackCommand())
			{
        // Clearing the image before preparing again means the form shows no old snapshot.
        photoItem.setImage(null);
        prepareTakePhoto();
        if(cameraReady==false)
        {
          showError("Unable to load the Camera.",getMain());
        }
        return;
			}
			if (c == getHelpCommand())
			{
				showHelp("This page shows the snap shot you've just taken. Just enter its name and use the Save option then you can use it from the <My Photos> menu.",getSnapshotForm());
				return;
			}
			if (c == getSaveCommand())
			{
        // A name of only spaces counts as empty, because the check uses the trimmed text.
        if(getPhotoNameField().getString()==null || getPhotoNameField().getString().trim().equals(""))
        {
          showError("Please enter the photo name.",getSnapshotForm());
        }
        else
        {
          SavePngImage();
          return;
        }
			}
		}
	}
  
  public void showError(String msg,Displayable nextD)
  {
    getAlert().setTitle("Failed");
    getAlert().setString(msg);
    getAlert().setType(AlertType.ERROR);
    getAlert().setTimeout(2*1000);
    if(nextD!=null)
    {
      // With two arguments the alert shows first and then nextD; a null nextD shows the alert
      // alone.
      Display.getDisplay(this).setCurrent(getAlert(),nextD);
    }
    else
    {
      Display.getDisplay(this).setCurrent(getAlert());
    }
  }
  
  public void showInfo(String msg,Displayable nextD)
  {
    getAlert().setTitle("Info");
    getAlert().setString(msg);
    getAlert().setType(AlertType.INFO);
    getAlert().setTimeout(2*1000);
    if(nextD!=null)
    {
      Display.getDisplay(this).setCurrent(getAlert(),nextD);
    }
    else
    {
      Display.getDisplay(this).setCurrent(getAlert());
    }
  }
  
  public void showInfoPause(String msg,Displayable nextD)
  {
    getAlert().setTitle("Info");
    getAlert().setString(msg);
    getAlert().setType(AlertType.INFO);
    // FOREVER keeps the alert until the user dismisses it, unlike the 2-second alerts in showInfo
    // and showSuccess.
    getAlert().setTimeout(Alert.FOREVER);
    if(nextD!=null)
    {
      Display.getDisplay(this).setCurrent(getAlert(),nextD);
    }
    else
    {
      Display.getDisplay(this).setCurrent(getAlert());
    }
  }
  
  public void showSuccess(String msg,Displayable nextD)
  {
    getAlert().setTitle("Success");
    getAlert().setString(msg);
    getAlert().setType(AlertType.INFO);
    getAlert().setTimeout(2*1000);
    if(nextD!=null)
    {
      Display.getDisplay(this).setCurrent(getAlert(),nextD);
    }
    else
    {
      Display.getDisplay(this).setCurrent(getAlert());
    }
  }
    
  public void showHelp(String msg,Displayable nextD)
  {
    getAlert().setTitle("Help");
    getAlert().setString(msg);
    getAlert().setType(AlertType.INFO);
    getAlert().setTimeout(Alert.FOREVER);
    if(nextD!=null)
    {
      Display.getDisplay(this).setCurrent(getAlert(),nextD);
    }
    else
    {
      Display.getDisplay(this).setCurrent(getAlert());
    }
  }
  
  public void showAbout()
  {
    getAlert().setTitle("About");
    getAlert().setString("CalvaTo Version 1.0 This version of CalvaTo is FREE. Please do good and stay away from all evil. Please help the needy, the orphans and all who need help. Spread peace to mankind. May God bless you and guide you unto His Path.");
    getAlert().setType(AlertType.INFO);
    getAlert().setTimeout(Alert.FOREVER);
    // Always returns to the main list after dismissal.
    Display.getDisplay(this).setCurrent(getAlert(),getMain());
  }
  
  public void prepareTakePhoto()
  {
    Display.getDisplay(this).setCurrent(waitCanvas);
    // Reset before trying, so a throwing camera.start() leaves it false for the callers' error check.
    cameraReady = false;
    try
    {
      camera.start();
      cameraReady = true;
    }
    catch(Exception e){}
  }
  
  public void cancelSnap()
  {
    Display.getDisplay(this).setCurrent(waitCanvas);
    camera.stop();
  }
  
  public void SavePngImage()
  {
    Display.getDisplay(this).setCurrent(waitCanvas);
    System.out.println("1");
    // A null snapshot means there is nothing to save, including after a save that already succeeded and
    // cleared it.
    if(camera.snapshot == null)
    {
      showError("Save Failed.",getSnapshotForm());
      return;
    }
    try
    {
      // record layout: timestamp followed by the image bytes
      ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
      DataOutputStream DOS = new DataOutputStream(BAOS);
      // writeLong emits exactly 8 bytes, which is the header length that showSelectedPic skips.
      DOS.writeLong(System.currentTimeMillis());
      DOS.write(camera.snapshot,0,camera.snapshot.length);
      
      RecordStore RS = null;
      try
      {
        // Opening with create set to false succeeds only if a store with this name already exists,
        // so success here means the name is taken.
        RS = RecordStore.openRecordStore(getPhotoNameField().getString().trim(), false);
        RS.closeRecordStore();
        showError("The name entered already exists",getSnapshotForm());
      }
      catch(RecordStoreNotFoundException e) //The record store does not exist
      {
        // A new store gets a single record, and the first record added to a store has ID 1, which
        // is what showSelectedPic reads.
        RS = RecordStore.openRecordStore(getPhotoNameField().getString().trim(), true);
        
        try
        {
          RS.addRecord(BAOS.toByteArray(),0,BAOS.size());
        }
        catch(RecordStoreException e2)
        {
          // An empty store would stay listed as a photo that can't be opened and keep the name taken.
          RS.closeRecordStore();
          RecordStore.deleteRecordStore(getPhotoNameField().getString().trim());
          throw e2;
        }
        RS.closeRecordStore();
        photoItem.setImage(null);
        // Clearing the snapshot stops the same bytes from being saved again under a second name.
        camera.snapshot = null;
        showSuccess("Photo saved.",getMain());
      }
    }
    catch(RecordStoreFullException e)
    {
      showError("Can't save data, Storage full.",getSnapshotForm());
    }
    catch(IllegalArgumentException e)
    {
      // openRecordStore rejects names that break RMS naming rules with this exception.
      showError("Invalid Photo Name.",getSnapshotForm());
    }
    catch(Exception e)
    {
      showError("Save Failed.",getSnapshotForm());
    }
  }
  
  public void loadPhotoList()
  {
    Display.getDisplay(this).setCurrent(waitCanvas);
    try
    {
      // empty the list until delete fails
      for(;;)
      {
        // delete(0) throws once the list is empty, and that exception is what moves control into
        // the rebuilding catch.
        getPhotoList().delete(0);
      }
    }catch(Exception e)
    {
      try
      {
        // Every record store of this MIDlet suite is listed, so each store name appears as a
        // photo.
        String[] storeNames = RecordStore.listRecordStores();
        if(storeNames==null) return; // no RMS data yet
        for(int a=0;a<storeNames.length;a++)
        {
          getPhotoList().append(storeNames[a], null);
        }
      }catch(Exception e2)
      {
      }
      
    }
  }
  
  public void showSelectedPic()
  {
    Display.getDisplay(this).setCurrent(waitCanvas);
    // An empty list has no selected index to open.
    if(photoList.size()==0)
    {
      showHelp("The list is empty. Make some new Photos from the <New Photo> menu.",photoList);
      return;
    }
    RecordStore RS = null;
    try
    {
      RS = RecordStore.openRecordStore(photoList.getString(photoList.getSelectedIndex()), false);
      
      // Record 1 is the only record SavePngImage writes.
      byte[] b = RS.getRecord(1);
      ByteArrayInputStream BAIS = new ByteArrayInputStream(b);
      DataInputStream DIS = new DataInputStream(BAIS);
      photoTime = DIS.readLong();
      // For example, a 1008-byte record gives an 8-byte timestamp and a 1000-byte image decoded
      // from offset 8.
      photoSize = b.length - 8;
      DIS.close();
      BAIS.close();
      photo = Image.createImage(b, 8, photoSize);
      RS.closeRecordStore();
      Display.getDisplay(this).setCurrent(previewCanvas);
    }
    catch(Exception e)
    {
      // A store with no record 1 or bytes that are no image: close it and leave the wait screen.
      try{RS.closeRecordStore();}catch(Exception e2){}
      showError("Unable to open the photo.",photoList);
    }
  }
  
  public void doShowPaperSetupResult()
  {
    int ci=-1;
    long bigNumber=0;
    try
    {
      System.out.println("1");
      // A null photo throws here, and the outer catch reports it as an invalid length.
      // sizes are kept multiplied by 1000 to get three decimals
      bigNumber = photo.getWidth() * 1000L;
      long csBigNumber = photo.getHeight() * 1000L;
      System.out.println("2");
      // Index 0 means the length entered is the width; any other index, including -1, treats it as
      // the height.
      ci = getOrientationGroup().getSelectedIndex();
      // Empty or non-numeric text, or a value too large for a long, throws NumberFormatException
      // and reaches the outer catch.
      long newSize = Long.parseLong(getLengthField().getString());
      System.out.println("3");
      
      if(newSize==0)
      {
        showError("0 length is invalid",paperForm);
        return;
      }
      else if(newSize<0)
      {
        showError("Negative lengths are invalid",paperForm);
        return;
      }
      else
      {
        long csNewSize = newSize * 1000L;
        long newBigNumberOfWidth = csNewSize;
        long newBigNumberOfHeight = csNewSize;
        if(ci==0)
        {
          // Scales the other side by the photo ratio. For a 160x120 photo and a width of 30, the
          // height is 30000*120000/160000 = 22500, shown as 22.500.
          newBigNumberOfHeight = (newBigNumberOfWidth * csBigNumber) / bigNumber;
        }
        else
        {
          // For the same photo with a height of 30, the width is 30000*160000/120000 = 40000,
          // shown as 40.000, with parts of 10.000.
          newBigNumberOfWidth = (newBigNumberOfHeight * bigNumber) / csBigNumber;
        }
        
        String results = "The suggested painting size is:\n Width = " + ShowPointBy1000(newBigNumberOfWidth);
        // Each part is a quarter of the side, matching the 4x4 grid on previewCanvas. A width of
        // 30000 gives 7500, shown as 7.500.
        results += " (broken down to 4x" + ShowPointBy1000( newBigNumberOfWidth / 4) + " width-parts)";
        results += "\n Height = " + ShowPointBy1000(newBigNumberOfHeight);
        results += " (broken down to 4x" + ShowPointBy1000(newBigNumberOfHeight / 4) + " height-parts)";

        showSuccess(results,previewCanvas);
        System.out.println("9");
      }
    }
    catch(Exception e)
    {
      showError("Please enter a valid width or height!",paperForm);
    }
  }

  
  // formats a value scaled by 1000 as a decimal string
  public String ShowPointBy1000(long inLong)
  {
    String returnString = "0";
    String dataInText = Long.toString(inLong);
    String newString = "";
    String newString2 = "";
    // Needs at least three digits. A value under 100, such as 75, gives a negative index, so
    // substring throws and the caller's catch reports the error.
    int locationOfPoint = dataInText.length() - 3;
    newString = dataInText.substring(locationOfPoint, dataInText.length());
    newString2 = dataInText.substring(0, locationOfPoint);
    newString2 += ".";
    returnString = newString2 + newString;
    // Values with exactly three digits would start with the point: 500 gives ".500", which becomes
    // "0.500".
    if(returnString.charAt(0) == '.')
    {
      returnString = "0" + returnString;
    }
    return returnString;
  }
  
  public void DeleteSelectedPhoto()
  {
    try
    {
      // The store is removed by the name shown at the selected index.
      RecordStore.deleteRecordStore(photoList.getString(photoList.getSelectedIndex()));
    }
    catch(Exception ex)
    {
      showError("Delete Failed",getPhotoList());
    }
    // Runs whether or not the delete succeeded, so the list always matches the stores that now
    // exist.
    loadPhotoList();
  }
//=============================================================================
	public void startApp() 
	{
	}
//-----------------------------------------------------------------------------
	public void pauseApp() 
	{
	}
//-----------------------------------------------------------------------------
	public void destroyApp(boolean unconditional) 
	{
	}
//-----------------------------------------------------------------------------
  public void setLineColor(int choice)
  {
    // An index outside 0 to 4, such as -1, keeps the current colour but still repaints.
    switch(choice)
    {
      case 0: lineColor = 0x000000; break;
      case 1: lineColor = 0xffffff; break;
      case 2: lineColor = 0xff0000; break;
      case 3: lineColor = 0x00ff00; break;
      case 4: lineColor = 0x0000ff; break;
    }
    previewCanvas.repaint();
  }
  
  public String getFullDate(Calendar cal)
  {
    String retStr = "";
    
    String days = "";
    // Produces the day name, the day of the month, the month name, the year and a numeric
    // day/month/year, followed by 24-hour and 12-hour times.
    switch(cal.get(Calendar.DAY_OF_WEEK))
    {
      case Calendar.SUNDAY: days = "Sunday";break;
      case Calendar.MONDAY: days = "Monday";break;
      case Calendar.TUESDAY: days = "Tuesday";break;
      case Calendar.WEDNESDAY: days = "Wednesday";break;
      case Calendar.THURSDAY: days = "Thursday";break;
      case Calendar.FRIDAY: days = "Friday";break;
      case Calendar.SATURDAY: days = "Saturday";break;
    }
    retStr += days + " " + Integer.toString(cal.get(Calendar.DATE)) + " ";
    
    switch(cal.get(Calendar.MONTH))
    {
      case Calendar.JANUARY: retStr += "January";break;
      case Calendar.FEBRUARY: retStr += "February";break;
      case Calendar.MARCH: retStr += "March";break;
      case Calendar.APRIL: retStr += "April";break;
      case Calendar.MAY: retStr += "May";break;
      case Calendar.JUNE: retStr += "June";break;
      case Calendar.JULY: retStr += "July";break;
      case Calendar.AUGUST: retStr += "August";break;
      case Calendar.SEPTEMBER: retStr += "September";break;
      case Calendar.OCTOBER: retStr += "October";break;
      case Calendar.NOVEMBER: retStr += "November";break;
      case Calendar.DECEMBER: retStr += "December";break;
    }
    retStr += " ";
    
    if(cal.get(Calendar.YEAR) > 0)
    {
      retStr += Integer.toString(cal.get(Calendar.YEAR));
      // MONTH is zero-based, so 1 is added for the numeric form.
      retStr += " (" + cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + ")";
    }
    else
    {
      // A non-positive YEAR is shown as B.C. using abs(year - 1), so 0 becomes 1 B.C.
      retStr += Integer.toString(Math.abs(cal.get(Calendar.YEAR)-1)) + " B.C. ";
      retStr += " (" + cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + (cal.get(Calendar.YEAR)-1) + ")";
    }
    
    retStr += " at ";
    int tmp = 0;
    
    tmp = cal.get(Calendar.HOUR_OF_DAY);
    // Single digits get a leading zero. For example, HOUR_OF_DAY 14 and MINUTE 7 give "14:07 Hrs.
    // (02:07 PM)".
    if(tmp<10) retStr += "0";
    retStr += tmp + ":";
    tmp = cal.get(Calendar.MINUTE);
    if(tmp<10) retStr += "0";
    retStr += tmp + " Hrs. (";
    // HOUR runs from 0 to 11, so noon and midnight are shown as 00.
    tmp = cal.get(Calendar.HOUR);
    if(tmp<10) retStr += "0";
    retStr += tmp + ":";
    tmp = cal.get(Calendar.MINUTE);
    if(tmp<10) retStr += "0";
    retStr += tmp;
    // AM_PM is 0 for AM and 1 for PM.
    retStr += (cal.get(Calendar.AM_PM)==0)?" AM":" PM";
    retStr += ")";
    return retStr;
  }
}
