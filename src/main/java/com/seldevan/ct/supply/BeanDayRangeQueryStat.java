/*
 * Holds a day-range statistics query key made of a begin day, an end day and a status byte, all
 * set only in the constructor. Two keys are equal only when all three match.
 */
package com.seldevan.ct.supply;

public final class BeanDayRangeQueryStat {
	
	private int begin, end;
	private byte stat;
	
	
	public BeanDayRangeQueryStat( int begin, int end, byte stat ) {
		super();
		this.begin = begin;
		this.end = end;
		this.stat = stat;
	}
	
	
	
	@Override
	public int hashCode() {
		// Only begin feeds the hash, which stays consistent with equals because equal keys share
		// begin. Ranges with the same start share a bucket, though: (10,20,1) and (10,25,1) hash
		// alike but are not equal.
		return begin;
	}
	
	
	@Override
	public boolean equals( Object obj ) {
		boolean b = false;
		if ( obj instanceof BeanDayRangeQueryStat ) {
			final BeanDayRangeQueryStat tar = ( BeanDayRangeQueryStat )obj;
			if ( begin == tar.begin &&
					end == tar.end &&
					stat == tar.stat ) {
				b = true;
			}
		}
		return b;
	}
	
}
