/*
 * Declares an experiment class with no fields or methods.
 */
package com.ss.android.ugc.aweme.luckydog.abmock;

public class PluginClientExperiment {
}
