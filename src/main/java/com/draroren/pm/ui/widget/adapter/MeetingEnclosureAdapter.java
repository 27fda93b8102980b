/*
 * Lists meeting-summary attachments and shows either a download action or a view action on each
 * row, depending on whether the entry already has a local file. Download hands the name and remote
 * path to DownLoadFileActivity. View asks the system to open the local file, with a MIME type from
 * FileUtils.getMIMEType.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.FileEntry;
import com.draroren.pm.ui.view.DownLoadFileActivity;
import com.draroren.pm.utils.FileUtils;
import com.draroren.pm.utils.StringUtils;

/**
 * 纪要附件
 * 
 * 
 */
public class MeetingEnclosureAdapter extends BaseListAdapter<FileEntry> {
	private Context context;

	public MeetingEnclosureAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return null == items ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.meeting_summary_enclosure_list_item_layout,null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.meeting_summary_enclosure_list_item_layout_title);
		TextView see = (TextView) convertView.findViewById(R.id.meeting_summary_enclosure_list_item_layout_see);
		TextView down = (TextView) convertView.findViewById(R.id.meeting_summary_enclosure_list_item_layout_down);
		ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.meeting_summary_enclosure_list_item_layout_progressBar);
		title.setText(items.get(position).getName());
		// A local file counts as present only when getFilePath() is non-null and its path is
		// non-empty. Exactly one of the two actions is then visible, and both are set on every
		// bind because rows are recycled.
		if(items.get(position).getFilePath()!=null&&!StringUtils.isEmpty(items.get(position).getFilePath().getPath())){
			down.setVisibility(View.GONE);
			see.setVisibility(View.VISIBLE);
		}else{
			down.setVisibility(View.VISIBLE);
			see.setVisibility(View.GONE);
		}
		down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, DownLoadFileActivity.class);
				intent.putExtra("file_name",items.get(position).getName());
				// getPath() here is the entry's own path field, sent as the "url" extra. It
				// differs from getFilePath(), the local File used by the view action.
				intent.putExtra("url",items.get(position).getPath());
				context.startActivity(intent);
			}
		});
		see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String type =FileUtils.getMIMEType(items.get(position).getFilePath());
				Uri data = Uri.fromFile(items.get(position).getFilePath());
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(data, type);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Returns 暂无 for empty input, otherwise the input.
	 */
	public String isNullStr(String str){
		if(StringUtils.isEmpty(str)){
			return "暂无";
		}
		return str;
	}
}
