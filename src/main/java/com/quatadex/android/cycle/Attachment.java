/*
 * Pairs a screenshot file with an optional overlay image and manages both files on disk.
 * createFromScreenshotFile parses a name of the form screenshot_X_Y and looks for a sibling
 * overlay_X_Y. mergeOverlay draws the overlay onto the screenshot and overwrites the screenshot
 * file as PNG. moveToDirectory renames both files into a target directory under names built by
 * createNameForFile, and delete removes whichever files are set.
 */
package com.quatadex.android.cycle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.net.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Attachment {
  private static final String TAG = Attachment.class.getSimpleName();
  
  /**
   * Either field may be null: the no-arg constructor leaves both null, and the overlay is null
   * when no matching overlay file exists.
   */
  private File screenshot;
  private File overlay;
  
  private Attachment() {
  }
  
  public Attachment(File screenshot, File overlay) {
    super();
    
    this.screenshot = screenshot;
    this.overlay = overlay;
  }
  
  /**
   * Decodes both images from disk and draws the overlay unscaled at the top-left origin of a copy
   * of the screenshot, so areas beyond the overlay's size keep the screenshot pixels. The two
   * decoded bitmaps are recycled afterwards; only the copy is returned.
   */
  private Bitmap composeBitmap() {
    Bitmap screenshot = BitmapFactory.decodeFile(this.screenshot.getAbsolutePath());
    // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
    Bitmap result = screenshot.copy(Bitmap.Config.ARGB_8888, true);
    
    Bitmap overlay = BitmapFactory.decodeFile(this.overlay.getAbsolutePath());
    
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(overlay, 0, 0, new Paint());
    
    screenshot.recycle();
    overlay.recycle();
    
    return result;
  }
  
  /**
   * A null file returns at once, so a missing overlay is simply skipped. The move is refused, with
   * a log entry, when the source is gone or the target name is already taken, so an existing file
   * is never overwritten.
   */
  private void moveFile(File file, File targetDirectory, String namePrefix, int redactionGroup,
      String localIssueId) {
    if (file == null) {
      return;
    }
    
    String targetName = createNameForFile(file, namePrefix, redactionGroup, localIssueId);
    File targetFile = new File(targetDirectory, targetName);
    if (!file.exists()) {
      ClientLog.e(TAG, "File " + file + " does not exist");
      return;
    }
    
    if (targetFile.exists()) {
      ClientLog.e(TAG, "File " + targetFile + " already exists");
      return;
    }
    
    if (!file.renameTo(targetFile)) {
      ClientLog.e(TAG, "Failed to move attachment file from " + file + " to "
          + targetFile.getAbsolutePath());
    }
  }
  
  /**
   * Any exception is printed and yields false. The stream is closed in the finally block on both
   * paths, and a close failure is only printed.
   */
  private boolean saveBitmap(Bitmap bitmap, File file) {
    
    FileOutputStream out = null;
    
    try {
      out = new FileOutputStream(file);
      // PNG is lossless, so the quality value of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * The name must split on underscores into exactly three parts with "screenshot" first; for
   * example, screenshot_2_abc.png leads to a lookup of overlay_2_abc.png in the same directory. A
   * directory, a wrong part count or another prefix returns an empty Attachment whose
   * hasScreenshot is false, which callers use to filter.
   */
  public static Attachment createFromScreenshotFile(File screenshot) {
    Attachment result = new Attachment();
    
    if (screenshot.isDirectory()) {
      ClientLog.d(TAG, "File " + screenshot + " is a directory");
      return result;
    }
    
    File directory = screenshot.getParentFile();
    
    String[] parts = screenshot.getName().split("_");
    
    if (parts.length != 3) {
      ClientLog.d(TAG, "Not valid file name " + screenshot.getName());
    }
    else if (!parts[0].equals("screenshot")) {
      ClientLog.d(TAG, "File " + screenshot + " is not a screenshot");
    }
    else {
      String overlayName = "overlay_" + parts[1] + "_" + parts[2];
      File overlay = new File(directory, overlayName);
      // An overlay path that is absent or is not a regular file is dropped, so the attachment
      // holds only the screenshot.
      if (!(overlay.exists() && overlay.isFile())) {
        overlay = null;
      }
      
      result = new Attachment(screenshot, overlay);
      ClientLog.d(TAG, "From " + screenshot + " got " + result);
    }
    
    return result;
  }
  
  /**
   * Builds prefix_group_id and then appends whatever FileUtils.getExtension returns for the
   * original name, with no separator added here. For example, prefix "overlay", group 1 and id "7"
   * give "overlay_1_7" followed by that extension.
   */
  public static String createNameForFile(File file, String namePrefix, int redactionGroup,
      String localIssueId) {
    String extension = FileUtils.getExtension(file.getName());
    StringBuilder sb = new StringBuilder();
    sb.append(namePrefix);
    sb.append("_");
    sb.append(redactionGroup);
    sb.append("_");
    sb.append(localIssueId);
    sb.append(extension);
    return sb.toString();
  }
  
  public boolean delete() {
    boolean deleteScreenshot = true;
    boolean deleteOverlay = true;
    
    if (screenshot != null) {
      deleteScreenshot = screenshot.delete();
    }
    
    if (overlay != null) {
      deleteOverlay = overlay.delete();
    }
    
    // The result is true only if every file that was set got deleted; a null field counts as
    // success.
    return deleteScreenshot & deleteOverlay;
  }
  
  public File getOverlay() {
    return overlay;
  }
  
  public File getScreenshot() {
    return screenshot;
  }
  
  public boolean hasOverlay() {
    return overlay != null;
  }
  
  public boolean hasScreenshot() {
    return screenshot != null;
  }
  
  /**
   * Returns false without touching any file when there is no overlay. Otherwise the merged image
   * replaces the screenshot file in place.
   */
  public boolean mergeOverlay() {
    if (!hasOverlay()) {
      return false;
    }
    
    Bitmap mergedImage = composeBitmap();
    return saveBitmap(mergedImage, getScreenshot());
  }
  
  /**
   * Both files get the same group and id, giving names such as screenshot_0_id and overlay_0_id.
   * As long as the id holds no underscore, createFromScreenshotFile on the moved screenshot finds
   * the moved overlay again.
   */
  public void moveToDirectory(File targetDirectory, int redactionGroup, String localIssueId) {
    moveFile(screenshot, targetDirectory, "screenshot", redactionGroup, localIssueId);
    
    moveFile(overlay, targetDirectory, "overlay", redactionGroup, localIssueId);
  }
  
  @Override
  public String toString() {
    return "Attachment{"
        + "screenshot=" + screenshot
        + ", overlay=" + overlay
        + '}';
  }
}
