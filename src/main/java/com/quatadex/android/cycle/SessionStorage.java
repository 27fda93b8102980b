/*
 * Manages one session's directory. A PacketWriter appends message JSON to packet files, and issue
 * attachments are renamed into the directory. Packets are handed to a FeedbackSender when a packet
 * fills, when 60 seconds have passed since the last flush, or when a message asks to be sent now.
 * Static helpers list session directories under the shared root through filter classes. The
 * instance methods rename the directory to a new key, move it elsewhere, mark a crash, and delete
 * it once no packets remain. Most file operations log failures instead of throwing.
 */
package com.quatadex.android.cycle;

import android.content.Context;
import android.text.TextUtils;

import com.quatadex.android.cycle.feedback.FeedbackSender;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.report.BaseMessage;
import com.quatadex.android.report.IssueReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Storage for one session directory under "QuataDex_sessions", named by session key. It holds
 * message packets, screenshots, overlays and "session_info".
 */
public class SessionStorage {
  private static final String TAG = SessionStorage.class.getSimpleName();
  
  PacketWriter packetWriter;
  private File sessionDir = null;
  /**
   * Set at construction, so the first timeout flush comes at least 60 seconds after the storage
   * object is created.
   */
  long lastUploadTime;
  /**
   * Receives every packet in flushPackets, together with the optional latest message.
   */
  FeedbackSender attachmentStore;
  
  private SessionStorage(Context context) {
    lastUploadTime = System.currentTimeMillis();
    attachmentStore = new FeedbackSender(context, this);
  }
  
  /**
   * Keeps the first directory ever set, so later calls reuse this.sessionDir and ignore the
   * argument. The directory is created if missing, with a failure only logged, and the packet
   * writer is replaced with a new one on each call.
   */
  private void initDir(File sessionDir) {
    if (null == this.sessionDir) {
      this.sessionDir = sessionDir;
    }
    
    if (!this.sessionDir.exists()) {
      if (!this.sessionDir.mkdirs()) {
        ClientLog.e(TAG,
            "Failed to create storage directory " + this.sessionDir.getAbsolutePath());
      }
      else {
        ClientLog.v(TAG,
            "Created storage directory " + this.sessionDir.getAbsolutePath());
      }
    }
    packetWriter = new PacketWriter(this.sessionDir);
  }
  
  /**
   * An empty key returns before anything else. Otherwise the directory is renamed to the new key
   * within the same parent, and the old directory stays in use if the rename fails. In both cases
   * initDir then runs, creating the directory if needed and starting a new packet writer.
   */
  private void renameSession(String sessionKey) {
    if (TextUtils.isEmpty(sessionKey)) {
      ClientLog.e(TAG, "Cannot change session key to empty one");
      return;
    }
    
    ClientLog.v(TAG, "Changing session key to " + sessionKey);
    
    if (null != sessionDir) {
      File newNamedDir = new File(sessionDir.getParentFile(), sessionKey);
      if (!sessionDir.renameTo(newNamedDir)) {
        ClientLog.e(TAG, "Could not rename storage directory for session with (new) key="
            + sessionKey);
      }
      else {
        sessionDir = newNamedDir;
      }
    }
    initDir(sessionDir);
    ClientLog.v(TAG, "QaSession key changed to " + sessionKey);
  }
  
  /**
   * With null every packet is deleted; otherwise only the packet equal to lastFile is deleted. For
   * example, with packets a, b and c and lastFile b, only b is removed.
   */
  private void deleteMessages(File lastFile) {
    ClientLog.d(TAG, "Discarding packets from " + this.sessionDir
        + " (packet " + lastFile + ")");
    
    File[] messages = getMessageFiles();
    for (File msg : messages) {
      if (lastFile == null || msg.equals(lastFile)) {
        if (!msg.delete()) {
          ClientLog.w(TAG, "Failed to delete packet " + msg.getName());
        }
      }
    }
  }
  
  public static SessionStorage fromApi(Context context, SessionInfo sessionInfo) {
    ClientLog.v(TAG, "Creating storage object for new session "
        + sessionInfo.getSessionKey());
    
    SessionStorage storage = new SessionStorage(context);
    // initDir creates the directory named by the key. updateSessionInfo then calls renameSession
    // with that same key, which runs initDir again.
    storage.initDir(new File(getSessionsDir(context), sessionInfo.getSessionKey()));
    storage.updateSessionInfo(sessionInfo);
    return storage;
  }
  
