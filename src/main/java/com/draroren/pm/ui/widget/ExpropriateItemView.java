/*
 * Shows one building entry of a levy house as a name label and two editable numbers, home count
 * and area, and reports each valid edit to the hosting context. The context must implement
 * ValueChangeListener, which is held weakly. Callers set the entity and position, then call
 * showVaules; each watcher parses its field and passes the entity's levy id, the position and the
 * number to the listener.
 */
package com.draroren.pm.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.LevyHouse;

import java.lang.ref.WeakReference;

// 用于动迁详情中建筑物widget
public class ExpropriateItemView extends LinearLayout {

	private TextView nameView;
	private EditText homeNumView;
	private EditText areaView;
	private String emptyText = "";
	private Context context;
	/**
	 * Passed back unchanged in every callback so the listener can tell rows apart.
	 */
	public int position;
	/**
	 * Set by showVaules and cleared in the watcher's afterTextChanged; the onTextChanged handlers
	 * do not check either flag.
	 */
	private boolean numUpdating;
	private boolean areaUpdating;
	private WeakReference<ValueChangeListener> listenerRef;
	private LevyHouse entity;

	public ExpropriateItemView(Context context) {
		this(context, null);
	}

	public ExpropriateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.expropriate_detail_item_edit_item_layout, this, true);
		// Construction throws ClassCastException unless the context implements
		// ValueChangeListener.
		listenerRef = new WeakReference<ExpropriateItemView.ValueChangeListener>(
				(ValueChangeListener) context);
		// Views must be found before the watchers are attached, since bindListeners uses them.
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		nameView = (TextView) findViewById(R.id.expropriate_detail_item_edit_item_layout_name);
		homeNumView = (EditText) findViewById(R.id.expropriate_detail_item_edit_item_layout_home_num);
		areaView = (EditText) findViewById(R.id.expropriate_detail_item_edit_item_layout_area);
	}

	private void bindListeners() {
		homeNumView.addTextChangedListener(numWatcher);
		areaView.addTextChangedListener(areaWatcher);
	}

	private TextWatcher areaWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field rather than s. Empty text and text that does not parse as a number,
			// such as "-" or ".", are ignored, while "12.5" reports 12.5.
			if (areaView.getText().toString().length() < 1) {
				return;
			}
			double value;
			try {
				value = Double.valueOf(areaView.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			if (value < 0) {
				// This setText fires this watcher again with "0", so the listener is told 0.
				areaView.setText("0");
				return;
			}
			// Needs setEntity called first, because showVaules' setText calls also pass through
			// here and report the entity's own values.
			listenerRef.get().areaChangedListener(entity.getLevy_id(),
					position, value);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (areaUpdating) {
				areaUpdating = false;
			}
		}
	};

	/**
	 * Same rules as areaWatcher, for the home count, which is also parsed as a double, so "3" is
	 * reported as 3.0.
	 */
	private TextWatcher numWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (homeNumView.getText().toString().length() < 1) {
				return;
			}
			double value;
			try {
				value = Double.valueOf(homeNumView.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			if (value < 0) {
				// Typing "-5" resets the field to "0", and that setText re-enters this watcher,
				// which then reports 0.
				homeNumView.setText("0");
				return;
			}
			listenerRef.get().numChangedListener(entity.getLevy_id(), position,
					value);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (numUpdating) {
				numUpdating = false;
			}
		}
	};

	public void setEntity(LevyHouse entity) {
		this.entity = entity;
	}

	/**
	 * setEntity must come first; the name label gets a trailing colon, so "Shed" shows as "Shed:".
	 */
	public void showVaules() {
		numUpdating = true;
		areaUpdating = true;

		nameView.setText(entity.getLevy_name() + ":");
		homeNumView.setText(entity.getHome_amount());
		areaView.setText(entity.getArea());
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Implemented by the hosting context; both methods get the entity's levy id and the row
	 * position.
	 */
	public interface ValueChangeListener {
		public void numChangedListener(String levyId, int position, double num);

		public void areaChangedListener(String levyId, int position,
				double homeArea);
	}

}
