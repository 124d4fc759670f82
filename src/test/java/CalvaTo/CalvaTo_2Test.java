/*
 * Drives the CalvaTo_2 MIDlet end to end inside MicroEmulator's Headless host. Each test launches
 * it with start, which also finds the MIDlet's worker thread and the host's event thread, then
 * moves from screen to screen by posting commands, keys and field text, waiting each time until
 * both threads wait and the expected screen is current. Photos are 160x120 PNGs made with ImageIO.
 * They are either written to a temporary file named by camera.scene, which the capture player
 * reads for each snapshot, or put straight into a record store laid out as the MIDlet saves them.
 */
package CalvaTo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in its host, MicroEmulator's Headless, and drives it as the phone does: commands
 * through the host, keys on the viewfinder, text put into the MIDlet's fields.
 */
public class CalvaTo_2Test
{
  private CalvaTo_2 midlet;
  private DisplayAccess display;
  /**
   * The thread whose stack shows CalvaTo_2.run, found by start; if none is found it stays null and
   * idle then checks only the event thread.
   */
  private Thread worker;
  /**
   * The host's "event-thread"; idle calls getState on it, so start must have found it before any
   * await.
   */
  private Thread events;

  /**
   * The supports.video.capture property decides, as the tests below check, whether the MIDlet
   * opens on its main menu or on its exit form; a null argument clears it rather than leaving a
   * value from an earlier test.
   */
  private void start(String videoCapture)
  {
    if (videoCapture == null) System.clearProperty("supports.video.capture");
    else System.setProperty("supports.video.capture", videoCapture);
    // Threads alive before the launch are recorded so the loop below picks only threads started
    // for this MIDlet and skips any left by an earlier test in the same JVM.
    Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    // Headless.main returns once the MIDlet is launched, so the current MIDlet and its display can
    // be read straight after it.
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "CalvaTo.CalvaTo_2"});
    midlet = (CalvaTo_2) MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    for (Thread t : Thread.getAllStackTraces().keySet())
    {
      if (before.contains(t)) continue;
      // If several new threads show CalvaTo_2.run on their stacks, the last one seen wins.
      if (Arrays.toString(t.getStackTrace()).contains("CalvaTo_2.run")) worker = t;
      if (t.getName().equals("event-thread")) events = t;
    }
  }

  private void await(String what, BooleanSupplier condition) throws InterruptedException
  {
    // Polls every 10 ms up to 500 times, about five seconds; the assertion then tests the
    // condition once more, so a condition that turns true at the very end still passes.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue("timed out waiting for " + what + "; current: " + display.getCurrent(), condition.getAsBoolean());
  }

  private void awaitCurrent(Supplier<Displayable> expected) throws InterruptedException
  {
    // expected is a Supplier because fields such as midlet.main may still be null when the lambda
    // is built; it is re-read on each poll, and the non-null check stops two nulls from counting
    // as a match.
    await("the next screen", () -> idle() && expected.get() != null && display.getCurrent() == expected.get());
  }

  private boolean idle()
  {
    // WAITING means parked or waiting with no time limit; RUNNABLE, BLOCKED or TIMED_WAITING all
    // count as busy.
    return (worker == null || worker.getState() == Thread.State.WAITING) && events.getState() == Thread.State.WAITING;
  }

  /** The MIDlet's worker drops a command posted while it is busy, so this waits as a user's hand does. */
  private void command(Command c, Displayable d) throws InterruptedException
  {
    await("the MIDlet to be idle", this::idle);
    display.commandAction(c, d);
  }

  private void select(List list, int index) throws InterruptedException
  {
    // setSelectedIndex throws on an empty list, so on an empty photo list only SELECT is posted,
    // and the MIDlet's empty-list alert can be checked.
    if (list.size() > 0) list.setSelectedIndex(index, true);
    command(List.SELECT_COMMAND, list);
  }

  /**
   * The MIDlet's alert with this text, once it is done. The host shows an alert at once but a
   * screen set just before it a moment later, so "Please wait" may stand over the alert.
   */
  private Alert awaitAlert(String text) throws InterruptedException
  {
    // Matched by prefix, so callers give only the start of a longer message, such as "The name
    // entered already exists".
    await("the alert " + text, () -> idle() && midlet.alert != null && midlet.alert.getString().startsWith(text)
        && (display.getCurrent() == midlet.alert || display.getCurrent() == midlet.waitCanvas));
    return midlet.alert;
  }

  /** Presses the alert's OK, as a user may before its time is up. */
  private void dismiss(String text, Supplier<Displayable> next) throws InterruptedException
  {
    // Posted directly rather than through command, since awaitAlert has already waited for both
    // threads to be idle.
    display.commandAction(Alert.DISMISS_COMMAND, awaitAlert(text));
    awaitCurrent(next);
  }

  private static byte[] png(int rgb) throws Exception
  {
    // 160 pixels wide, the width that paintPreview reads and that the photo tests assert.
    BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 160; x++) for (int y = 0; y < 120; y++) picture.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(picture, "png", out);
    return out.toByteArray();
  }

  private static void scene() throws Exception
  {
    File file = File.createTempFile("scene", ".png");
    file.deleteOnExit();
    // The capture player reads camera.scene when Manager creates it and again on every snapshot,
    // so this must be set before the camera opens.
    Files.write(file.toPath(), png(0xffffff));
    System.setProperty("camera.scene", file.getPath());
  }

  /** A photo as the MIDlet stores it: one record, an 8-byte time stamp and then the image. */
  private static void store(String name, long time, byte[] image) throws Exception
  {
    ByteArrayOutputStream record = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(record);
    // writeLong puts 8 big-endian bytes first, which is why saved records are read back with
    // readLong and the image taken from offset 8 on.
    out.writeLong(time);
    out.write(image);
    // create is true, so a missing store is made; each call adds one more record to an existing
    // store of the same name.
    RecordStore rs = RecordStore.openRecordStore(name, true);
    rs.addRecord(record.toByteArray(), 0, record.size());
    rs.closeRecordStore();
  }

  private void snapshot() throws Exception
  {
    scene();
    awaitCurrent(() -> midlet.main);
    // Index 0 is "New Photo"; FIRE goes as the viewfinder's key code so Camera's keyPressed maps
    // it back through getGameAction.
    select(midlet.main, 0);
    awaitCurrent(() -> midlet.camera.viewfinder);
    display.keyPressed(midlet.camera.viewfinder.getKeyCode(Canvas.FIRE));
    awaitCurrent(() -> midlet.snapshotForm);
  }

  private void openPhotoList() throws InterruptedException
  {
    awaitCurrent(() -> midlet.main);
    // Index 1 is "My Photos".
    select(midlet.main, 1);
    awaitCurrent(() -> midlet.photoList);
  }

  private void preview(String name) throws InterruptedException
  {
    openPhotoList();
    // Record store names are unique, so at most one entry matches; if none does, awaitCurrent
    // below times out.
    for (int i = 0; i < midlet.photoList.size(); i++)
      if (midlet.photoList.getString(i).equals(name)) select(midlet.photoList, i);
    awaitCurrent(() -> midlet.previewCanvas);
  }

  private int[] paintPreview()
  {
    // Paints the current screen into a 176x160 image and returns the first 160 pixels of row 10;
    // with a 160-wide photo the quarter lines fall at columns 39, 79 and so on.
    Image screen = Image.createImage(176, 160);
    display.paint(screen.getGraphics());
    int[] row = new int[160];
    screen.getRGB(row, 0, 160, 0, 10, 160, 1);
    return row;
  }

  private static Set<String> stores()
  {
    String[] names = RecordStore.listRecordStores();
    // listRecordStores gives null when no store exists, so that case becomes an empty set.
    return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
  }

  @Test
  public void startShowsMainMenuWithHelpAndExit() throws Exception
  {
    start("true");
    await("the main list", () -> display.getCurrent() instanceof List);
    List main = (List) display.getCurrent();
    assertEquals("CalvaTo", main.getTitle());
    assertEquals(3, main.size());
    assertEquals("New Photo", main.getString(0));
    assertEquals("My Photos", main.getString(1));
    assertEquals("About...", main.getString(2));
    command(midlet.helpCommand, main);
    // The help alert returns to the same main list when dismissed.
    dismiss("This program's aim is to help people paint", () -> main);
    command(midlet.exit, main);
    // The MIDlet has ended once the bridge no longer reports it as current.
    await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }

  @Test
  public void withoutVideoCaptureOnlyExitIsOffered() throws Exception
  {
    for (String capture : new String[] {null, "false"})
    {
      start(capture);
      await("the exit form", () -> display.getCurrent() instanceof Form);
      Form form = (Form) display.getCurrent();
      assertEquals("No Java Camera feature.", form.getTitle());
      assertEquals("Unable to continue", ((StringItem) form.get(0)).getLabel());
      // Checked at once with no await, so on this form Exit takes effect within the commandAction
      // call.
      display.commandAction(midlet.exit, form);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
  }

  @Test
  public void newPhotoSnapsOnFireAndBackClosesTheCamera() throws Exception
  {
    start("true");
    snapshot();
    // The same 160x120 size as the camera.scene picture, so the photo item holds the snapshot at
    // full size.
    assertEquals(160, midlet.photoItem.getImage().getWidth());
    assertEquals(120, midlet.photoItem.getImage().getHeight());
    command(midlet.backCommand, midlet.snapshotForm);
    awaitCurrent(() -> midlet.camera.viewfinder);
    // Kept before Back because Camera.stop sets its player field to null.
    Player player = midlet.camera.player;
    display.commandAction(midlet.backCommand, midlet.camera.viewfinder);
    awaitCurrent(() -> midlet.main);
    // CLOSED shows that Back on the viewfinder closed the capture player.
    assertEquals(Player.CLOSED, player.getState());
  }

  @Test
  public void newPhotoWithoutCameraReportsIt() throws Exception
  {
    // With no camera.scene, the trial snapshot in Manager.createPlayer throws, so Camera.start
    // fails and the MIDlet reports it.
    System.clearProperty("camera.scene");
    start("true");
    awaitCurrent(() -> midlet.main);
    select(midlet.main, 0);
    dismiss("Unable to load the Camera.", () -> midlet.main);
  }

  @Test
  public void saveStoresTimeStampAndSnapshotUnderTrimmedName() throws Exception
  {
    start("true");
    snapshot();
    // Read before Save, because saving may clear the camera's snapshot field.
    byte[] image = midlet.camera.snapshot;
    long before = System.currentTimeMillis();
    // The spaces are trimmed: the store is then opened as "sun" with create false, which throws if
    // no store of that exact name exists.
    midlet.photoNameField.setString("  sun  ");
    command(midlet.saveCommand, midlet.snapshotForm);
    dismiss("Photo saved.", () -> midlet.main);
    RecordStore saved = RecordStore.openRecordStore("sun", false);
    assertEquals(1, saved.getNumRecords());
    byte[] record = saved.getRecord(1);
    long time = new DataInputStream(new ByteArrayInputStream(record)).readLong();
    assertTrue(time >= before && time <= System.currentTimeMillis());
    // The bytes after the 8-byte time stamp equal the snapshot unchanged.
    assertArrayEquals(image, Arrays.copyOfRange(record, 8, record.length));
  }

  @Test
  public void saveRefusesEmptyBlankAndTakenNames() throws Exception
  {
    start("true");
    // Stored first so that the third case hits a name already taken.
    store("sun", 0, png(0));
    snapshot();
    String[][] cases = {{"", "Please enter the photo name."}, {"   ", "Please enter the photo name."},
        {"sun", "The name entered already exists"}};
    for (String[] c : cases)
    {
      midlet.photoNameField.setString(c[0]);
      command(midlet.saveCommand, midlet.snapshotForm);
      // Every refusal returns to the snapshot form, so the next case reuses it as it is.
      dismiss(c[1], () -> midlet.snapshotForm);
    }
    assertEquals(new HashSet<>(Arrays.asList("sun")), stores());
  }

  @Test
  public void myPhotosListsNamesAndPreviewsUnderGrid() throws Exception
  {
    start("true");
    openPhotoList();
    select(midlet.photoList, 0);
    dismiss("The list is empty.", () -> midlet.photoList);
    command(midlet.backCommand, midlet.photoList);
    // A store with no records is listed but cannot be opened as a photo.
    RecordStore.openRecordStore("blank", true).closeRecordStore();
    openPhotoList();
    select(midlet.photoList, 0);
    dismiss("Unable to open the photo.", () -> midlet.photoList);
    // Removed so it does not join the two photos listed below.
    RecordStore.deleteRecordStore("blank");
    command(midlet.backCommand, midlet.photoList);
    byte[] white = png(0xffffff);
    store("moon", 1, white);
    store("sun", 2, png(0));
    openPhotoList();
    assertEquals("Select Photo", midlet.photoList.getTitle());
    assertEquals(new HashSet<>(Arrays.asList("moon", "sun")),
        new HashSet<>(Arrays.asList(midlet.photoList.getString(0), midlet.photoList.getString(1))));
    command(midlet.helpCommand, midlet.photoList);
    dismiss("Please choose a photo.", () -> midlet.photoList);
    command(midlet.backCommand, midlet.photoList);
    preview("moon");
    assertEquals(160, midlet.photo.getWidth());
    // photoSize is the image length alone, without the 8-byte time stamp.
    assertEquals(white.length, midlet.photoSize);
    int[] row = paintPreview();
    // grid lines on the last pixel of each quarter, the photo between them
    assertEquals(0x000000, row[39] & 0xffffff);
    assertEquals(0x000000, row[79] & 0xffffff);
    assertEquals(0xffffff, row[40] & 0xffffff);
    display.commandAction(midlet.backCommand, midlet.previewCanvas);
    awaitCurrent(() -> midlet.photoList);
    command(midlet.backCommand, midlet.photoList);
    awaitCurrent(() -> midlet.main);
  }

  @Test
  public void deleteAsksThenRemovesOnYesOnly() throws Exception
  {
    start("true");
    openPhotoList();
    command(midlet.deleteCommand, midlet.photoList);
    dismiss("No photo to delete.", () -> midlet.photoList);
    command(midlet.backCommand, midlet.photoList);
    store("sun", 0, png(0));
    openPhotoList();
    command(midlet.deleteCommand, midlet.photoList);
    awaitCurrent(() -> midlet.confirmForm);
    assertEquals("Delete sun?", midlet.confirmItem.getText());
    // No leaves the photo in the list.
    command(midlet.noCommand, midlet.confirmForm);
    awaitCurrent(() -> midlet.photoList);
    assertEquals(1, midlet.photoList.size());
    command(midlet.deleteCommand, midlet.photoList);
    awaitCurrent(() -> midlet.confirmForm);
    command(midlet.yesCommand, midlet.confirmForm);
    awaitCurrent(() -> midlet.photoList);
    assertEquals(0, midlet.photoList.size());
    assertTrue(stores().isEmpty());
  }

  @Test
  public void lineColorChosenAppliesOnBack() throws Exception
  {
    start("true");
    store("sun", 0, png(0xffffff));
    preview("sun");
    display.commandAction(midlet.lineColorCommand, midlet.previewCanvas);
    awaitCurrent(() -> midlet.lineColorForm);
    // Index 2 is the red choice, as the assertion below shows.
    midlet.colorGroup.setSelectedIndex(2, true);
    command(midlet.backCommand, midlet.lineColorForm);
    awaitCurrent(() -> midlet.previewCanvas);
    assertEquals(0xff0000, midlet.lineColor);
    // The grid line at column 39 is redrawn in the new color.
    assertEquals(0xff0000, paintPreview()[39] & 0xffffff);
  }

  @Test
  public void paperSizeKeepsThePhotoRatio() throws Exception
  {
    start("true");
    store("sun", 0, png(0));
    preview("sun");
    // Orientation 0 takes the length as width: 30 wide gives 30x120/160 = 22.5 high, split into
    // four parts of 7.5 and 5.625. Orientation 1 takes it as height: 30 high gives 40 wide, parts
    // of 10 and 7.5.
    String[][] cases = {
        {"0", "30", "The suggested painting size is:\n Width = 30.000 (broken down to 4x7.500 width-parts)"
            + "\n Height = 22.500 (broken down to 4x5.625 height-parts)"},
        {"1", "30", "The suggested painting size is:\n Width = 40.000 (broken down to 4x10.000 width-parts)"
            + "\n Height = 30.000 (broken down to 4x7.500 height-parts)"},
        {"0", "0", "0 length is invalid"},
        {"0", "-5", "Negative lengths are invalid"},
        {"0", "", "Please enter a valid width or height!"}};
    for (String[] c : cases)
    {
      display.commandAction(midlet.paperSizeCommand, midlet.previewCanvas);
      awaitCurrent(() -> midlet.paperForm);
      midlet.orientationGroup.setSelectedIndex(Integer.parseInt(c[0]), true);
      midlet.lengthField.setString(c[1]);
      command(midlet.okCommand, midlet.paperForm);
      // Only the size results start with "The" and return to the preview; errors stay on the paper
      // form, so Back is needed there.
      boolean fits = c[2].startsWith("The");
      dismiss(c[2], fits ? () -> midlet.previewCanvas : () -> midlet.paperForm);
      if (fits) continue;
      command(midlet.backCommand, midlet.paperForm);
      awaitCurrent(() -> midlet.previewCanvas);
    }
  }

  @Test
  public void detailsShowStoredTimeAndSize() throws Exception
  {
    // UTC makes the shown date and hour the same on any machine running the test.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    start("true");
    byte[] image = png(0);
    store("sun", 1700000000000L, image);
    preview("sun");
    display.commandAction(midlet.detailsCommand, midlet.previewCanvas);
    dismiss("Photo Taken On: Tuesday 14 November 2023 (14/11/2023) at 22:13 Hrs. (10:13 PM)\nSize: "
        + image.length + " bytes.", () -> midlet.previewCanvas);
  }

  @Test
  public void aboutShowsThenReturnsToMenu() throws Exception
  {
    start("true");
    awaitCurrent(() -> midlet.main);
    select(midlet.main, 2);
    // The About alert carries its own title.
    assertEquals("About", awaitAlert("CalvaTo Version 1.0").getTitle());
    dismiss("CalvaTo Version 1.0", () -> midlet.main);
  }
}
