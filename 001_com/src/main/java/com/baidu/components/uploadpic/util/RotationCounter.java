/*
 * Yields rotation angles that step by 90 degrees on each call, 90, 180, 270, 0, 90 and so on,
 * until reset starts again at 90.
 */
package com.baidu.components.uploadpic.util;

/**
 * 旋转角度计数器
 *
 */
public class RotationCounter {
	private int angle = 1;
	
	/**
	 * 获取下一旋转角度
	 * @return 旋转角度
	 */
	public int nextRotation() {
		int s = 0;
		s = (s + angle * 90) % 360;
		angle ++;
		return s;
	}
	
	/**
	 * 重置
	 */
	public void reset() {
		angle = 1;
	}
}
