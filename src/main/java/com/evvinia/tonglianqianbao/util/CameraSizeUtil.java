package com.evvinia.tonglianqianbao.util;

import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeUtil {
	
	/**
	 * 找到最合适的预览尺寸
	 * @param sizes 可选的尺寸列表
	 * @param ratio 目标宽高比
	 * @return 预览尺寸
	 */
	public static Size findBestPreviewSize(List<Size> sizes, float ratio) { 
				
		 // Sorts the caller's list in place.
		 Collections.sort(sizes, new SizeComparator());
		 Size bestSize = null;
					 
		 for(Size size : sizes) {
		  float currRatio = (float) (size.width)/size.height; 
		  // Uses exact float equality. The last match in sorted order wins. If none matches, a
		  // 0.75 ratio (e.g. 480x640) is tried, and null is returned when neither is found.
		  if(currRatio-ratio==0) { 
		   bestSize = size; 
		  } 
		 } 
		 
		 // 没有匹配的宽高比时，取宽高比为0.75的尺寸
		 if (bestSize==null) {
			 for(Size size:sizes) {
			  float currRatio = (float) (size.width)/size.height; 
			  if(currRatio==0.75F) { 
			   bestSize = size; 
			  } 
			 }
		 }
		 
		return bestSize;
	}
	
	public static class SizeComparator implements Comparator { 	 
		 @Override
		 public int compare(Object lhs, Object rhs) { 
		  return compareSizes((Size)lhs, (Size)rhs); 
		 } 
		 
		 /**
		  * size1 sorts first when its width is smaller, or widths are equal and its height is smaller.
		  */
		 public int compareSizes(Size size1, Size size2) { 
		  if(size1.width<size2.width||(size1.width==size2.width&&size1.height<size2.height)) {
		   return -1; 
		  } 
		   
		  if(size1.width==size2.width&&size1.height==size2.height) { 
		   return 0; 
		  } 
		   
		  return 1; 
		 } 
	 }
}
