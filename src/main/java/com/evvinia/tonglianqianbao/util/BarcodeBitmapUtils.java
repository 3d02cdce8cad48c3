/*
 * Renders ZXing bit matrices into Android bitmaps, either a QR code sized from the system display
 * density or a Code 128 barcode at a size the caller gives, with each matrix cell set to opaque
 * black or white. Canvas helpers then build on those bitmaps: overlayLogo draws a scaled logo over
 * the QR centre, and createBarcodeWithText chains createCode128, formatWithSpaces,
 * createTextBitmap and stackVertically to put a spaced caption under the barcode. Most allocations
 * go through createBitmapSafe, which returns null instead of throwing when memory runs out.
 * drawableToBitmap rasterises a Drawable at its intrinsic size.
 */
package com.evvinia.tonglianqianbao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratania.ofa.utils.ObjectUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * @name BarcodeBitmapUtils.java
 * @description 条形码或二维码相关工具方法
 * 
 * 
 */
public class BarcodeBitmapUtils {

	// 图像颜色
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * 生成二维码图像
	 * 
	 * @param content
	 *            String 条码内容
	 * @return Bitmap 生成的二维码图像
	 * @throws WriterException
	 *             条码生成异常
	 */
	public static Bitmap createQrCode(String content) throws WriterException {
		// 生成条码矩阵
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();

		// 添加编码
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

		// 条码H级容错 ，L， M， Q，H为由低到高，读书层级越高图像复杂度就越高，在内容中内嵌二维码图像请选择更高的容错率
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

		// 外边距
		hints.put(EncodeHintType.MARGIN, 2);

		// 生成条码矩阵
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE,
				(int) (700.0F * android.content.res.Resources.getSystem().getDisplayMetrics().density),
				(int) (700.0F * android.content.res.Resources.getSystem().getDisplayMetrics().density), hints);

		// 提取条码位图

