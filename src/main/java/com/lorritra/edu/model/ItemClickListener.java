package com.lorritra.edu.model;

/**
 * Generic callback. objects may be empty when no extras are passed.
 */
public interface ItemClickListener<T> {

  void onItemClicked(T item_id, int actionCode, Object... objects);
}
