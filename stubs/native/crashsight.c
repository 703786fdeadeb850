/* Stand-in for CrashSight's native library (not served): an empty library that lets System.loadLibrary("CrashSight") succeed. */
int crashsight_stub_loaded(void) { return 1; }
