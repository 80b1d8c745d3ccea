/*
 * Exercises the browser's scripting interface on small worlds that WorldTest writes to a temporary
 * folder: loading and replacing worlds, creating nodes from strings and URLs, reading and setting
 * fields by node key, routes, script and AWT observers, and batched repaints. Each test works on
 * the fresh TestBrowser its WorldTest instance builds. Most tests record notifications through an
 * Events vector, so the assertions compare the exact strings and order it collected.
 */
package prirafen;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import org.junit.Test;

import x3d.Browser;
import x3d.Field;
import x3d.Node;
import x3d.X3DException;

public class BrowserTest extends WorldTest {

  /**
   * Loads the same world twice and a missing one while observed, then once more after the observer
   * is removed. The expected list holds a 1 and a 2 event for each observed good load, a 3 with
   * the URL as source for the failure, and nothing for the last load.
   */
  @Test public void loadURLTellsBrowserObservers() throws Exception {
    Events events = new Events();
    browser.addBrowserObserver(events);
    String url = write("world.wrl", "Transform { }");
    browser.loadURL(url);
    browser.loadURL(url);
    try {
      browser.loadURL("file:/nowhere/missing.wrl");
      fail();
    } catch (X3DException e) {
    }
    // A failed load leaves no nodes at all, not the Transform loaded before it.
    assertEquals(0, browser.getWorld().length);
    browser.removeBrowserObserver(events);
    browser.loadURL(url);
    assertEquals("[1 browser null, 2 browser null, 1 browser null, 2 browser null,"
                 + " 3 file:/nowhere/missing.wrl null]", events.toString());
  }

