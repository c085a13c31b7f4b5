/*
 * Accepts only names ending in ".stacktrace", the suffix CrashHandler gives saved traces.
 */
package com.ixrazo.common;

import java.io.File;
import java.io.FilenameFilter;

final class TraceFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".stacktrace");
	}
}
