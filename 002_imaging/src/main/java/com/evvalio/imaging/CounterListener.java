package com.evvalio.imaging;

/**
 * Proxy for receiving counter update calls. 
 */
public interface CounterListener {
	/**
	 * Receives the running total of written files, not an increment.
	 */
	public void setCounter(int newCounter);
}
