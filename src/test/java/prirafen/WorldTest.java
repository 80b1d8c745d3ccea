/*
 * Base for the prirafen tests: each test instance gets a fresh temporary folder and a TestBrowser,
 * writes world files into that folder and loads them by file URL. TestBrowser records script
 * messages and counts repaints instead of drawing. Events records observer callbacks as strings
 * that tests can compare.
 */
package prirafen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import x3d.EventObserver;
import x3d.Node;

/** Worlds written to a folder of their own, and a browser that keeps its messages and repaints. */
public abstract class WorldTest {
  /**
   * JUnit creates the folder before each test and deletes it afterwards, so files written by one
   * test don't carry over.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  static class TestBrowser extends prirafen3d {
    Vector messages = new Vector();
    int repaints;

    public void deliverMessage(String message) {
      messages.addElement(message);
    }

    /**
     * Counts repaint requests without painting, which updatesRepaintOnceAtTheEnd relies on.
     */
    public void repaint(long time, int x, int y, int width, int height) {
      repaints++;
    }
  }

  /** Keeps each event as "type source userData". */
  class Events extends Vector implements EventObserver {
    /**
     * Synchronized with notifyAll, so a test waiting on this Events wakes when a callback from
     * another thread adds an entry.
     */
    public synchronized void onEvent(int type, Object source, Object userData) {
      // The browser as source prints as browser and a Node array as its length, so expected
      // strings stay short.
      addElement(type + " " + (source == browser ? "browser" : source instanceof Node[]
                               ? ((Node[])source).length + " nodes" : source) + " " + userData);
      notifyAll();
    }
  }

  TestBrowser browser = new TestBrowser();

  String write(String name, byte data[]) throws IOException {
    File file = new File(folder.getRoot(), name);
    FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
    // Returns a file URL, so relative URLs inside a world resolve against the same folder.
    return file.toURI().toString();
  }

  String write(String name, String text) throws IOException {
    return write(name, text.getBytes());
  }

  /**
   * Builds one coloured quad from four points and a single face through indices 0 to 3, ended by
   * -1.
   */
  static String face(String color, String points) {
    return "Shape { appearance Appearance { material Material { diffuseColor " + color
      + " } } geometry IndexedFaceSet { coord Coordinate { point [ " + points
      + " ] } coordIndex [ 0 1 2 3 -1 ] } }\n";
  }

  /**
   * Each load rewrites world.wrl, replacing the earlier world in the folder.
   */
  TestBrowser load(String text) throws Exception {
    browser.loadURL(write("world.wrl", text));
    return browser;
  }

  /**
   * Keys are strings as in getNode, and the cast lets tests reach package fields.
   */
  AbstractNode node(String key) throws Exception {
    return (AbstractNode)browser.getNode(key);
  }
}
