/*
 * Holds the draft of a report or feedback while it is filled in: text fields, rating, attachments
 * and listeners waiting for a result. getInstance gives one shared session. The two
 * getIssueMessage methods copy the draft into a new IssueReport, broadcast hands a result string
 * to each registered listener once, and clear resets everything for the next report.
 */
package com.quatadex.android.report;

import com.quatadex.android.screenshot.Refreshable;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReportSession {
    private static ReportSession instance;

    /**
     * A list, so the same path can be added more than once; remove drops only the first match.
     */
    public List attachments = new ArrayList();
    public String contact = "";
    public int rating;
    public String message = "";
    public String title = "";
    Set listeners = new HashSet();

    /**
     * Equality and hash use only path, so two attachments with the same path and different
     * extraPath count as equal.
     */
    public static class Attachment {
        public String extraPath;
        public String path;

        public Attachment() {
            this.path = "";
            this.extraPath = "";
        }

        @Override
        public boolean equals(Object o) {
            boolean z = true;
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!this.path.equals(((Attachment) o).path)) {
                z = false;
            }
            return z;
        }

        @Override
        public int hashCode() {
            return this.path.hashCode();
        }
    }

    private ReportSession() {
    }

    public static ReportSession getInstance() {
        if (instance == null) {
            instance = new ReportSession();
        }
        return instance;
    }

    public void add(Attachment attachment) {
        this.attachments.add(attachment);
    }

    public void broadcast(String result) {
        // Listeners are notified once and then dropped.
        for (Refreshable l : (Set<Refreshable>) this.listeners) {
            // A refresh callback must not register or unregister on this session, because changing
            // the HashSet during this loop makes its iterator throw
            // ConcurrentModificationException.
            l.refresh(result);
        }
        this.listeners.clear();
    }

    public void clear() {
        this.rating = 0;
        this.message = "";
        this.title = "";
        this.contact = "";
        this.attachments.clear();
        this.listeners.clear();
    }

    public IssueReport getIssueMessageForFeedback(boolean annotatedImage) {
        IssueReport issue = new IssueReport(ReportType.FEEDBACK);
        issue.setMessage(this.message);
        issue.setRating(this.rating);
        if (annotatedImage) {
            // Only the first attachment is used, so the list must not be empty when annotatedImage
            // is true; title and contact are not copied for feedback.
            issue.addAttachment(new File(((Attachment) this.attachments.get(0)).path), null);
        }
        return issue;
    }

    public IssueReport getIssueMessageForProblem(ReportType reportType) {
        IssueReport issue = new IssueReport(reportType);
        issue.setTitle(this.title);
        issue.setMessage(this.message);
        issue.setContact(this.contact);
        for (Attachment a : (List<Attachment>) this.attachments) {
            File file = new File(a.path);
            // A default Attachment has extraPath "" rather than null, so it still gets a File
            // here.
            File crashFile = a.extraPath == null ? null : new File(a.extraPath);
            issue.addAttachment(file, crashFile);
        }
        return issue;
    }

    public void register(Refreshable refreshable) {
        this.listeners.add(refreshable);
    }

    public boolean remove(Attachment a) {
        return this.attachments.remove(a);
    }

    public void unregister(Refreshable refreshable) {
        this.listeners.remove(refreshable);
    }
}
