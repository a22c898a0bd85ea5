package com.bririlix.animalringtone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The animals' pictures, one cell per row of the table, in the given cell layout. Each picture
 * (R.id.img_item) carries the animal's 1-based index as its tag.
 */
public class RingtoneGridAdapter extends BaseAdapter {
	private final Context context;
	private final int[][] table;
	private final int layoutId;

	public RingtoneGridAdapter(Context context, int[][] table, int layoutId) {
		this.context = context;
		this.table = table;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return table.length;
	}

	@Override
	public Object getItem(int position) {
		return table[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		ImageView image = (ImageView) cell.findViewById(R.id.img_item);
		image.setImageResource(table[position][1]);
		image.setTag("" + (position + 1));
		return cell;
	}
}
