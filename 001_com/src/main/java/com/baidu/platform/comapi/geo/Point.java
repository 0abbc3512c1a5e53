/*
 * Mutable integer x/y coordinate with copy construction, null-tolerant setters and equality and
 * hashing by value.
 */
package com.baidu.platform.comapi.geo;

import java.io.Serializable;

/**
 * Point类抽象了一个坐标
 * 
 */
public class Point implements Serializable {

	private static final long serialVersionUID = -5301955526770473401L;
	/** x坐标 */
	public int x;
	/** y坐标 */
	public int y;

	public Point() {

	}

	/**
	 * 构造方法
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 构造方法
	 * 
	 * @param pt
	 *            坐标对象
	 */
	public Point(Point pt) {
		// A null pt leaves the point at (0,0).
		if (null != pt) {
			x = pt.x;
			y = pt.y;
		}

	}

	/**
	 * 重新设置坐标
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 重新设置坐标
	 * 
	 * @param pt
	 *            坐标对象
	 */
	public void set(Point pt) {
		// A null pt leaves the coordinates unchanged.
		if (null != pt) {
			this.x = pt.x;
			this.y = pt.y;
		}
	}

	@Override
	public String toString() {
		return "Point [x=" + x + ", y=" + y + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// E.g. (2,3) gives 31*(31*1+2)+3 = 1026; changing x or y after insertion into a hashed
		// collection changes this value.
		result = prime * result + x;
		result = prime * result + y;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		// Exact class match, so a subclass instance never equals a plain Point.
		if (getClass() != obj.getClass()){
			return false;
		}
		Point other = (Point) obj;
		if (x != other.x){
			return false;
		}
		if (y != other.y){
			return false;
		}
		return true;
	}
}
