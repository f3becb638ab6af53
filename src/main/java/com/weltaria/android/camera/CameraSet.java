/*
 * Fills in a legacy android.hardware.Camera Parameters object: a picture size from the supported
 * list, a preview size matched to that picture, rotation, focus, white balance and flash. The
 * constructor only stores its three arguments. getParameter changes that same Parameters object
 * and returns it. It changes the camera itself only through setDisplayOrientation.
 */
package com.weltaria.android.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Display;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class CameraSet {
	private Camera m_camera;
	private Parameters parameters;
	private Display display;
	private List<Size> previewSizes,pictureSizes;
	public CameraSet(Camera m_Camera,Display display,Parameters parameters)
	{
		this.m_camera=m_Camera;
		this.display=display;
		this.parameters=parameters;
		
	}
	public Camera.Parameters getParameter()
	{
		previewSizes=parameters.getSupportedPreviewSizes();
		pictureSizes=parameters.getSupportedPictureSizes();
		Size s=getGoodSize(pictureSizes);
		    int pich=s.height;
		    int picw=s.width;
		    
			parameters.setPictureSize(s.width, s.height);
			// Picture size comes first because the preview search targets its ratio and height:
			// for 1600x1200, 1280x960 (ratio 1.333, height off by 240) beats 1280x720, whose 1.778
			// ratio falls outside the 0.1 tolerance.
			s = getOptimalPreviewSize(previewSizes, picw, pich);
			parameters.setPreviewSize(s.width, s.height);
			
        	 // Only ROTATION_0 and ROTATION_270 change anything; at ROTATION_90 or ROTATION_180
        	 // the display orientation and JPEG rotation keep their earlier values.
        	 if(display.getRotation()==Surface.ROTATION_0) {
				   m_camera.setDisplayOrientation(90);
				  parameters.set("orientation", "portrait");
				  parameters.setRotation(90); // 镜头角度90度，竖直拍照
			}
			if(display.getRotation()==Surface.ROTATION_270) {
				m_camera.setDisplayOrientation(180);
				parameters.setRotation(180);
					} 
			
			 List<String> focusModes=parameters.getSupportedFocusModes();
			 // There is no break, so when both modes are supported the one listed later is what
			 // stays set; with neither, the focus mode is left alone.
			 for(int i=0;i< focusModes.size();i++)
			 {
				 if ("auto".equals(focusModes.get(i))) {
					 parameters.setFocusMode("auto");
				  } else if ("continuous-picture".equals(focusModes.get(i))) {
					  parameters.setFocusMode("continuous-picture");
					
				  }
	   	}
			 parameters.setWhiteBalance("auto");
			 parameters.setFlashMode("off");
				return parameters;
			}
			/**
			 * 选择一个合适的预览大小
			 */
			private Size getOptimalPreviewSize(List<Size> size, int w, int h) {
			final double ASPECT_TOLERANCE = 0.1;
			double targetRatio = (double) w / h;
			if (size == null)
			   return null;
			Size optimalSize = null;
			double minDiff = Double.MAX_VALUE;
			int targetHeight = h;
			for (Size option1 : size) {
			 double ratio = (double) option1.width / option1.height;
			 if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
			  continue;
			 if (Math.abs(option1.height - targetHeight) < minDiff) {
			  optimalSize = option1;
			  minDiff = Math.abs(option1.height - targetHeight);
			 } 
			} 
			// With no size near the ratio, the closest height wins regardless of shape: for a 1200
			// target, 1920x1080 (off by 120) beats 1280x720.
			if (optimalSize == null) {
			 minDiff = Double.MAX_VALUE;
			 for (Size option : size) {
			  if (Math.abs(option.height - targetHeight) < minDiff) {
			   optimalSize = option;
			   minDiff = Math.abs(option.height - targetHeight);
			  } 
			 } 
			} 
			    return optimalSize;
			}
			/**
			 * 选择比较合适的照相比例尺寸
			 */
			private Size getGoodSize(List<Size> size){
			Size s= null;
			   List<Size> good = new ArrayList<Size>();//用来存放比率为4：3的支持的照相尺寸
			   // Needs a non-empty list; the first entry's shape decides whether heights
			   // (landscape) or widths (portrait) are compared.
			   if (size.get(0).width>size.get(0).height)
			   {
			
			   for(int i = 0;i<size.size();i++)
			   {
			       // Keeps sizes whose short side exceeds 1200 and is exactly 0.75 of the long
			       // side, e.g. 4000x3000 and 2048x1536; the one with the smaller height,
			       // 2048x1536, is then returned.
			       double dd = (double)size.get(i).height/(double)size.get(i).width;
			       //将所有比率为4：3的尺存放在good中
			       if (size.get(i).height>1200 && dd==0.75)
			        good.add(size.get(i));
			   }
			   if (good.size()==0)
			   {
			     //说明没得到4:3的比率
			      for(int i = 0;i<size.size();i++){
			          // Without a 4:3 match, s starts at the first entry, which stays unless a
			          // later size has height above 1200 and below it: from 1920x1080 then
			          // 2560x1440, 1920x1080 is kept.
			          if(null == s)
			        s = size.get(i);
			          else if(size.get(i).height >1200 && size.get(i).height<s.height)
			        s = size.get(i);
			      }
			   }else
			   {
			    //取good内最小的尺寸
			    for(int i = 0;i<good.size();i++){
			          if(null == s)
			        s = good.get(i);
			          else if(good.get(i).height<s.height)
			        s = good.get(i);
			      }
			   }
			   }
			   else
			   {
			   // Portrait mirror of the branch above, testing and comparing widths instead of
			   // heights.
			   for(int i = 0;i<size.size();i++)
			   {
			       double dd = (double)size.get(i).width/(double)size.get(i).height;
			       //将所有比率为4：3的尺存放在good中
			       if (size.get(i).width>1200 && dd==0.75)
			        good.add(size.get(i));
			   }
			   if (good.size()==0)
			   {
			     //说明没得到4:3的比率
			      for(int i = 0;i<size.size();i++){
			          if(null == s)
			        s = size.get(i);
			          else if(size.get(i).width >1200 && size.get(i).width<s.width)
			        s = size.get(i);
			      }
			   }else
			   {
			    //取good内最小的尺寸
			    for(int i = 0;i<good.size();i++){
			          if(null == s)
			        s = good.get(i);
			          else if(good.get(i).width<s.width)
			        s = good.get(i);
			      }
			   }
			   }
			    return s;
		}

}
