/*
 * Pair of hooks signalling that a network transmission has started or stopped.
 */
package com.lorritra.edu.api;

public interface OnLoaderListener {

    void onStartTransmission();

    void onStopTransmission();
}
