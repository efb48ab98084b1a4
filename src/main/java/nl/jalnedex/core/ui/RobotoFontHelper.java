/*
 * Applies a lazily created, cached light or bold sans-serif typeface to a TextView and returns the
 * same view. Each typeface is created on first use and kept in a static field shared by all
 * callers. Below Ice Cream Sandwich no typeface is created, so the view keeps its own font.
 */
package nl.jalnedex.core.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

public class RobotoFontHelper {

  public static Typeface RobotoLight;
  public static Typeface RobotoBold;

  public static TextView tryUseLightFont(TextView view) {
    // Jelly Bean and later get "sans-serif-light", while Ice Cream Sandwich gets plain
    // "sans-serif". Older versions leave the field null, so every call checks again.
    if (RobotoLight == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      RobotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    } else if (RobotoLight == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      RobotoLight = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    if (RobotoLight != null) {
      view.setTypeface(RobotoLight);
    }

    return view;
  }

  public static TextView tryUseBoldFont(TextView view) {
    // From Ice Cream Sandwich on, the bold typeface is created with the same family and style
    // whichever branch runs.
    if (RobotoBold == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      RobotoBold = Typeface.create("sans-serif", Typeface.BOLD);
    } else if (RobotoBold == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      RobotoBold = Typeface.create("sans-serif", Typeface.BOLD);
    }

    if (RobotoBold != null) {
      view.setTypeface(RobotoBold);
    }

    return view;
  }
}
