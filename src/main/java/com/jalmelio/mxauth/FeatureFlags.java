/*
 * Debug switch that evaluates to true because it parses the literal string "true".
 */
package com.jalmelio.mxauth;

public final class FeatureFlags {

    public static final boolean debugEnabled = Boolean.parseBoolean("true");

}
