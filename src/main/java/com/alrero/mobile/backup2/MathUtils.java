/*
 * Rounds a number by scaling it with a factor, applying Math.round, then dividing back by that
 * factor.
 */
package com.alrero.mobile.backup2;

public class MathUtils {
	private static long startTime = System.currentTimeMillis();
	
	public static final double round(double number, int precision){
		double pow = com.codename1.r.g.a(10.0, precision);
		
		return Math.round(number * pow) / pow;
	}
}
