/*
 * Stand-in for the web page that hosts the applet (not the applet itself): shows
 * prirafen.prirafen3d in a window, as the page's AppletStub and AppletContext. Parameters come
 * from the command line, the document base is the current folder, and showStatus prints to
 * standard output.
 *
 * Run from the project's root: java -cp target/classes stubs/AppletViewer.java <world> [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings({"removal", "unchecked"})
public class AppletViewer implements AppletStub, AppletContext {
  private Hashtable parameters = new Hashtable();
  private Vector applets = new Vector();

  public static void main(String args[]) {
    AppletViewer page = new AppletViewer();
    page.parameters.put("url", args[0]);
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      page.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    Applet applet = new prirafen.prirafen3d();
    page.applets.addElement(applet);
    applet.setStub(page);
    Frame frame = new Frame(args[0]);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    frame.add(applet);
    frame.setSize(480, 360);
    applet.init();
    frame.setVisible(true);
    applet.start();
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    try {
      return new File(".").getAbsoluteFile().toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public URL getCodeBase() {
    return getDocumentBase();
  }

  public String getParameter(String name) {
    return (String)parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
  }

  public AudioClip getAudioClip(URL url) {
    return null;
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration getApplets() {
    return applets.elements();
  }

  public void showDocument(URL url) {
  }

  public void showDocument(URL url, String target) {
  }

  public void showStatus(String status) {
    System.out.println(status);
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return null;
  }
}
