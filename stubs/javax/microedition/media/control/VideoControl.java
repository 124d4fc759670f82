/*
 * Stand-in for the phone's camera: MicroEmulator has no video capture. Only the members that
 * CalvaTo.Camera calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object arg);

  void setVisible(boolean visible);

  byte[] getSnapshot(String imageType) throws MediaException;
}
