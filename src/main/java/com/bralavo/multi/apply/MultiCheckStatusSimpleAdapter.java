/*
 * Renders MultiSerializable rows for a status list: it decodes each row's Base64 photo, shows the
 * surname and given name, and sets a status label. The label depends on one shared flag in
 * First.asdconinf, so all rows show the same status at any moment. Counts and items come from the
 * itemList field, which setItemList can replace.
 */
package com.bralavo.multi.apply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.apply_no_acc.First;

import java.util.List;

public class MultiCheckStatusSimpleAdapter extends ArrayAdapter<MultiSerializable>{

    private Context context;
    private List<MultiSerializable> itemList;

    public MultiCheckStatusSimpleAdapter(List<MultiSerializable> itemList, Context ctx) {
        // The list is also handed to ArrayAdapter, but the overrides below read the itemList
        // field, which setItemList replaces without touching the superclass copy.
        super(ctx, android.R.layout.simple_list_item_1, itemList);
        this.itemList = itemList;
        this.context = ctx;
    }//public MultiCheckStatusSimpleAdapter(List<MultiSerializable> itemList, Context ctx)

    public int getCount() {
        // A null list gives zero rows, so getView, which does not check for null, is never asked
        // for a row.
        return (itemList != null) ? itemList.size():0;
    }//public int getCount()

    public MultiSerializable getItem(int position) {
        return (itemList != null) ? itemList.get(position):null;
    }//public MultiSerializable getItem(int position)

    public long getItemId(int position) {
        // The id is the item's hashCode, so items with equal hash codes get equal ids.
        return (itemList != null)? itemList.get(position).hashCode():0;
    }//public long getItemId(int position)

    public View getView(int position, View convertView,final ViewGroup parent) {
        View v = convertView;
        if(v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters from the XML root are not applied.
            v = vi.inflate(R.layout.activity_check_multi_status_child, null);
        }//if(v == null)

        MultiSerializable c = itemList.get(position);

        //set image
        ImageView imgView = (ImageView) v.findViewById(R.id.img);
        // Decoded again on every bind; if the bytes are not an image, decodeByteArray returns null
        // and setImageBitmap(null) leaves the view blank.
        byte[] decodedString = Base64.decode(c.getStTmpImgPath(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imgView.setImageBitmap(decodedByte);

        TextView tvSurname = (TextView) v.findViewById(R.id.tv_surname1);
        tvSurname.setText(c.getSerialSurName());

        TextView tvGivename = (TextView) v.findViewById(R.id.tv_givenname1);
        tvGivename.setText(c.getSerialGivenName());

        TextView tvStatus = (TextView) v.findViewById(R.id.tv_evisaStatus1);

        //setbooleanstatus for apply failed
        if(First.asdconinf.getBoolstatusFailed()) {
            tvStatus.setTextColor(Color.parseColor("#e76d6d"));
            tvStatus.setText("Failed");
        }else{
            tvStatus.setTextColor(Color.parseColor("#f88c00"));
            tvStatus.setText("PENDING");
        }

        return v;
    }//public View getView(int position, View convertView,final ViewGroup parent)

    public List<MultiSerializable> getItemList() {
        return itemList;
    }

    public void setItemList(List<MultiSerializable> itemList) {
        // Does not notify the list; call notifyDataSetChanged afterwards to redraw.
        this.itemList = itemList;
    }

}//public class MultiCheckStatusSimpleAdapter extends ArrayAdapter<MultiSerializable>
