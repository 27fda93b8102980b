/*
 * Appends messages to packet files in one directory, each followed by a comma; files are named
 * messages_ plus a random string. write is the entry point. Under one lock it first rotates the
 * packet once the packet reaches 819200 counted characters, then writes the message, opening a
 * packet lazily when none is writable. closeCurrent lets callers finish the open packet so it can
 * be read, and a non-null file returned from write marks a full packet.
 */
package com.quatadex.android.cycle;

import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.net.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PacketWriter {
    private static final String TAG = PacketWriter.class.getSimpleName();
    private File currentPacket = null;
    private OutputStreamWriter currentWriter = null;
    /**
     * Counts characters, not encoded bytes, and is reset to zero whenever a packet opens or
     * closes.
     */
    private long bytesWritten = 0;
    /**
     * Guards the packet, the writer and the counter. The private helpers take no lock themselves
     * and are reached only from write, which already holds it. closeCurrent takes it again, which
     * works because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    private File directory;

    public PacketWriter(File targetDirectory) {
        super();
        directory = targetDirectory;
        ClientLog.v(TAG, "Set directory to " + directory);
    }

    /**
     * Returns the running length of the current packet after this message, or -1 when no packet
     * could be opened or the write failed; write ignores the value.
     */
    private long writeMessage(String message) {

        // A new packet is opened only when the current one is missing or not writable; for
        // example, after closeCurrent the next message starts a fresh file.
        if (!canWritePacket() && null == openNewPacket()) {
            ClientLog.e(TAG, "Couldn't open new file to write message to");
            return -1L;
        }

        long result;
        try {
            currentWriter.write(message);
            // The trailing comma separates messages, so a packet is a comma-terminated sequence of
            // messages.
            currentWriter.write(",");
            currentWriter.flush();
            // For example, a 99-character message adds 100 to the count, the comma included.
            long bytesSinceEdit = message.length() + 1L;
            bytesWritten += bytesSinceEdit;
            ClientLog.v(TAG, "Written " + bytesSinceEdit + " byte(s) to " + currentPacket);
            result = bytesWritten;
        } catch (IOException e) {
            ClientLog.e(TAG, "Could not write message to packet " + currentPacket);
            result = -1L;
        }
        return result;
    }

    private boolean canWritePacket() {
        return directory != null && currentPacket != null && currentPacket.canWrite();
    }

    /**
     * Closes any open packet first, then creates the new file. If createNewFile returns false
     * because the name is taken, or if it throws, no packet is left open and the method returns
     * null.
     */
    private File openNewPacket() {

        File newPacket = null;

        if (currentPacket != null) {
            closeCurrent();
        }

        if (directory != null) {
            newPacket = new File(directory, "messages_" + StringUtils.randomString());
            try {
                if (newPacket.createNewFile()) {
                    currentPacket = newPacket;
                    currentWriter = new FileWriter(newPacket, false);
                    bytesWritten = 0;
                } else {
                    ClientLog.w(TAG, "Failed to 'touch' the new packet file " + newPacket);
                    newPacket = null;
                }
            } catch (IOException e) {
                ClientLog.e(TAG, "Could not open messages file for writing.");
                newPacket = null;
            }
        }

        return newPacket;
    }

    /**
     * Rotates packet file
     *
     * @return {@code null} if rotation was not performed, otherwise returns closed file
     */
    private File rotatePacketIfNeeded() {
        final File fileToRotate;
        // Rotation is checked before writing, so a packet can exceed the threshold. For example, a
        // packet at 819150 that receives a 100-character message grows to 819250 and is rotated
        // before the next message.
        if (canWritePacket() && bytesWritten >= 819200L) {
            ClientLog.v(TAG, "Rotating packet " + currentPacket);
            fileToRotate = closeCurrent();
            // The fresh packet is opened before the pending message is written, so that message
            // lands in the new file.
            openNewPacket();
        } else {
            fileToRotate = null;
        }
        return fileToRotate;
    }

    /**
     * Closes current packet.
     *
     * @return closed packet or {@code null} if there is no file to close
     */
    public File closeCurrent() {
        synchronized (lock) {
            File toClose = null;
            if (currentPacket != null) {
                try {
                    if (currentWriter != null) {
                        try {
                            // Flush runs in try and close in finally, so the writer is closed even
                            // if the flush fails. Either failure is only logged, and the state
                            // below is reset regardless.
                            currentWriter.flush();
                        } finally {
                            currentWriter.close();
                        }
                    }
                } catch (IOException e) {
                    ClientLog.w(TAG, "Could not correctly close FileWriter for packet " + currentPacket);
                }
                toClose = currentPacket;
                currentPacket = null;
                currentWriter = null;
                bytesWritten = 0;
                ClientLog.v(TAG, "Closed packet " + toClose.getName());
            }
            return toClose;
        }
    }

    /**
     * Writes the message.
     * If need to rotate file, do it first. If there are problems with writers etc., file will not be rotated.
     *
     * @param message message to write
     * @return closed file if rotation happened, {@code null} otherwise
     */
    public File write(String message) {
        synchronized (lock) {
            final File closedFile = rotatePacketIfNeeded();
            writeMessage(message);
            return closedFile;
        }
    }
}
