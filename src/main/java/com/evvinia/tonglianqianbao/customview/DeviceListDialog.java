/*
 * Wraps an Android Dialog holding a list and a cancel button: tapping a row passes its position to
 * the registered listener and then closes the dialog, while cancel only closes it. Callers supply
 * the listener and adapter, then call show.
 */
package com.evvinia.tonglianqianbao.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.PhoneRechargeAdapter;

public class DeviceListDialog {
	Context context;
	Dialog dialog;
	Button cancelButton;
	ListView deviceList;
	TextView titleView;
	OnDeviceSelectListener listener;
	
	public interface OnDeviceSelectListener {
		public void onDeviceSelected(int position);
	}

	public DeviceListDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.dialoglistview);
		// The content view must be set before the findViewById lookups below, which search inside
		// it.
		dialog.setContentView(R.layout.dialoglistview);
		cancelButton = dialog.findViewById(R.id.button1);
		deviceList = dialog.findViewById(R.id.device_list);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs before dismiss, so setListener must have been called before any row is
				// tapped.
				listener.onDeviceSelected(position);
				dismiss();
			}
		});
	}
	
	public void setListener(OnDeviceSelectListener listener) {
		this.listener = listener;
	}
	
	public void setAdapter(PhoneRechargeAdapter adapter) {
		deviceList.setAdapter(adapter);
	}
	
	public void show() {
		dialog.show();
	}


	/**
	 * Unlike dismiss, hide only makes the dialog invisible, so show can bring it back.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
