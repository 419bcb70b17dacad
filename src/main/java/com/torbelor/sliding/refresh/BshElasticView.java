package com.torbelor.sliding.refresh;

/**
 * Holds the edge contract of the elastic container; BshSOGridView is its only user.
 */
public class BshElasticView {

	/**
	 * A scrollable child that tells whether it sits at its top or bottom edge.
	 */
	public interface IScrollOverable {
		public boolean isScrollOnTop();

		public boolean isScrollOnBtm();
	}
}
