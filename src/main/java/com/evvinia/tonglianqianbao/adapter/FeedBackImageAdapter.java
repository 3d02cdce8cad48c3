/*
 * Binds feedback image slots, each showing its bitmap when it has both a local path and a bitmap,
 * and otherwise an upload placeholder, plus a remove icon when isRemoveAble is set. Tapping the
 * image reports its position through the inherited listener field. Tapping remove either resets
 * the single remaining slot in place or removes the slot, first appending an empty slot when four
 * slots are all filled. It then reports the resulting count through OnImageRemovedListener. The
 * shared items list is changed directly.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.FeedBackImageBean;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

public class FeedBackImageAdapter extends BaseListAdapter<FeedBackImageBean> {
	public FeedBackImageAdapter(Context context, List<FeedBackImageBean> items, int resourceId) {
		super(context, items, resourceId);
	}
	@Override
	public void bindViewHolder(ViewHolder holder, final FeedBackImageBean item, final int position) {
		final ImageView iv_bulk_image = (ImageView)holder.findView(R.id.img_add);
		final ImageView iv_image_delete = (ImageView)holder.findView(R.id.img_remove);
		
		// A null item binds nothing, leaving the views and click handlers in whatever state they
		// already had.
		if(item != null){
			if(item.isRemoveAble){
				iv_image_delete.setVisibility(View.VISIBLE);
			}
			else{
				iv_image_delete.setVisibility(View.GONE);
			}
			
			if(ObjectUtils.isEmpty(item.localPath)){
				iv_bulk_image.setImageResource(R.drawable.me_button_uploadphoto);
			}
			else{
				if(item.bitmap == null){
					iv_bulk_image.setImageResource(R.drawable.me_button_uploadphoto);
				}
				else{
					iv_bulk_image.setImageBitmap(item.bitmap);
				}
			}
			
			iv_bulk_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						// Passes a null view and the position captured when this row was bound.
						listener.onItemClick(null, position);
						Log.d(TAG, "onCellClick position ===" + position);
					}
				}
			});
			
			iv_image_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "remove position ===" + position);
					
					// The last remaining slot is never removed; it is cleared to an empty slot
					// instead and 0 is reported.
					if(position==0 && getCount() == 1){
						((FeedBackImageBean) getItem(position)).bitmap = null;
						((FeedBackImageBean) getItem(position)).isRemoveAble = false;
						((FeedBackImageBean) getItem(position)).localPath = "";
						((FeedBackImageBean) getItem(position)).imagePath = "";
						((FeedBackImageBean) getItem(position)).token = "";
						notifyDataSetChanged();
						if(removeListener != null){
							removeListener.onImageRemoved(0);
						}
					}
					else {
						// Example: four slots, all with path and bitmap, get a fifth empty slot
						// first, so after removal four remain, one of them empty for adding; with
						// any unfilled slot nothing is added and the count drops by one.
						if(getCount() == 4 && hasUnfilledImage() == false){
							items.add(new FeedBackImageBean());
						}
						
						((FeedBackImageBean) getItem(position)).bitmap = null;
						removeItemAt(position);
						if(removeListener != null){
							// Reports the count after removal.
							removeListener.onImageRemoved(getCount());
						}
					}
				}
			});
		}
	}
	/**
	 * True if any slot lacks a local path or a bitmap; an empty list gives false.
	 */
	private boolean hasUnfilledImage(){
		for(FeedBackImageBean fibi:items){
			if(ObjectUtils.isEmpty(fibi.localPath) || fibi.bitmap == null){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Public, so it can be set directly or through setListener; when null, removals go unreported.
	 */
	public OnImageRemovedListener removeListener;
	/**
	 * Sets only the removal listener, not the inherited click listener field.
	 */
	public void setListener(OnImageRemovedListener listener){
		 this.removeListener = listener;
	}
	
	public interface OnImageRemovedListener{
		void onImageRemoved(int size);
	}
}
