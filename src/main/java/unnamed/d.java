/*
 * The MIDlet's camera. a_2 is the viewfinder that shows the phone's video capture through the
 * Mobile Media API (JSR-135); FIRE on it takes a snapshot, keeps its bytes in a_4, shows it in the
 * MIDlet's photo item and makes the snapshot form current.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import CalvaTo.CalvaTo_2;

public class d
{
  public CalvaTo_2 a_1;
  public Canvas a_2;
  public Player a_3;
  /**
   * The last snapshot's bytes; the MIDlet saves them and then sets this back to null.
   */
  public byte[] a_4;
  public VideoControl a_5;
  public ImageItem a_6;
  public Form a_7;

  public d(CalvaTo_2 midlet, ImageItem photoItem, Form snapshotForm)
  {
    a_1 = midlet;
    a_6 = photoItem;
    a_7 = snapshotForm;
    // The video is drawn over this canvas by the phone; paint only clears what lies under it.
    a_2 = new Canvas(){
      public void paint(Graphics g){
        g.setColor(0x000000);
        g.fillRect(0,0,getWidth(),getHeight());
      }
      public void keyPressed(int k){
        if(getGameAction(k) == FIRE) c();
      }
    };
  }

  /**
   * Opens a fresh capture player for every new photo and shows its video on a_2. Any failure is
   * thrown to the MIDlet.
   */
  public void a() throws Exception
  {
    a_3 = Manager.createPlayer("capture://video");
    a_3.realize();
    a_5 = (VideoControl)a_3.getControl("VideoControl");
    a_5.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, a_2);
    a_5.setVisible(true);
    a_3.start();
    Display.getDisplay(a_1).setCurrent(a_2);
  }

  /**
   * Stops and closes the open player.
   */
  public void b()
  {
    if(a_3 == null) return;
    try{a_3.stop();}catch(Exception e){}
    a_3.close();
    a_3 = null;
  }

  /**
   * Takes the snapshot. One that fails stores nothing and leaves the viewfinder as it is.
   */
  public void c()
  {
    try
    {
      byte[] shot = a_5.getSnapshot(null);
      a_6.setImage(Image.createImage(shot, 0, shot.length));
      a_4 = shot;
      b();
      Display.getDisplay(a_1).setCurrent(a_7);
    }
    catch(Exception e){}
  }
}
