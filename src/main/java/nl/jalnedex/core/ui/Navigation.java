/*
 * Menu entries, each with an int code, plus a reverse lookup from code to entry through a static
 * map filled once when the enum class loads.
 */
package nl.jalnedex.core.ui;

import java.util.HashMap;
import java.util.Map;

public class Navigation {
  public enum MenuItems {
    EventInformation(2),
    EventAbout(-2),
    EventCourseMap(3),
    EventLatestUpdates(4),
    LiveTracking(6),
    MyProfile(8),
    TrainingPlans(10),
    GoRunning(11),
    FacebookUpdates(12),
    TwitterUpdates(13),
    EventPhotos(14),
    EventVideos(15),
    Browser(16);

    private final int value;
    private static Map<Integer, MenuItems> map = new HashMap<Integer, MenuItems>();

    MenuItems(int type) {
      value = type;
    }

    static {
      // The map is filled here and not in the constructor, because the constants are built before
      // the static map field is initialised. Duplicate codes would make the later entry replace
      // the earlier one.
      for (MenuItems menuItem : MenuItems.values()) {
        map.put(menuItem.value, menuItem);
      }
    }

    /**
     * Returns null for a code no entry has, such as 1 or 5.
     */
    public static MenuItems valueOf(int menuItemValue) {
      return map.get(menuItemValue);
    }
  }
}
