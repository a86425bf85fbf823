package com.zing.zalo.zalosdk.core.exception;

/** Stand-in for the Zalo SDK (not served): thrown when the SDK is used before it is set up. */
public class InitializedException extends RuntimeException {
}