  /**
   * Creates new session storage from stored session in directory.
   *
   * @param storedSessionDir directory with stored session
   * @return storage for session
   */
  public static SessionStorage fromDisk(Context context, File storedSessionDir) {
    SessionStorage storage = new SessionStorage(context);
    
    ClientLog.v(TAG, "Creating storage object for stored session " + storedSessionDir);
    
    storage.initDir(storedSessionDir);
    return storage;
  }
  
  public static File getSessionsDir(Context context) {
    return new File(context.getFilesDir(), "QuataDex_sessions");
  }
  
  public static String[] listCompletedSessions(Context context) {
    // A null listing, returned when the root is missing or unreadable, becomes an empty array so
    // callers can loop without a check.
    String[] sessions = getSessionsDir(context).list(new EmptyDirectoryFilter());
    return sessions == null ? new String[]{} : sessions;
  }
  
  public static File[] listCrashedSessions(Context context) {
    File[] list = getSessionsDir(context).listFiles(new CrashMarkerDirectoryFilter());
    return list == null ? new File[]{} : list;
  }
  
  public static File[] listCurrentSessions(Context context) {
    File[] sessions = getSessionsDir(context).listFiles(new CrashDirectoryFilter());
    return sessions == null ? new File[]{} : sessions;
  }
  
  /**
   * Returns false if the directory is missing or still holds packets. Otherwise every remaining
   * file is deleted one by one, with failures only logged, and then the directory is deleted. A
   * directory that still holds files cannot be deleted. On success sessionDir is cleared, so
   * exists() becomes false.
   */
  public boolean cleanupFinished() {
    if (!exists()) {
      ClientLog.w(TAG, "Cleaning up nonexistent directory " + sessionDir);
      return false;
    }
    if (getMessageFiles().length > 0) {
      ClientLog.w(TAG, "Attempted to clean up non-empty session directory " + sessionDir);
      return false;
    }
    else {
      for (File file : sessionDir.listFiles()) {
        boolean deleteResult = file.delete();
        ClientLog.d(TAG, "Deleting file " + file + " resulted with: " + deleteResult);
      }
      
      boolean delete = sessionDir.delete();
      if (!delete) {
        ClientLog.w(TAG, "Error while deleting session in " + sessionDir);
      }
      else {
        ClientLog.w(TAG, "Cleaned up session in " + sessionDir);
        sessionDir = null;
        return true;
      }
    }
    return false;
  }
  
  /**
   * Creates the has_crash marker file. Returns null if there is no directory, the marker already
   * exists, or creation throws.
   */
  public File createCrashFile() {
    File crashFile = null;
    if (sessionDir != null) {
      crashFile = new File(sessionDir, "has_crash");
      try {
        if (!crashFile.createNewFile()) {
          ClientLog.w(TAG, "Failed to create the crash file " + crashFile);
          crashFile = null;
        }
      } catch (IOException e) {
        ClientLog.w(TAG, "Failed to create the crash file " + crashFile);
        crashFile = null;
      }
    }
    return crashFile;
  }
  
  /**
   * Each element of the raw list is cast to Attachment; a failed delete is logged and the loop
   * continues.
   */
  public void deleteMessageAttachments(List attachments) {
    if (attachments != null) {
      for (Iterator it = attachments.iterator(); it.hasNext(); ) {
        Attachment attachment = (Attachment) it.next();
        if (!attachment.delete()) {
          ClientLog.w(TAG, "Failed to delete attachment " + attachment);
        }
      }
    }
  }
  
  public void discardPackets() {
    deleteMessages(null);
  }
  
  public void discardPackets(File lastFileToDiscard) {
    deleteMessages(lastFileToDiscard);
  }
  
  public boolean exists() {
    return sessionDir != null && sessionDir.exists() && sessionDir.isDirectory();
  }
  
  /**
   * getMessageFiles closes the open packet first, so the packet being written is included in the
   * flush.
   */
  public void flushPackets() {
    File[] packets = getMessageFiles();
    ClientLog.d(TAG, "Flushing " + packets.length + " packet(s) from "
        + this.sessionDir);
    for (File packet : packets) {
      attachmentStore.put(packet, null);
    }
  }
  
