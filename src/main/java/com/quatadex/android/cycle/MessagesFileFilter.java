/*
 * Accepts names that begin with "messages", case-sensitive: "messages_3" passes, while
 * "old_messages" and "Messages" do not. The directory argument is ignored.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

class MessagesFileFilter implements FilenameFilter {
    final SessionStorage storage;

    MessagesFileFilter(SessionStorage storage) {
        this.storage = storage;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith("messages");
    }
}
