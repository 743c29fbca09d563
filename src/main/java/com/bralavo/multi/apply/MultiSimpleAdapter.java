/*
 * Shows a list of MultiSerializable applicants, one row each, with a decoded photo, surname, given
 * name and date of birth. The adapter keeps its own itemList reference and bases its count, items,
 * ids and views on it. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.bralavo.multi.apply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.R;

import java.util.List;

public class MultiSimpleAdapter extends ArrayAdapter<MultiSerializable>

{

	private List<MultiSerializable> itemList;

	private Context 				context;

	private ViewHolder 		holder;

	private class ViewHolder 
	{
		ImageView imgEdit;
		ImageView imgDelete;

	}

	public MultiSimpleAdapter(List<MultiSerializable> itemList, Context ctx)
	{
		// The simple_list_item_1 layout given to the superclass is never used, because getView
		// inflates its own row layout.
		super(ctx, android.R.layout.simple_list_item_1, itemList);
		this.itemList = itemList;
		this.context  = ctx;

	}

	@Override
	public int getCount()
	{
		return itemList!=null?itemList.size():0;
	}

	@Override
	public MultiSerializable getItem(int position)
	{
		return itemList!=null?itemList.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the item's hashCode as its id, so two rows holding equal objects get the same id.
		return itemList!=null?itemList.get(position).hashCode():0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.activity_child_list_multi_apply, null);

			holder =new ViewHolder();

			holder.imgEdit			=(ImageView) v.findViewById(R.id.img_edit);
			
			v.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}

		MultiSerializable c = itemList.get(position);
		ImageView imgView 		=(ImageView) v.findViewById(R.id.img_multi);
		
		// the image path holds the photo as a Base64 string
		byte[] decodedString = Base64.decode(c.getStTmpImgPath(), Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not a decodable image, and
		// setImageBitmap(null) then leaves the row without a photo.
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		imgView.setImageBitmap(decodedByte);
		
		TextView tvSurname 		= (TextView) v.findViewById(R.id.tv_surname1);
		tvSurname.setText(c.getSerialSurName());

		TextView tvGivename 	= (TextView) v.findViewById(R.id.tv_givenname1);
		tvGivename.setText(c.getSerialGivenName());

		TextView tvDob 			= (TextView) v.findViewById(R.id.tv_dob1);
		tvDob.setText(c.getSerialDob());

		return v;

	}

	public List<MultiSerializable> getItemList()
	{
		return itemList;
	}

	/**
	 * Replaces only the reference these overrides read; the list inside the superclass stays the
	 * old one, and the view refreshes only when the caller calls notifyDataSetChanged.
	 */
	public void setItemList(List<MultiSerializable> itemList)
	{
		this.itemList = itemList;
	}

}