  /**
   * Works like flushPackets() but passes the message that triggered the flush along with every
   * packet.
   */
  public void flushPackets(BaseMessage latestMessage) {
    File[] packets = getMessageFiles();
    ClientLog.d(TAG, "Flushing " + packets.length + " packet(s) from "
        + this.sessionDir);
    for (File packet : packets) {
      attachmentStore.put(packet, latestMessage);
    }
  }
  
  /**
   * Keeps only files that ScreenshotFileFilter accepts for this issue id and whose names parse as
   * screenshots, so unrelated files yield no entry.
   */
  public List getAttachments(String localIssueId) {
    ArrayList list = new ArrayList();
    if (sessionDir != null) {
      File screenshots[] = sessionDir.listFiles(new ScreenshotFileFilter(this,
              localIssueId));
      if (screenshots != null) {
        for (File screenshot : screenshots) {
          Attachment attachment = Attachment.createFromScreenshotFile(screenshot);
          if (attachment.hasScreenshot()) {
            list.add(attachment);
          }
        }
      }
    }
    return list;
  }
  
  public File[] getMessageFiles() {
    // Closing the open packet first completes its contents on disk before it is listed; the next
    // write then opens a new packet.
    packetWriter.closeCurrent();
    
    File messages[];
    if (sessionDir == null) {
      messages = new File[]{};
    }
    else {
      messages = sessionDir.listFiles(new MessagesFileFilter(this));
      if (messages == null) {
        messages = new File[]{};
      }
      else {
        Arrays.sort(messages, new LastModifiedComparator(this));
      }
    }
    return messages;
  }
  
  /**
   * The list index becomes the group number in the new names; for example, the third attachment of
   * an issue gets screenshot_2_id and overlay_2_id, each followed by its extension.
   */
  public void moveMessageAttachments(String localIssueId, List attachments) {
    for (int i = 0; i < attachments.size(); i++) {
      Attachment attachment = (Attachment) attachments.get(i);
      attachment.moveToDirectory(this.sessionDir, i, localIssueId);
    }
  }
  
  public boolean moveTo(File destination) {
    boolean result;
    if (!exists()) {
      ClientLog.w(TAG, "Moving nonexistent directory " + sessionDir);
      result = false;
    }
    else {
      // Moves the whole directory into destination under its current name; sessionDir is updated
      // only when the rename succeeds.
      File newDir = new File(destination, sessionDir.getName());
      result = sessionDir.renameTo(newDir);
      if (result) {
        sessionDir = newDir;
      }
    }
    return result;
  }
  
  public void putMessage(BaseMessage message) {
    
    String messageJson;
    if (message instanceof IssueReport) {
      IssueReport issueReport = (IssueReport) message;
      messageJson = issueReport.toJson().toString();
      // For an issue report, the attachments are renamed into this directory before the packet is
      // written.
      moveMessageAttachments(issueReport.getLocalIssueId(), issueReport.getAttachments());
    }
    else {
      messageJson = message.toJson().toString();
    }
    
    // A non-null result means the writer rotated, so a full packet is ready to send.
    File closedPacket = packetWriter.write(messageJson);
    long time = System.currentTimeMillis();
    // For example, a last flush at 1,000,000 ms and a current time of 1,060,000 ms give a
    // difference of 60000, which is enough to flush.
    boolean flushByTimeout = time - lastUploadTime >= 60000L;
    // Any of the three conditions sends all packets and resets the timer, even when the flush was
    // triggered by rotation or by the message itself.
    if (closedPacket != null || flushByTimeout || message.requireSendNow()) {
      // Used only for the log text; the 60 seconds match the 60000 ms check above.
      String timeoutStr = Long.toString(60L);
      ClientLog.v(TAG, "Issue or more than " + timeoutStr + " secs since last upload");
      lastUploadTime = time;
      flushPackets(message);
    }
  }
  
  public SessionInfo readSessionInfoFromDisk() {
    File sessionInfoFile = new File(sessionDir, "session_info");
    return SessionInfo.readFromFile(sessionInfoFile);
  }
  
  public void updateSessionInfo(SessionInfo sessionInfo) {
    // Only the key from the session info is used; the directory is renamed to it.
    renameSession(sessionInfo.getSessionKey());
  }
}
