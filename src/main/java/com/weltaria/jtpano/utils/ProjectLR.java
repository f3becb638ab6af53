/*
 * Turns a fisheye photo on disk into a wide panorama bitmap. ExpandSingleFisheye decodes a central
 * strip about 1700 pixels wide, pads it into a 1700 square and rotates it unless EXIF marks it as
 * turned. It then calls project, which maps the fisheye circle onto a square through spherical
 * angles and passes the square to toConformBitmap, which lays its halves and their mirror images
 * side by side. project, tofullBitmap and toConformBitmap each recycle the bitmap they receive, so
 * callers must not reuse it.
 */
package com.weltaria.jtpano.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

public class ProjectLR {
	
	/**
	 * Only the top-left quadrant is computed; each result is written to four pixels mirrored
	 * across both destination axes. The mirrored reads use srcW - srcX and srcH - srcY, which
	 * reflect about the circle centre only when centerX and centerY are the source's middle.
	 */
	public Bitmap project(Bitmap biSrc, int centerX, int centerY, int r, Bitmap biDst) {
		int srcW = biSrc.getWidth();
		int srcH = biSrc.getHeight();
		int w2 = biDst.getWidth();
		int h2 = biDst.getHeight();
		int w=w2/2;
		int h=h2/2;
		double x0 = w2/2.0;
		double radPerPixel = Math.PI/w2;//边长方形一边的弧度
		double PI_2 = Math.PI/2;
		if (h2 != w2) {
			throw new IllegalArgumentException("Width must be equal to height!");
		}
		
		for (int dstY = 0; dstY <= h; dstY++) {// 设置一个象限内的像素
			double phi = dstY * radPerPixel;// dst点与中心点连线所对应的纬度
			double tphi = Math.tan(phi);
			double sphi = Math.sin(phi);
			for (int dstX = 0; dstX < w; dstX++) {
				// theta runs from -PI/2 at dstX = 0 toward 0 at the middle column, while phi runs
				// from 0 up to PI/2 at dstY = h.
				double theta = (dstX - x0) * radPerPixel;// dst点与中心点连线所对应的经度
				
				double theta1 = Math.atan2(Math.sin(theta)*tphi, -1) - PI_2;
				double phi1 = Math.acos(Math.cos(theta)*sphi);
				
				// phi1 of PI/2 lands on the circle of radius r: at dstX = 0, theta = -PI/2 gives
				// cos(theta) = 0, so phi1 = PI/2, srcR = r, and the left edge samples the rim.
				double srcR = r * phi1 / PI_2;// src点到中心点的距离

				double srcX = centerX + Math.cos(theta1) * srcR;
				double srcY = centerY - Math.sin(theta1) * srcR;

				biDst.setPixel(dstX, dstY, getPixel(biSrc, (int)(srcX), (int)(srcY)));
				biDst.setPixel(w2-dstX-1, dstY, getPixel(biSrc, (int)(srcW-srcX), (int)(srcY)));
				biDst.setPixel(dstX, h2-dstY-1, getPixel(biSrc, (int)(srcX), (int)(srcH-srcY)));
				biDst.setPixel(w2-dstX-1, h2-dstY-1, getPixel(biSrc, (int)(srcW-srcX), (int)(srcH-srcY)));
			}
		}
		
		biSrc.recycle();
		System.gc();
		return toConformBitmap(biDst);
	}
	public int getPixel(Bitmap src, int x, int y) {
		int pi = 0;
		try {
		pi = src.getPixel(x, y);
		}catch (Exception e) {
			// out-of-range pixels stay black
		}
		return pi;
	}
	
	public Bitmap project(Bitmap biSrc, int centerX, int centerY, int r, int biDstH) {
		Bitmap biDst = Bitmap.createBitmap(biDstH, biDstH, Bitmap.Config.RGB_565);
		return project(biSrc, centerX, centerY, r, biDst);
	}

