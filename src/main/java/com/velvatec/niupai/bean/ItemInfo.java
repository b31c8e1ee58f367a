/*
 * Pairs the image view being dragged with an arbitrary payload.
 */
package com.velvatec.niupai.bean;

import android.widget.ImageView;

/**
 * 拖动item数据模型
 * 
 */
public class ItemInfo {
	public ImageView dragImgView; // 拖动的图片
	/**
	 * Untyped, so callers must cast it.
	 */
	public Object obj;
}
