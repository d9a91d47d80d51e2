/*
 * Shows CertGridInfo title and content pairs as rows with alternating backgrounds, using the same
 * inflate-once, holder-in-tag reuse as the other list adapters.
 */
package com.lordara.moasign.client.component.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordara.moasign.client.R;

import java.util.ArrayList;

public class CertDetailAdapter extends ArrayAdapter<CertGridInfo> {
	public static final String TAG = "CertDetailAdapter";
	
	private Context context;
	private int layoutResId;
	private ArrayList<CertGridInfo> items;

	public CertDetailAdapter(Context context, int layoutResId, ArrayList<CertGridInfo> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewHolder viewHolder;
		View listView;
		
		if(convertView == null) {
			viewHolder = new ListItemViewHolder();
			
			listView = View.inflate(context, layoutResId, null);
			
			viewHolder.title = (TextView) listView.findViewById(R.id.tv_cert_detail_title);
			viewHolder.content = (TextView) listView.findViewById(R.id.tv_cert_detail_content);
			
			listView.setTag(viewHolder);
		}else {
			viewHolder = (ListItemViewHolder) convertView.getTag();
			listView = convertView;
		}
		
		CertGridInfo certInfo = items.get(position);
		if(certInfo != null) {
			viewHolder.title.setText(certInfo.getTitle());
			viewHolder.content.setText(certInfo.getContent());
		}
		
		// The colour is set on every call, not only after inflating, because a recycled row keeps
		// the background of the position it last showed. Even positions get white and odd ones
		// grey, so position 3 gives 3 % 2 = 1 and turns grey.
		int backgroundColor = Color.WHITE;
		if( position % 2 != 0) backgroundColor = Color.parseColor("#e0e0e0");
		
		listView.setBackgroundColor(backgroundColor);
		
		return listView;
	}
	
	public class ListItemViewHolder {
		public TextView title;
		public TextView content;
	}

}
