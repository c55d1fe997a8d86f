package com.lorritra.edu.model;

/**
 * Generic callback. extras may be empty when none are passed.
 */
public interface ItemClickListener<T> {

  void onItemClicked(T item, int position, Object... extras);
}
