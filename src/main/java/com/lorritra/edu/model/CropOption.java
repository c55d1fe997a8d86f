/*
 * Groups a title, an icon and a launch Intent in public fields, with no logic.
 */
package com.lorritra.edu.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

  public CharSequence title;
  public Drawable icon;
  public Intent appIntent;

}