	public Bitmap ExpandSingleFisheye(String directory) {
		Bitmap biSrc = tofullBitmap(getRelaseBitmap(directory));// 处理
		Bitmap biDst = null;
		if (biSrc != null) {
			try {
				ExifInterface exifIFD = new ExifInterface(directory);
				int orientation = exifIFD.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				// These four orientations leave the image as it is; any other value, including -1
				// when the tag is absent, rotates it by -90 degrees.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90
						|| orientation == ExifInterface.ORIENTATION_TRANSVERSE
						|| orientation == ExifInterface.ORIENTATION_ROTATE_270
						|| orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
				}else {
					// 图像旋正
					Matrix matrix = new Matrix(); 
					matrix.postRotate(-90);
					biSrc =Bitmap.createBitmap(
							biSrc, 0, 0, biSrc.getWidth(), biSrc.getHeight(), matrix, true); 
				}
				System.gc();
				
				// Centre of the padded 1700 square with radius 850, half its side, and a 1024
				// square destination, so the panorama returned is 2048 by 1024.
				biDst = project(biSrc, biSrc.getWidth()/2, biSrc.getHeight()/2,
							850, 1024);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// After running out of memory, biDst stays null and null is returned.
				System.gc();
			}
		}else {
			System.err.println("biSrc is null!");
		}
		return biDst;
	}

	/**
	 * Decodes a horizontally centred strip at full height, e.g. width 3000 gives left 650 and
	 * right 2350, 1700 wide; an odd w - 1700 makes the strip 1701 wide. Returns null if no decoder
	 * can be opened.
	 */
	@SuppressLint("NewApi")
	private Bitmap getRelaseBitmap(String url) {
		BitmapRegionDecoder bmDecoder = null;
		try {
			bmDecoder = BitmapRegionDecoder.newInstance(url, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bmDecoder == null) {
			return null;
		}
		int w = bmDecoder.getWidth();
		int h = bmDecoder.getHeight();
		Rect mRect = new Rect();
		mRect.left = (w - 1700) / 2;
		mRect.top = 0;
		mRect.right = w - (w - 1700) / 2;
		mRect.bottom = h;
		Bitmap region = bmDecoder.decodeRegion(mRect, null);
		bmDecoder.recycle();
		return region;
	}

	public Bitmap tofullBitmap(Bitmap background) {
		int width = 0, height = 0;
		Bitmap newbmp;
		if (background == null) {
			newbmp = null;
		}else {
			width = background.getWidth();
			height = background.getHeight();
			// Centres the strip vertically: height 1500 gives a = 100, while a taller source gets
			// a negative offset and is clipped at top and bottom.
			int a = (1700 - height) / 2;
			newbmp = Bitmap.createBitmap(1700, 1700, Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(newbmp);
			cv.drawBitmap(background, 0, a, null);
			background.recycle();
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		
		return newbmp;
	}

	/**
	 * Splits the square into a left half bt1 and a right half bt2, then fills a canvas twice as
	 * wide, left to right, with bt2, mirrored bt2, mirrored bt1 and bt1; for a 1024 square each
	 * quarter is 512 wide. The scale(-1, 1) about the centre flips every later draw, so bt1 drawn
	 * at w and bt2 at width end up in the inner quarters.
	 */
	public Bitmap toConformBitmap(Bitmap background) {
		int width = 0, height = 0;
		Bitmap newbmp;
		if (background == null) {
			newbmp = null;
		}else {
			width = background.getWidth();
			height = background.getHeight();
			int w = width / 2;
			Bitmap bt1 = Bitmap.createBitmap(background, 0, 0, w, height);
			Bitmap bt2 = Bitmap.createBitmap(background, w, 0, w, height);
			background.recycle();
			System.gc();
			newbmp = Bitmap.createBitmap(width * 2, height, Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(newbmp);
			cv.drawBitmap(bt2, 0, 0, null);
			cv.drawBitmap(bt1, w * 3, 0, null);
			cv.scale(-1, 1, newbmp.getWidth()/2, newbmp.getHeight()/2);
			cv.drawBitmap(bt1, w,0, null);
			cv.drawBitmap(bt2, width, 0, null);
			bt1.recycle();
			bt2.recycle();
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		
		return newbmp;
	}
	
}
