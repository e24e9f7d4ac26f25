/*
 * Groups a title, an icon and an Intent for one entry, as public fields with no logic.
 */
package com.vellezo.happytao.model.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
