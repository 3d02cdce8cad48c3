/*
 * Caches an icon and three text views as one row's child views.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class UtilityItemViewHolder {
	
	ImageView icon;
	
	TextView titleText;
	
	TextView subText;

	TextView valueText;
}
