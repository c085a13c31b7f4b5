package com.ixrazo.common;

/**
 * Settings and device facts shared by CrashHandler and StackTraceReporter.
 */
final class CrashConfig {
    /** Receiver of the crash reports, posted as a form. */
    static final String REPORT_URL = "http://reports.example/crash";
    static final String TRACE_VERSION = "1";
    static final boolean INCLUDE_MEMORY_INFO = true;

    static String FILES_PATH = null;
    static String APP_VERSION = "unknown";
    static String APP_PACKAGE = "unknown";
    static String PHONE_MODEL = "unknown";
    static String PHONE_FINGERPRINT = "unknown";
    static String ANDROID_VERSION = "unknown";
    static long RT_FREE_MEM;
    static long RT_TOTAL_MEM;
    static long SYS_FREE_MEM;
    static long SYS_TOTAL_MEM;

    private CrashConfig() {
    }
}