		int width = matrix.getWidth();
		// The matrix may differ from the requested size, so the pixel buffer and the setPixels
		// stride take the matrix dimensions. At density 2 the request is 1400 by 1400, which needs
		// 1,960,000 ints.
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		// The buffer is row-major, so pixel (x, y) sits at y * width + x, the layout setPixels
		// expects with stride = width.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = BarcodeBitmapUtils.createBitmapSafe(width, height,
				Bitmap.Config.RGB_565);
		// createBitmapSafe returns null on OutOfMemoryError, and that null is passed on to the
		// caller here.
		if (bitmap == null) {
			return null;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;

	}

	/**
	 * 在二维码的基础上添加Logo
	 * 
	 * @param qrCode
	 *            Bitmap 二维码图
	 * @param logo
	 *            Bitmap Logo图像
	 * @return Bitmap 条码上覆盖了Logo的图像
	 */
	public static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {

		// 输入合法性判断
		if (qrCode == null) {
			return null;
		}

		// With no logo, or a logo of zero width or height, the same qrCode instance is returned
		// rather than a copy.
		if (logo == null) {
			return qrCode;
		}

		int qrCodeWidth = qrCode.getWidth();
		int qrCodeHeight = qrCode.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		// A zero-sized QR bitmap cannot hold a logo, so null is returned.
		if (qrCodeWidth == 0 || qrCodeHeight == 0) {
			return null;
		}
		if (logoWidth == 0 || logoHeight == 0) {
			return qrCode;
		}

		// logo大小为二维码1/5，并放缩Logo
		float scaleSize = 1f * qrCodeWidth / 5 / logoWidth;

		Bitmap qrImageTmp = qrCode;
		// A new ARGB_8888 bitmap receives the composite, so the caller's qrCode bitmap is not
		// drawn on.
		Bitmap bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight,
				Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(qrImageTmp, 0, 0, null);
			// The scale pivots on the QR centre. The logo's top-left is placed so that its own
			// centre falls on that pivot, so scaling leaves it centred.
			canvas.scale(scaleSize, scaleSize, qrCodeWidth / 2,
					qrCodeHeight / 2);

			canvas.drawBitmap(logo, (qrCodeWidth - logoWidth) / 2,
					(qrCodeHeight - logoHeight) / 2, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			e.getStackTrace();
			// Any exception during drawing makes the method return null instead of a partial
			// image.
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 在条码下增加提示文字
	 * 
	 * @param context
	 *            Context 上下文
	 * @param content
	 *            String 条码内容
	 * @param width
	 *            int 条码加文字的宽度
	 * @param height
	 *            int 条码加文字的高度
	 * @param withText
	 *            boolean 条码下方是否添加文字
	 * @return Bitmap 添加了文字的条码图
	 * @throws Exception
	 *             合成过程异常
	 */
	public static Bitmap createBarcodeWithText(Context context, String content,
			int width, int height, boolean withText) throws Exception {

		// The text strip is width by height / 3 and is drawn at y = height, directly under the
		// barcode. A 600 by 150 request gives a 600 by 50 caption and a 600 by 200 result.
		Bitmap barcodeImg = BarcodeBitmapUtils.createCode128(content, width,
				height);
		// 添加文字
		if (withText) {
			String textContent = formatWithSpaces(content);
			Bitmap textImg = BarcodeBitmapUtils.createTextBitmap(textContent,
					width, height / 3, context);
			barcodeImg = BarcodeBitmapUtils.stackVertically(barcodeImg,
					textImg, new PointF(0, height));
			return barcodeImg;
		} else {
			return barcodeImg;
		}
	}

	/**
	 * 生成128码条码图像
	 * 
	 * @param content
	 *            String 码内容
	 * @param width
	 *            int 码图像宽度
	 * @param height
	 *            int 码图像高度
	 * @return Bitmap 生成的一维码条码图
	 * @throws Exception
	 *             条码生成过程异常
	 */
	public static Bitmap createCode128(String content, int width, int height)
			throws Exception {
		// 生成条码矩阵
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();

		// 添加编码
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

		// 条码H级容错 ，L， M， Q，H为由低到高，读书层级越高图像复杂度就越高，在内容中内嵌二维码图像请选择更高的容错率
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

		// 生成条码矩阵
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.CODE_128, width, height, hints);

		// 提取条码位图
		int imgWidth = matrix.getWidth();
		// Each row's start index is computed once in offset, giving the same row-major layout as
		// createQrCode.
		int imgHeight = matrix.getHeight();
		int[] pixels = new int[imgWidth * imgHeight];

		for (int y = 0; y < imgHeight; y++) {
			int offset = y * imgWidth;
			for (int x = 0; x < imgWidth; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = BarcodeBitmapUtils.createBitmapSafe(imgWidth, imgHeight,
				Bitmap.Config.RGB_565);
		bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		return bitmap;
	}

	/**
	 * 生成文字图像
	 * 
	 * @param text
	 *            String 文字内容
	 * @param width
	 *            int 文字图像宽度
	 * @param height
	 *            int 文字图像高度
	 * @return Bitmap 生成的文字图像
	 */
	protected static Bitmap createTextBitmap(String text, int width,
			int height, Context context) {

		// The TextView is never attached to a window. It is measured and laid out by hand so that
		// its drawing cache has a size to render into.
		TextView result_view = new TextView(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result_view.setLayoutParams(layout);

		result_view.setText(text);
		// setHeight and setWidth fix both the minimum and the maximum, so the UNSPECIFIED measure
		// below still yields exactly width by height.
		result_view.setHeight(height);
		result_view.setGravity(Gravity.CENTER);
		result_view.setWidth(width);
		result_view.setTextSize(24f);
		result_view.setDrawingCacheEnabled(true);
		result_view.setTextColor(Color.BLACK);
		result_view.setBackgroundColor(WHITE);
		result_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		result_view.layout(0, 0, result_view.getMeasuredWidth(),
				result_view.getMeasuredHeight());
		// The returned bitmap is the view's own drawing cache, built here after layout.
		result_view.buildDrawingCache();
		Bitmap bitmap = result_view.getDrawingCache();

		return bitmap;
	}

	/**
	 * 从上到下放置图像
	 * 
	 * @param topImg
	 *            Bitmap 上方图像
	 * @param bottomImg
	 *            Bitmap 下方图像
	 * @param offset
	 *            PointF 偏移坐标
	 * @return Bitmap 合成后的图片
	 */
	protected static Bitmap stackVertically(Bitmap topImg, Bitmap bottomImg,
			PointF offset) {

		// 输入合法性判断
		if (topImg == null || bottomImg == null || offset == null) {
			return null;
		}

		// The output width comes from the top image only, so any part of the bottom image wider
		// than that is cut off.
		int width = topImg.getWidth();
		int height = topImg.getHeight() + bottomImg.getHeight();

		Bitmap bitmap = BarcodeBitmapUtils.createBitmapSafe(width, height,
				Bitmap.Config.RGB_565);

		Canvas cvs = new Canvas(bitmap);
		cvs.drawBitmap(topImg, 0, 0, null);
		// The offset sets where the bottom image goes. createBarcodeWithText passes y equal to the
		// barcode height so the two images touch without overlap.
		cvs.drawBitmap(bottomImg, offset.x, offset.y, null);
		cvs.save(Canvas.ALL_SAVE_FLAG);
		cvs.restore();
		return bitmap;
	}

	/**
	 * 生成bitmap，内存不足时返回null
	 */
	public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
		// The OutOfMemoryError is swallowed after asking for garbage collection and finalization.
		// There is no retry, so the caller gets null.
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			// 内存不足时触发垃圾回收
			System.gc();
			System.runFinalization();
		}
		return bitmap;

	}

	/**
	 * 将Drawable转换为Bitmap
	 * <p>
	 * 不透明的Drawable使用RGB_565，其余使用ARGB_8888
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// 取 drawable 的长宽
		int w = drawable.getIntrinsicWidth();
		// The bitmap takes the drawable's intrinsic size. Opaque drawables get RGB_565, which uses
		// half the memory of ARGB_8888.
		int h = drawable.getIntrinsicHeight();

		// 取 drawable 的颜色格式
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		// 建立对应 bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// 建立对应 bitmap 的画布
		Canvas canvas = new Canvas(bitmap);
		// Without setBounds the drawable would not know the area to fill, so it is set to cover
		// the whole bitmap.
		drawable.setBounds(0, 0, w, h);
		// 把 drawable 内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 每4个字符之后插入两个空格作为间距
	 * 
	 * @param orgString
	 *            String 条码原始数据内容
	 * @return String 格式化的条码字符串
	 */
	public static String formatWithSpaces(String orgString) {
		// For "1234567890", four asterisks are appended to make 14 chars. The loop cuts at i = 4,
		// 8 and 12, giving "1234  5678  90**  ", and removing '*' and trimming gives "1234  5678
		// 90". The padding lets the last short group be included. Any '*' already in the input is
		// removed too.
		if (!ObjectUtils.isEmpty(orgString)) {
			orgString = orgString + "****";
			StringBuffer sb = new StringBuffer();
			for (int i = -1 + 5; i < orgString.length(); i += 4) {
				sb.append(orgString.subSequence(i - 4, i)).append("  ");
			}
			orgString = sb.toString().replace("*", "").trim();
		}

		return orgString;
	}

}
