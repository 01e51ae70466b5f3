/*
 * Fills a product list in which each row gets a background picked by position, a picture loaded by
 * the image loader from the product's small image URL, the product name and up to two lines of its
 * introduction. The introduction is HTML, rendered to plain text and cut into lines. The first
 * line always goes in the first content field, and the first later non-blank line goes in the
 * second. Count, items and ids are all read by position from the list handed to the constructor.
 */
package com.drameto.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drameto.bean.ProductList;
import com.zalvotro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyProductListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProductList> mData;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	public MyProductListAdapter(Context mContext, ArrayList<ProductList> mData,
			DisplayImageOptions options, ImageLoader imageLoader) {
		super();
		this.mContext = mContext;
		this.mData = mData;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	static class ViewHolder {
		LinearLayout layout;
		ImageView image;
		TextView list_name;//产品名称
		TextView list_content;//产品内容
		TextView list_content_two;//产品内容
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.prolist_item, null);

		    viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.prolist_img);
			viewHolder.list_name = (TextView) convertView.findViewById(R.id.text_name);
			viewHolder.list_content = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.list_content_two = (TextView) convertView.findViewById(R.id.text_content_two);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Six backgrounds repeat down the list: position 7 gives 7 % 6 = 1, so bar02. It is set on
		// every call because a recycled row still has the background of the position it last
		// showed.
		switch (position % 6) {
		case 0:
			viewHolder.layout.setBackgroundResource(R.drawable.list_item_bg_list_bar01);
			break;
		case 1:
			viewHolder.layout.setBackgroundResource(R.drawable.list_item_bg_list_bar02);
			break;
		case 2:	
			viewHolder.layout.setBackgroundResource(R.drawable.list_item_bg_list_bar03);
			break;
		case 3:
			viewHolder.layout.setBackgroundResource(R.drawable.list_item_bg_list_bar04);
			break;
		case 4:
			viewHolder.layout.setBackgroundResource(R.drawable.list_item_bg_list_bar05);
			break;
		case 5:	
			viewHolder.layout.setBackgroundResource(R.drawable.list_item_bg_list_bar06);
			break;
		}
		
		// The null argument means no loading listener is attached; the loader places the image
		// into the holder's ImageView using the shared options.
		imageLoader.displayImage(mData.get(position).getSmallImageUrl(),
			    						viewHolder.image, options, null);
		
		viewHolder.list_name.setText(mData.get(position).getName());
		String html = mData.get(position).getIntroduce();
		// A missing introduction becomes "", so Html.fromHtml always gets a string.
		if(html == null || html.equals("")){
			html = "";
		}
		Spanned mSpanned = Html.fromHtml(html);
		// An introduction rendering to "A\n\nB\nC" splits into ["A", "", "B", "C"]. An empty
		// introduction still splits into [""], so results[0] always exists.
		String[] results = mSpanned.toString().trim().split("\\n");
		viewHolder.list_content.setText(results[0].trim());
		// show the first non-blank line after the first one, or none
		viewHolder.list_content_two.setText("");
		boolean secondLineSet = false;
		// secondLineSet becomes true after the first match, so only the first later non-blank line is
		// used. In the example above, that is "B".
		for(int i=1; i<results.length; i++){
        	if(!"".equals(results[i].trim()) && !secondLineSet){
        		viewHolder.list_content_two.setText(results[i].trim());
        		secondLineSet = true; 
        	}
        }
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);

	}

	@Override
	public int getCount() {
		return mData.size();
	}

}
