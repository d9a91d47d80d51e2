/*
 * Lists CertGridInfo title and content pairs in the sign layout, whose row ids differ from the
 * detail list's, and reuses recycled rows through a holder kept in each row's tag.
 */
package com.lordara.moasign.client.component.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordara.moasign.client.R;

import java.util.ArrayList;

public class Sign2Adapter extends ArrayAdapter<CertGridInfo> {
	public static final String TAG = "Sign2Adapter";
	
	private Context context;
	private int layoutResId;
	private ArrayList<CertGridInfo> items;

	public Sign2Adapter(Context context, int layoutResId, ArrayList<CertGridInfo> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewHolder viewHolder;
		View listView;
		
		// Views are looked up only when inflating, since recycled rows already carry their holder;
		// the layout must define tv_sign_title and tv_sign_content.
		if(convertView == null) {
			viewHolder = new ListItemViewHolder();
			
			listView = View.inflate(context, layoutResId, null);
			
			viewHolder.title = (TextView) listView.findViewById(R.id.tv_sign_title);
			viewHolder.content = (TextView) listView.findViewById(R.id.tv_sign_content);
			
			listView.setTag(viewHolder);
		}else {
			viewHolder = (ListItemViewHolder) convertView.getTag();
			listView = convertView;

		}
		
		CertGridInfo certInfo = items.get(position);
		// A null item leaves the row's text views untouched.
		if(certInfo != null) {
			viewHolder.title.setText(certInfo.getTitle());
			viewHolder.content.setText(certInfo.getContent());
		}
		
		return listView;
	}
	
	public class ListItemViewHolder {
		public TextView title;
		public TextView content;
	}

}