  /**
   * createX3DFromString builds nodes without touching the world, which still holds the one loaded
   * Transform. replaceWorld then swaps them in, binds the new Viewpoint so the camera takes its
   * position, and notifies observers.
   */
  @Test public void createsNodesAndReplacesTheWorld() throws Exception {
    load("Transform { }");
    Node nodes[] = browser.createX3DFromString("Transform { } Viewpoint { position 1 1 1 }");
    assertEquals(2, nodes.length);
    assertEquals(1, browser.getWorld().length);
    Events events = new Events();
    browser.addBrowserObserver(events);
    browser.replaceWorld(nodes);
    assertSame(nodes[1], browser.getWorld()[1]);
    assertArrayEquals(new float[] {1, 1, 1}, browser.getCamera(), 0);
    assertEquals("[2 browser null, 1 browser null]", events.toString());
    try {
      // Nodes made by another browser instance are refused with IllegalArgumentException.
      browser.replaceWorld(new TestBrowser().createX3DFromString("Group { }"));
      fail();
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * createX3DFromURL answers later through the observer, passing back the user data it was given.
   * The test holds the Events monitor and waits, and onEvent's notifyAll wakes it. contains is
   * used so both answers pass whatever order they arrive in.
   */
  @Test public void createX3DFromURLAnswersLater() throws Exception {
    Events events = new Events();
    synchronized (events) {
      browser.createX3DFromURL(write("part.wrl", "Group { } Group { }"), events, "part");
      browser.createX3DFromURL("file:/nowhere/missing.wrl", events, "missing");
      while (events.size() < 2) events.wait();
    }
    assertTrue(events.contains("1 2 nodes part"));
    assertTrue(events.contains("3 file:/nowhere/missing.wrl missing"));
  }

  /**
   * Nodes are looked up by key string, and with one node only key 0 exists. getNodeField returns
   * null rather than throwing for a missing node or field, and setNodeField answers false for a
   * missing field.
   */
  @Test public void getsAndSetsFieldsByName() throws Exception {
    load("Transform { translation 1 2 3 }");
    assertEquals("Transform", browser.getNode("0").getType());
    try {
      browser.getNode("1");
      fail();
    } catch (X3DException e) {
    }
    assertEquals(" 1.0 2.0 3.0", browser.getNodeField("0", "translation"));
    assertNull(browser.getNodeField("0", "nosuchfield"));
    assertNull(browser.getNodeField("1", "translation"));
    Events events = new Events();
    Field translation = node("0").getField("translation");
    translation.addObserver(events, "data");
    assertTrue(browser.setNodeField("0", "translation", "4 5 6"));
    assertEquals(4, ((InterpolatorNode)node("0")).keys[3], 0);
    translation.removeObserver(events, "data");
    assertTrue(browser.setNodeField("0", "translation", "7 8 9"));
    // Only the change made while the observer was attached is recorded; the double space comes
    // from the field's text, which starts with a space as in " 4.0 5.0 6.0".
    assertEquals("[4  4.0 5.0 6.0 data]", events.toString());
    assertFalse(browser.setNodeField("0", "nosuchfield", "1"));
  }

  /**
   * Routes forward each change of the source field, so node 0's translation reaches both node 1
   * and the Viewpoint at key 2, whose position becomes the camera. After deleteRoute, node 1 keeps
   * 7 8 9 while node 0 moves on to 1 1 1.
   */
  @Test public void routesCopyValuesNodeToNode() throws Exception {
    load("Transform { } Transform { } Viewpoint { } Coordinate { } Coordinate { }");
    Node a = node("0"), b = node("1");
    browser.addRoute(a, "translation", b, "translation");
    browser.addRoute(a, "translation", node("2"), "position");
    a.getField("translation").setValueFloatArray(0, 3, new float[] {7, 8, 9});
    assertEquals(7, ((InterpolatorNode)b).keys[3], 0);
    assertArrayEquals(new float[] {7, 8, 9}, browser.getCamera(), 0);
    browser.deleteRoute(a, "translation", b, "translation");
    a.getField("translation").setValueFloatArray(0, 3, new float[] {1, 1, 1});
    assertEquals(" 7.0 8.0 9.0", b.getField("translation").toString());
    browser.addRoute(node("3"), "point", node("4"), "point");
    // With a length of -1 the three given values still arrive at the routed Coordinate, whose
    // point length becomes 3.
    node("3").getField("point").setValueFloatArray(0, -1, new float[] {1, 2, 3});
    assertEquals(3, node("4").getField("point").getLength());
    // Routes from translation to rotation, or from a missing field, are refused with
    // IllegalArgumentException.
    try {
      browser.addRoute(a, "translation", b, "rotation");
      fail();
    } catch (IllegalArgumentException e) {
    }
    try {
      browser.addRoute(a, "nosuchfield", b, "translation");
      fail();
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Script observers turn changes into messages that TestBrowser collects. The field observer's
   * message joins the script name, the same 4 the field observer got above, and the field name.
   * Binding a Viewpoint yields BoundViewpoint only while the browser observer is registered.
   */
  @Test public void scriptObserversGetMessages() throws Exception {
    load("Transform { } Viewpoint { } Viewpoint { }");
    browser.addFieldScriptObserver("0", "translation", "script");
    node("0").getField("translation").setValueFloatArray(0, 3, new float[] {1, 2, 3});
    browser.removeFieldScriptObserver("0", "translation", "script");
    node("0").getField("translation").setValueFloatArray(0, 3, new float[] {1, 2, 3});
    browser.addBrowserScriptObserver(Browser.PROPERTY_BOUNDVIEWPOINT);
    node("2").getField("set_bind").setValueBool(true);
    browser.removeBrowserScriptObserver(Browser.PROPERTY_BOUNDVIEWPOINT);
    node("1").getField("set_bind").setValueBool(true);
    assertEquals("[script4translation, BoundViewpoint]", browser.messages.toString());
  }

  /**
   * Only the first press, sent while the observer is registered, reaches it, as type 5 with the
   * MouseEvent's own text as source.
   */
  @Test public void awtObserversGetTheAppletsEvents() throws Exception {
    Events events = new Events();
    browser.addAWTObserver(events);
    browser.dispatchEvent(new MouseEvent(browser, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    browser.removeAWTObserver(events);
    browser.dispatchEvent(new MouseEvent(browser, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    assertEquals(1, events.size());
    assertTrue(((String)events.elementAt(0)).startsWith("5 java.awt.event.MouseEvent[MOUSE_PRESSED"));
  }

  /**
   * Between beginUpdate and endUpdate two field changes cause no repaint, and endUpdate then
   * repaints exactly once.
   */
  @Test public void updatesRepaintOnceAtTheEnd() throws Exception {
    load("Transform { }");
    int repaints = browser.repaints;
    browser.beginUpdate();
    browser.setNodeField("0", "translation", "1 1 1");
    browser.setNodeField("0", "scale", "2 2 2");
    assertEquals(repaints, browser.repaints);
    browser.endUpdate();
    assertEquals(repaints + 1, browser.repaints);
  }
}
