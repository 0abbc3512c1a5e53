/*
 * Plain holder for four pixel offsets, left, top, right and bottom, used as padding or margins by
 * the banner views.
 */
package com.baidu.baidumaps.promote.banner;

public class Margins {
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;
	
	public Margins(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
