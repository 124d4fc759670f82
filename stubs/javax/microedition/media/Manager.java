/*
 * Stand-in for the phone's camera: MicroEmulator has no video capture. Only the member that
 * CalvaTo.Camera calls; "capture://video" gives a CapturePlayer.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager
{
  public static Player createPlayer(String locator) throws IOException, MediaException
  {
    if (!"capture://video".equals(locator))
    {
      throw new MediaException("No player for " + locator);
    }
    CapturePlayer player = new CapturePlayer();
    // Throws when the camera.scene picture cannot be read.
    player.getSnapshot(null);
    return player;
  }
}
