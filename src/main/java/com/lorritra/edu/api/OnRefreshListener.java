/*
 * Single hook asking an implementer to reload its data.
 */
package com.lorritra.edu.api;

public interface OnRefreshListener {
    void updateData();
}
