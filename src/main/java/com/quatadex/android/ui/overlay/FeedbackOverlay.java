/*
 * Feedback form of the editor: inflates a different layout with pencil, text and eraser buttons.
 * It adds a popup with title, description and contact fields, whose text getTitle, getDescription
 * and getContact return. The text button opens the popup and dims the activity window, and invalid
 * fields can be flagged by recolouring their hints. The popup is built inside init, which the
 * EditorOverlay constructor calls before this class's constructor body, so it uses the activity
 * passed to init rather than the activity field.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.quatadex.android.R;

public class FeedbackOverlay extends EditorOverlay {
    public ImageButton textButton;
    public EditText descriptionEdit;
    public PopupWindow descriptionWindow;
    public EditText contactEdit;
    public EditText titleEdit;
    public ImageButton pencilButton2;
    public ImageButton eraserButton;
    /**
     * Set only after super returns, so it is null while init runs; onClick uses it, and clicks
     * come later.
     */
    private Activity activity;
    /**
     * Popup size in pixels, computed once in setupDescriptionWindow and reused to centre the
     * popup.
     */
    private int windowWidth;
    private int windowHeight;

    public FeedbackOverlay(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void setupDescriptionWindow(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        boolean isLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
        int shortestSide = isLandscape ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        // Sized from the shorter screen side so it fits either way round: a 1080 by 1920 screen
        // gives width 984 and height 984 * 2 / 3 = 656 in either orientation.
        this.windowWidth = shortestSide - 96;
        this.windowHeight = (this.windowWidth * 2) / 3;

        final View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.quatadex_feedback_description, null);

        // The last argument makes the popup focusable so its text fields can take keyboard input.
        this.descriptionWindow = new PopupWindow(contentView, this.windowWidth, this.windowHeight, true);

        this.titleEdit = (EditText) contentView.findViewById(R.id.quatadex_report_title);
        this.descriptionEdit = (EditText) contentView.findViewById(R.id.quatadex_report_message_edit);
        this.contactEdit = (EditText) contentView.findViewById(R.id.quatadex_report_contact_edit);

        // Must follow the findViewById calls, since it writes into contactEdit.
        restoreContact(activity);

        this.descriptionWindow.setTouchable(true);
        this.descriptionWindow.setFocusable(true);
        this.descriptionWindow.setBackgroundDrawable(new BitmapDrawable());
        this.descriptionWindow.setOnDismissListener(new OnDismissListener(this, activity));
    }

    private void restoreContact(Activity activity) {
        String contact = activity.getApplicationContext()
                .getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE).getString("Contact", "");
        // An empty or missing saved contact leaves the field as the layout has it.
        if (!TextUtils.isEmpty(contact)) {
            this.contactEdit.setText(contact);
        }
    }

    @Override
    public String getContact() {
        return this.contactEdit.getText().toString();
    }

    @Override
    public String getDescription() {
        return this.descriptionEdit.getText().toString();
    }

    @Override
    public String getTitle() {
        return this.titleEdit.getText().toString();
    }

    @Override
    public void init(Activity activity) {
        this.contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.quatadex_feedback_editor, null);
        // Replaces the base init entirely, so the base pencilButton and sprayButton stay null; the
        // pencil here is pencilButton2.
        this.overlayView = (OverlayView) this.contentView.findViewById(R.id.quatadex_feedback_overlay);
        this.overlayView.setOverlayLayout(this);
        this.header = this.contentView.findViewById(R.id.quatadex_feedback_overlay_header);
        this.toolbar = this.contentView.findViewById(R.id.quatadex_feedback_overlay_toolbar);
        this.pencilButton2 = (ImageButton) this.contentView.findViewById(R.id.quatadex_feedback_overlay_pencil);
        this.pencilButton2.setOnClickListener(this);
        this.pencilButton2.setSelected(true);
        this.mode = BrushMode.PEN;
        this.textButton = (ImageButton) this.contentView.findViewById(R.id.quatadex_feedback_overlay_text);
        this.textButton.setOnClickListener(this);
        this.eraserButton = (ImageButton) this.contentView.findViewById(R.id.quatadex_feedback_overlay_eraser);
        this.eraserButton.setOnClickListener(this);
        this.reportButton = this.contentView.findViewById(R.id.quatadex_feedback_overlay_report);
        this.deleteButton = this.contentView.findViewById(R.id.quatadex_feedback_overlay_cancel);
        // Built here, before the constructor has set the activity field, so the parameter is
        // passed on.
        setupDescriptionWindow(activity);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Text leaves the brush mode unchanged; it only updates the button selection and opens the
        // popup.
        if (id == R.id.quatadex_feedback_overlay_eraser) {
            clear();
        } else if (id == R.id.quatadex_feedback_overlay_pencil) {
            this.pencilButton2.setSelected(true);
            this.textButton.setSelected(false);
            this.mode = BrushMode.PEN;
        } else if (id == R.id.quatadex_feedback_overlay_text) {
            this.pencilButton2.setSelected(false);
            this.textButton.setSelected(true);
            showDescriptionWindow(this.activity, false, false);
        }
    }

    public void showDescriptionWindow(Activity activity, boolean invalidTitle, boolean invalidDescription) {
        if (invalidTitle) {
            // Nothing here sets the hint colour back, so it stays for later showings.
            this.titleEdit.setHintTextColor(-65536);
        }
        if (invalidDescription) {
            this.descriptionEdit.setHintTextColor(-65536);
        }

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is up; this method does
        // not restore it.
        params.alpha = 0.4f;
        activity.getWindow().setAttributes(params);
        // The x offset centres the popup across the screen when header starts at the left edge: on
        // a 1080-pixel-wide portrait screen, (1080 - 984) / 2 = 48. The popup sits 48 pixels below
        // header.
        this.descriptionWindow.showAsDropDown(this.header, (displayMetrics.widthPixels - this.windowWidth) / 2, 48);
    }
}
