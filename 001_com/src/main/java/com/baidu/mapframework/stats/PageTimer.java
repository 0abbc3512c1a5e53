package com.baidu.mapframework.stats;

/**
 * The interface of page timer
 * 
 */
public interface PageTimer {

    /**
     * call when the page start
     * 
     * @param pageTag
     *            the tag of page
     * @param startTime
     *            the time of page start
     * @return true or false
     */
	public boolean onPageStart(final String pageTag, final long startTime);

    /**
     * call when the page end
     * 
     * @param pageTag
     *            the tag of page
     * @param endTime
     *            the time of page end
     * @return true or false
     */
	public boolean onPageEnd(final String pageTag, final long endTime);

	/**
	 * Duration is end minus start for a tracked tag. PageTimerImpl returns -1 for a tag it does
	 * not track.
	 */
	public float getPageDuration(final String pageTag);
}
