/*
 * Stand-in for the phone's camera: MicroEmulator has no video capture. The capture player is its
 * own VideoControl; each snapshot reads afresh the picture file (PNG or JPEG) named by the system
 * property camera.scene and returns it as PNG. The viewfinder shows no live video.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

final class CapturePlayer extends BasicPlayer implements VideoControl
{
  public void realize() throws MediaException
  {
    setState(REALIZED);
  }

  public void close()
  {
    setState(CLOSED);
  }

  public String getContentType()
  {
    return "image/png";
  }

  public Control getControl(String controlType)
  {
    return "VideoControl".equals(controlType) ? this : null;
  }

  public Control[] getControls()
  {
    return new Control[] {this};
  }

  public Object initDisplayMode(int mode, Object arg)
  {
    return null;
  }

  public void setVisible(boolean visible)
  {
  }

  public byte[] getSnapshot(String imageType) throws MediaException
  {
    String scene = System.getProperty("camera.scene");
    try
    {
      BufferedImage picture = scene == null ? null : ImageIO.read(new File(scene));
      if (picture == null)
      {
        throw new MediaException("No readable picture at camera.scene: " + scene);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(picture, "png", png);
      return png.toByteArray();
    }
    catch (IOException e)
    {
      throw new MediaException(e.getMessage());
    }
  }
}
