/* Stand-in for the MSA OAID SDK's native library (libmsaoaidsec, not served): loads, holds nothing. */
int msaoaidsec_loaded(void) { return 1; }
