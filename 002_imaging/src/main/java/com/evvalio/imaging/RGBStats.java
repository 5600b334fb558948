/*
 * Holds a pixel count and red, green and blue totals as longs, which toString prints as one
 * labelled line.
 */
package com.evvalio.imaging;

/** Counts of rgb values in this image. */
public class RGBStats {
	long count =0;
	long red=0;
	long green=0;
	long blue=0;

	@Override
	public String toString() {
		StringBuffer buff=new StringBuffer();
		buff.append("Count=");
		buff.append(count);
		buff.append(" Red=");
		buff.append(red);
		buff.append(" Green=");
		buff.append(green);
		buff.append(" Blue=");
		buff.append(blue);
		return buff.toString();
	}
}
