// Stands in for the QuickAction popup menu (net.londatiga.android, never a package): a list of icon-and-title items in a popup by an anchor view.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the popup as a rounded dark LinearLayout of TextView items in a focusable PopupWindow;
 * tapping an item reports its add-order position and action id, then dismisses, which fires the
 * dismiss listener. Unlike the library's QuickAction, which places the popup above or below the
 * anchor with a pointing arrow, this stub always drops it under the anchor, arrowless.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private final List<TextView> itemViews = new ArrayList<>();
	private Typeface typeface;
	private int textSize = 14;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/** orientation: 0 items side by side, 1 items one under another. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(0x30, 0x30, 0x30));
		background.setCornerRadius(dp(8));
		track.setBackground(background);
		track.setPadding(dp(4), dp(4), dp(4), dp(4));

		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = itemViews.size();
		TextView item = new TextView(context);
		item.setText(action.title);
		item.setTextColor(Color.WHITE);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		item.setTypeface(typeface);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(dp(10), dp(8), dp(10), dp(8));
		if (action.icon != null) {
			action.icon.setBounds(0, 0, dp(28), dp(28));
			item.setCompoundDrawablesRelative(action.icon, null, null, null);
			item.setCompoundDrawablePadding(dp(8));
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, action.actionId);
				}
				window.dismiss();
			}
		});
		itemViews.add(item);
		track.addView(item);
	}

	/** The items' typeface. */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		for (TextView item : itemViews) {
			item.setTypeface(typeface);
		}
	}

	/** The items' text size, in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		for (TextView item : itemViews) {
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}

	/** Opens the popup under the anchor. */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * Animation style: 0 none, any other value grows the popup in and out. Like a popup window's
	 * animation style it takes effect from the next show.
	 */
	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}
}
