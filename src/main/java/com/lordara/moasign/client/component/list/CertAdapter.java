/*
 * Renders each CertUserInfo in a list as a row with its status icon, user name, certificate type,
 * issuer and expiry date. getView inflates the row layout only when no recycled view is supplied.
 * It caches the child views in a ListItemViewHolder stored as the row's tag, and later calls read
 * that holder back from the tag. Rows are read by position from the same ArrayList given to the
 * constructor, so changes to that list show on the next redraw.
 */
package com.lordara.moasign.client.component.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.moasign.client.R;

import java.util.ArrayList;

public class CertAdapter extends ArrayAdapter<CertUserInfo> {
	public static final String TAG = "CertAdapter";
	
	private Context context;
	private int layoutResId;
	private ArrayList<CertUserInfo> items;

	public CertAdapter(Context context, int layoutResId, ArrayList<CertUserInfo> items) {
		super(context, layoutResId, items);
		
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViewHolder viewHolder;
		View listView;
		
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// five child views are looked up once; the layout must define all five ids or the setters
		// below fail.
		if(convertView == null) {
			viewHolder = new ListItemViewHolder();
			
			listView = View.inflate(context, layoutResId, null);
			
			viewHolder.certImage = (ImageView) listView.findViewById(R.id.img_cert);
			viewHolder.userName = (TextView) listView.findViewById(R.id.text_cert_username);
			viewHolder.certType = (TextView) listView.findViewById(R.id.text_cert_use);
			viewHolder.issuer = (TextView) listView.findViewById(R.id.text_cert_issuer);
			viewHolder.expiredDate = (TextView) listView.findViewById(R.id.text_cert_expiredate);
			
			listView.setTag(viewHolder);
		}else {
			viewHolder = (ListItemViewHolder) convertView.getTag();
			listView = convertView;
		}
		
		CertUserInfo certInfo = items.get(position);
		// A null item leaves a recycled row showing whatever it last displayed.
		if(certInfo != null) {
			viewHolder.certImage.setImageResource(certInfo.getCertIcon());
			viewHolder.certImage.setContentDescription(certInfo.getImageDescription());
			viewHolder.userName.setText(certInfo.getUserName());
			viewHolder.certType.setText(certInfo.getCertificateType());
			viewHolder.issuer.setText(certInfo.getIssuerName());
			viewHolder.expiredDate.setText(certInfo.getExpireDate());
		}

		return listView;
	}
	
	public class ListItemViewHolder {
		public ImageView certImage;
		public TextView userName;
		public TextView certType;
		public TextView issuer;
		public TextView expiredDate;
	}

}
