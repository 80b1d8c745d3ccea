/*
 * Casts rays into a small world to check which face is hit at a given depth and what point and
 * normal are reported. It also checks how mouse events and hits drive TouchSensor fields. Picks go
 * through Browser.pick, while mouse tests go through dispatchEvent and record the order in which
 * sensor fields change.
 */
package prirafen;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

import x3d.EventObserver;
import x3d.PickInfo;

public class PickTest extends WorldTest {

  // 0 TouchSensor, 4 the near face (z 2) in a Transform, 7 Group, 11 the far face (z 0)
  private static final String WORLD = "Group { children [ TouchSensor { }\n"
    + "Transform { translation 0 0 2 children [ " + face("1 0 0", "-1 -1 0, 1 -1 0, 1 1 0, -1 1 0")
    + "] } ] }\n" + face("0 1 0", "-2 -2 0, 2 -2 0, 2 2 0, -2 2 0");

  @Test public void picksFacesNearestFirst() throws Exception {
    // load returns the browser, so the size is set before any pixel pick.
    load(WORLD).setSize(100, 100);
    // The third argument counts hits from the nearest: 0 gives the red face moved to z 2, 1 the
    // green face at z 0, 2 nothing, and a negative index is refused.
    PickInfo near = browser.pick(50, 50, 0);
    assertSame(node("4"), near.getNode());
    assertArrayEquals(new float[] {0, 0, 2}, near.getPoint(), 1e-5F);
    assertArrayEquals(new float[] {0, 0, 1}, near.getNormal(), 1e-5F);
    assertSame(node("11"), browser.pick(50, 50, 1).getNode());
    assertNull(browser.pick(50, 50, 2));
    // Pixel 1, 1 misses both faces.
    assertNull(browser.pick(1, 1, 0));
    // The pick overload taking float arrays reaches the same near face for these arguments.
    assertSame(node("4"), browser.pick(0, new float[] {0, 0}, new float[] {45}).getNode());
    try {
      browser.pick(50, 50, -1);
      fail();
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Moving over the face sets isOver and the hit point, pressing makes isActive true, releasing
   * clears it and sets touchTime, and moving off clears isOver. The expected list shows
   * hitPoint_changed reported before isOver on both moves.
   */
  @Test public void mouseDrivesTheTouchSensor() throws Exception {
    load(WORLD).setSize(100, 100);
    final Vector order = new Vector();
    EventObserver observer = new EventObserver() {
      public void onEvent(int type, Object source, Object userData) {
        order.addElement(userData);
      }
    };
    String names[] = {"isOver", "isActive", "hitPoint_changed", "touchTime"};
    for (int i = 0; i < names.length; i++) node("0").getField(names[i]).addObserver(observer, names[i]);
    int ids[] = {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED};
    for (int i = 0; i < ids.length; i++) {
      browser.dispatchEvent(new MouseEvent(browser, ids[i], 0, 0, 50, 50, 1, false));
      if (i == 0) {
        assertTrue(node("0").getField("isOver").getValueBool());
        // The hit point's z is 2, the near face's depth after its Transform.
        assertEquals(2, node("0").getField("hitPoint_changed").getValueFloatArray(0, 3)[2], 1e-5);
      }
      assertEquals(i == 1, node("0").getField("isActive").getValueBool());
    }
    assertTrue(node("0").getField("touchTime").getValueDouble() > 0);
    browser.dispatchEvent(new MouseEvent(browser, MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 1, false));
    assertFalse(node("0").getField("isOver").getValueBool());
    assertEquals("[hitPoint_changed, isOver, isActive, isActive, touchTime, hitPoint_changed,"
                 + " isOver]", order.toString());
  }

  // the hit climbs to enabled sensors in the groups above the geometry, through a Transform
  @Test public void hitClimbsToEnabledSensorsAbove() throws Exception {
    // Activating node 5, part of the face, reaches the enabled sensor 0 in the same Transform. It
    // does not reach the disabled sensor 1 or sensor 8 in the separate Group.
    load("Transform { children [ TouchSensor { } TouchSensor { enabled FALSE }\n"
         + face("1 0 0", "0 0 0, 1 0 0, 1 1 0, 0 1 0") + "] }\nGroup { children [ TouchSensor { } ] }");
    ((AbstractNode)node("5")).setActive(true);
    assertTrue(node("0").getField("isActive").getValueBool());
    assertFalse(node("1").getField("isActive").getValueBool());
    assertFalse(node("8").getField("isActive").getValueBool());
  }
}
