package com.bririlix.animalringtone;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The user page's rows: the animal's name, its play/pause button and its set button. Both buttons
 * carry the animal's 1-based index as their tag.
 */
public class RingtoneListAdapter extends BaseAdapter {
	private final Context context;
	private final int[][] ringtones;
	private final String[][] themes;
	private final int[] playIcons;
	private final Typeface typeface;

	public RingtoneListAdapter(Context context, int[][] ringtones, String[][] themes) {
		this.context = context;
		this.ringtones = ringtones;
		this.themes = themes;
		playIcons = new int[ringtones.length];
		Arrays.fill(playIcons, R.drawable.btn_play);
		typeface = AppHelper.loadTypeface(context, "");
	}

	/**
	 * Sets the icon of the row's play button; it shows on the row's next getView.
	 */
	public void setPlayIcon(int position, int drawableId) {
		playIcons[position] = drawableId;
	}

	@Override
	public int getCount() {
		return ringtones.length;
	}

	@Override
	public Object getItem(int position) {
		return ringtones[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.ring_list_item, parent, false);
		}
		String index = "" + (position + 1);

		TextView name = (TextView) row.findViewById(R.id.tv_item_name);
		name.setTypeface(typeface);
		name.setText(themes[position][0]);

		ImageView play = (ImageView) row.findViewById(R.id.btn_item_play);
		play.setImageResource(playIcons[position]);
		play.setTag(index);

		ImageView set = (ImageView) row.findViewById(R.id.btn_item_set);
		set.setTag(index);
		return row;
	}
}
