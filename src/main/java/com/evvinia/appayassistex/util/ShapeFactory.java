/*
 * Builds a background with a corner radius of 4, tinted with the session's quick-pay tint color,
 * or returns null when that color string is empty.
 */
package com.evvinia.appayassistex.util;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.evvinia.appayassistex.PayAssistant;

/* 圆角增强矩形的背景生成 */
public final class ShapeFactory {

  public static ShapeDrawable createRoundedBackground() {
    final String color = PayAssistant.getInstance().session.quickPayFlow.tintColor;
    if (!color.equals("")) {
      ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] { 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f }, null, null));
      // The first four characters of the stored color are dropped, and "#" is prefixed before
      // Color.parseColor reads it.
      shape.getPaint().setColor(Color.parseColor("#" + color.substring(4)));
      return shape;
    }
    return null;
  }

}
