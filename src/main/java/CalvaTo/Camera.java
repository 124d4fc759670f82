/*
 * The MIDlet's camera. The viewfinder shows the phone's video capture through the Mobile Media API
 * (JSR-135); FIRE on it takes a snapshot, keeps its bytes in snapshot, shows it in the MIDlet's
 * photo item and makes the snapshot form current.
 */
package CalvaTo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class Camera
{
  public CalvaTo_2 midlet;
  public Canvas viewfinder;
  public Player player;
  /**
   * The last snapshot's bytes; the MIDlet saves them and then sets this back to null.
   */
  public byte[] snapshot;
  public VideoControl videoControl;
  public ImageItem photoItem;
  public Form snapshotForm;

  public Camera(CalvaTo_2 midlet, ImageItem photoItem, Form snapshotForm)
  {
    this.midlet = midlet;
    this.photoItem = photoItem;
    this.snapshotForm = snapshotForm;
    // The video is drawn over this canvas by the phone; paint only clears what lies under it.
    viewfinder = new Canvas(){
      public void paint(Graphics g){
        g.setColor(0x000000);
        g.fillRect(0,0,getWidth(),getHeight());
      }
      public void keyPressed(int k){
        if(getGameAction(k) == FIRE) takeSnapshot();
      }
    };
  }

  /**
   * Opens a fresh capture player for every new photo and shows its video on the viewfinder. Any
   * failure is thrown to the MIDlet.
   */
  public void start() throws Exception
  {
    player = Manager.createPlayer("capture://video");
    player.realize();
    videoControl = (VideoControl)player.getControl("VideoControl");
    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, viewfinder);
    videoControl.setVisible(true);
    player.start();
    Display.getDisplay(midlet).setCurrent(viewfinder);
  }

  /**
   * Stops and closes the open player.
   */
  public void stop()
  {
    if(player == null) return;
    try{player.stop();}catch(Exception e){}
    player.close();
    player = null;
  }

  /**
   * Takes the snapshot. One that fails stores nothing and leaves the viewfinder as it is.
   */
  public void takeSnapshot()
  {
    try
    {
      byte[] shot = videoControl.getSnapshot(null);
      photoItem.setImage(Image.createImage(shot, 0, shot.length));
      snapshot = shot;
      stop();
      Display.getDisplay(midlet).setCurrent(snapshotForm);
    }
    catch(Exception e){}
  }
}
