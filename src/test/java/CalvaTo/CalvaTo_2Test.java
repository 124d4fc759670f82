package CalvaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in its host, MicroEmulator's Headless, and drives it as the phone does.
 */
public class CalvaTo_2Test
{
  private CalvaTo_2 midlet;
  private DisplayAccess display;

  private void start(String videoCapture)
  {
    if (videoCapture == null) System.clearProperty("supports.video.capture");
    else System.setProperty("supports.video.capture", videoCapture);
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "CalvaTo.CalvaTo_2"});
    midlet = (CalvaTo_2) MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  private static void await(String what, BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue("timed out waiting for " + what, condition.getAsBoolean());
  }

  private void awaitCurrent(Displayable expected) throws InterruptedException
  {
    await("the current screen", () -> display.getCurrent() == expected);
  }

  @Test
  public void startShowsMainMenu() throws Exception
  {
    start("true");
    assertTrue(midlet.videoSupported);
    await("the main list", () -> display.getCurrent() instanceof List);
    List main = (List) display.getCurrent();
    assertEquals("CalvaTo", main.getTitle());
    assertEquals(3, main.size());
    assertEquals("New Photo", main.getString(0));
    assertEquals("My Photos", main.getString(1));
    assertEquals("About...", main.getString(2));
  }
}
