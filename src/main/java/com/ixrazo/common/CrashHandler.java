/*
 * Saves the stack trace of any uncaught throwable to a ".stacktrace" file under
 * CrashConfig.FILES_PATH, then passes the throwable to the handler it wraps. The file's lines
 * follow a fixed order: model, fingerprint and Android version, then four formatted size figures
 * when CrashConfig.INCLUDE_MEMORY_INFO is set, then the trace. StackTraceReporter reads the lines
 * back by this position.
 */
package com.ixrazo.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Random;

public final class CrashHandler implements UncaughtExceptionHandler {

	/**
	 * Default handler that was replaced; each crash is forwarded to it after the file is written.
	 */
	private UncaughtExceptionHandler previousHandler;

	public CrashHandler(UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.previousHandler = uncaughtExceptionHandler;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		try {
			// The SYS_ figures are bytes of the data partition, found as block size times block
			// count, e.g. 4096-byte blocks times 1,000,000 available blocks gives 4,096,000,000.
			if (CrashConfig.INCLUDE_MEMORY_INFO) {
				File path = Environment.getDataDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				long availableBlocks = stat.getAvailableBlocks();

				CrashConfig.RT_FREE_MEM = Runtime.getRuntime().freeMemory();
				CrashConfig.RT_TOTAL_MEM = Runtime.getRuntime().totalMemory();
				CrashConfig.SYS_FREE_MEM = blockSize * availableBlocks;
				CrashConfig.SYS_TOTAL_MEM = blockSize * totalBlocks;
			}

			DecimalFormat formatter = new DecimalFormat();
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// With comma grouping, 4096000000 is written as "4,096,000,000".
			symbols.setGroupingSeparator(',');
			formatter.setDecimalFormatSymbols(symbols);

			Random generator = new Random();
			// nextInt(99999) gives 0 to 99998, so version "1.2" and 4711 give
			// "1.2-4711.stacktrace"; the reader takes the part before the first "-" as the
			// version.
			int random = generator.nextInt(99999);
			String filename = CrashConfig.APP_VERSION + "-" + Integer.toString(random)
					+ ".stacktrace";

			BufferedWriter bos = new BufferedWriter(new FileWriter(
					CrashConfig.FILES_PATH + "/" + filename));
			bos.write(CrashConfig.PHONE_MODEL + "\n");
			bos.write(CrashConfig.PHONE_FINGERPRINT + "\n");
			bos.write(CrashConfig.ANDROID_VERSION + "\n");
			
			if (CrashConfig.INCLUDE_MEMORY_INFO) {
				bos.write(formatter.format(CrashConfig.RT_FREE_MEM) + "\n");
				bos.write(formatter.format(CrashConfig.RT_TOTAL_MEM) + "\n");
				bos.write(formatter.format(CrashConfig.SYS_FREE_MEM) + "\n");
				bos.write(formatter.format(CrashConfig.SYS_TOTAL_MEM) + "\n");
			}
			
			bos.write(result.toString());
			bos.flush();
			bos.close();
		} catch (Exception ebos) {
			ebos.printStackTrace();
		}
		previousHandler.uncaughtException(t, e);
	}
}
