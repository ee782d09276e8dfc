/*
 * Node in a chain linked back through its predecessor. It holds an array of city indices and a
 * count of valid entries, which addValidLength raises by one.
 */
package com.teltario.deskclock.worldclock;

class LinkNode {

	private LinkNode mPre;
	private LinkNode mNext;
	private int mValidLength;
	private int[] mCityIndexs;

	public LinkNode(LinkNode pre) {
		mPre = pre;
		mValidLength = 0;
		mNext = null;
	}

	public int getValidLength() {
		return mValidLength;
	}

	public void addValidLength() {
		mValidLength++;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller are seen by the node.
	 */
	public int[] getCityIndexs() {
		return mCityIndexs;
	}

	public LinkNode getPre() {
		return mPre;
	}

	public void freeNext() {
		mNext = null;
	}

	public void setCityIndexs(int[] cityIndexs) {
		mCityIndexs = cityIndexs;
	}

}
