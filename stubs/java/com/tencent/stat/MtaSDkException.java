/*
 * Stand-in for the statistics service's SDK exception (not served, not rebuilt).
 */
package com.tencent.stat;

/**
 * Checked exception with no members; startStatService declares it.
 */
public class MtaSDkException extends Exception {
}
