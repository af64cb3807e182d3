package com.ixvato.soffice.utils;

/**
 * Work that SOTimerHandler runs on every tick.
 */
public abstract class SOTimerHandlerTask implements Runnable {

	@Override
	public abstract void run();
}
