/*
 * Runs on a background thread started by StackTraceReporter.register: it first uploads and deletes
 * saved traces, then makes CrashHandler the default handler, wrapping whatever handler was there.
 */
package com.ixrazo.common;

import java.lang.Thread.UncaughtExceptionHandler;

final class HandlerInstallerThread extends Thread {

	@Override
	public final void run() {
		
		StackTraceReporter.sendStackTraces();

		final UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

		// The instanceof check stops repeated registrations from wrapping a CrashHandler inside
		// another one.
		if (!(currentHandler instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
					currentHandler));
		}
	
	}
}
