/*
 * Runs the viewer. start spawns a thread that loads the url parameter through loadURL, which reads
 * the bytes (unpacking gzip), parses them with a fresh SceneParser, swaps in the new root and
 * binds the first Background, NavigationInfo and Viewpoint. paint and pick both rebuild the face
 * list by walking the tree from root; paint projects the faces and sorts them far to near, and
 * pick casts a ray from the bound Viewpoint. Mouse events go to the AWT observers first, then
 * hover and press picks go up from the hit geometry to the TouchSensors in the groups above it.
 */
package prirafen;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import x3d.Browser;
import x3d.EventObserver;
import x3d.Node;
import x3d.PickInfo;
import x3d.X3DException;

/**
 * The applet: loads a world in the VRML97 text syntax (parameter url), draws it from the bound
 * Viewpoint, hands the mouse to the TouchSensors and answers the x3d.Browser calls.
 * Parameters: url, showProgress (true), maxLoaderThreads (1), debug (false).
 */
public class prirafen3d extends Applet implements Browser, Runnable {
  boolean sceneStarted = false;
  boolean showProgress = true;
  /**
   * paint fills this fraction of the progress bar, so it runs from 0 to 1; at 0.5 on a
   * 400-pixel-wide applet, 100 of the bar's 200 pixels are filled.
   */
  float progress = 0.0F;
  int maxLoaderThreads = 1;
  boolean debug = false;
  /**
   * Inline and ImageTexture nodes resolve their urls against this base; loadURL sets it.
   */
  String baseUrl;

  SceneParser scene = new SceneParser(this);
  /**
   * The starting world is the parse of empty text, so root is an empty group before any load.
   */
  InterpolatorNode root = (InterpolatorNode)scene.parse("");
  // the bound Background (1), NavigationInfo (6) and Viewpoint (12), by node type
  AbstractNode bound[] = new AbstractNode[FieldNodeTable.nodeNames.length];
  /**
   * view() uses this node when no Viewpoint is bound, so its defaults apply: position z 10 and
   * fieldOfView 0.785398.
   */
  private LeafNode defaultView = new LeafNode("", 12, this);
  private URL documentBase;
  private Thread worldThread;
  /**
   * loading makes paint show the progress bar, and updating holds back repaint between beginUpdate
   * and endUpdate.
   */
  private boolean loading, updating;
  private Vector browserObservers = new Vector(), awtObservers = new Vector();
  private Vector scriptProperties = new Vector();
  /**
   * over holds the last hover hit so the node can be told when the pointer leaves it; pressed is
   * kept from press to release so the release reaches the same node.
   */
  private PickInfo over, pressed;

  public prirafen3d() {
    // Enabling these events lets processEvent receive mouse and key events without any listener
    // being added.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                 | AWTEvent.KEY_EVENT_MASK);
  }

  public void init() {
    documentBase = getDocumentBase();
    String p = getParameter("showProgress");
    if (p != null) showProgress = Boolean.valueOf(p).booleanValue();
    p = getParameter("maxLoaderThreads");
    if (p != null) maxLoaderThreads = Integer.parseInt(p);
    p = getParameter("debug");
    if (p != null) debug = Boolean.valueOf(p).booleanValue();
  }

  public void start() {
    // A second call to start does not start another loading thread.
    if (worldThread == null) {
      worldThread = new Thread(this);
      worldThread.start();
    }
  }

  public void run() {
    String url = getParameter("url");
    try {
      // loadURL has already told the observers of a failure, so here it only reaches the status
      // line.
      loadURL(url);
    } catch (X3DException e) {
      showStatus("cannot load " + url);
    }
  }

  // the bytes at url, against the document base where there is one; gzip data unpacked
  byte[] loadBytes(String url) {
    try {
      InputStream in = new BufferedInputStream(new URL(documentBase, url).openStream());
      // mark(2) lets the two magic bytes be read and then put back, so the stream is read whole
      // whether or not it is gzip; the second byte is read only when the first is 0x1f.
      in.mark(2);
      boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
      in.reset();
      if (gzip) in = LoaderThread.decompressStream(in);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte buffer[] = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
      in.close();
      return out.toByteArray();
    } catch (IOException e) {
      if (debug) System.out.println(e);
      // Callers get null on failure; readScene turns that into an IOException.
      return null;
    }
  }

  // reads, parses and initializes the world at url with parser, whose url and baseUrl it sets
  InterpolatorNode readScene(SceneParser parser, String url) throws IOException {
    byte data[] = loadBytes(url);
    if (data == null) throw new IOException(url);
    // Both urls become absolute, so relative urls inside the world resolve against its file, not
    // against the page.
    parser.url = parser.baseUrl = new URL(documentBase, url).toString();
    return initialize(parser, new String(data));
  }

  private InterpolatorNode initialize(SceneParser parser, String text) {
    InterpolatorNode parsed = (InterpolatorNode)parser.parse(text);
    try {
      // join waits for the LoaderThread to end and returns at once for a thread never started; an
      // interrupt ends the wait, and the parsed root is still returned.
      new LoaderThread(parser).join();
    } catch (InterruptedException e) {
    }
    return parsed;
  }

  /**
   * Observers are called in the order they were added, on the calling thread.
   */
  private static void tell(Vector observers, int type, Object source, Object userData) {
    for (int i = 0; i < observers.size(); i++)
      ((EventObserver)observers.elementAt(i)).onEvent(type, source, userData);
  }

  public void loadURL(String url) throws X3DException {
    // SHUTDOWN goes out only if a world had fully started, so the first load sends none.
    if (sceneStarted) tell(browserObservers, EventObserver.SHUTDOWN, this, null);
    sceneStarted = false;
    // loading is set before the read so paint shows the progress bar for the whole load.
    loading = true;
    SceneParser s = new SceneParser(this);
    InterpolatorNode world = null;
    try {
      world = readScene(s, url);
    } catch (IOException e) {
    }
    // scene, root and baseUrl are replaced even when the read failed, so a failed load leaves an
    // empty world in place of the old one.
    scene = s;
    root = world != null ? world : (InterpolatorNode)s.parse("");
    baseUrl = s.baseUrl;
    loading = false;
    bindFirst();
    repaint();
    // Observers hear URL_ERROR before the exception is thrown, and sceneStarted stays false, so
    // the next load sends no SHUTDOWN.
    if (world == null) {
      tell(browserObservers, EventObserver.URL_ERROR, url, null);
      throw new X3DException();
    }
    sceneStarted = true;
    tell(browserObservers, EventObserver.INITIALIZED, this, null);
  }

  public Node[] createX3DFromString(String s) throws X3DException {
    SceneParser parser = new SceneParser(this);
    // The text is parsed against the current world's base url, so relative urls in it resolve like
    // the world's own.
    parser.url = parser.baseUrl = baseUrl;
    return initialize(parser, s).fields.nodeValues;
  }

  public void createX3DFromURL(final String url, final EventObserver observer,
                               final Object userData) {
    // The load runs on its own thread and the result comes back only through observer, so the call
    // returns at once.
    new Thread() {
      public void run() {
        try {
          Node nodes[] = readScene(new SceneParser(prirafen3d.this), url).fields.nodeValues;
          observer.onEvent(EventObserver.INITIALIZED, nodes, userData);
        } catch (IOException e) {
          observer.onEvent(EventObserver.URL_ERROR, url, userData);
        }
      }
    }.start();
  }

  public void replaceWorld(Node nodes[]) throws IllegalArgumentException, X3DException {
    // Every node is checked before anything changes, so a node from another applet or of another
    // class leaves the world as it was.
    for (int i = 0; i < nodes.length; i++)
      if (!(nodes[i] instanceof AbstractNode) || ((AbstractNode)nodes[i]).world != this)
        throw new IllegalArgumentException();
    tell(browserObservers, EventObserver.SHUTDOWN, this, null);
    root.fields.nodeValues = new Node[0];
    root.fields.setValueNodeArray(0, nodes.length, nodes);
    bindFirst();
    sceneStarted = true;
    tell(browserObservers, EventObserver.INITIALIZED, this, null);
  }

  public Node[] getWorld() {
    return root.fields.getValueNodeArray(0, root.fields.getLength());
  }

  public String getWorldURL() {
    return scene.url;
  }

  // binds the first Background, NavigationInfo and Viewpoint of the world, in file order
  private void bindFirst() {
    // Clearing the array directly, without bind, sends no isBound or property events for the old
    // bindings.
    for (int i = 0; i < bound.length; i++) bound[i] = null;
    bindFirst(root);
  }

  private void bindFirst(AbstractNode node) {
    // The walk is depth-first in child order, so the first node of each kind in file order wins;
    // it goes down only through Group, Inline and Transform children.
    if (node instanceof InterpolatorNode) {
      Node children[] = ((InterpolatorNode)node).fields.nodeValues;
      for (int i = 0; i < children.length; i++) bindFirst((AbstractNode)children[i]);
    } else if ((node.nodeType == 1 || node.nodeType == 6 || node.nodeType == 12)
               && bound[node.nodeType] == null) {
      bind(node, true);
    }
  }

  // set_bind: binds node (the bound one of its kind loses isBound), or unbinds the bound one
  void bind(AbstractNode node, boolean on) {
    AbstractNode old = bound[node.nodeType];
    // The call returns when binding the node already bound or when unbinding any node that is not
    // the bound one: bind(n, false) while another node is bound gives false == false.
    if (on == (old == node)) return;
    bound[node.nodeType] = on ? node : null;
    // The old node hears isBound false before the new one hears true.
    if (old != null) old.field(5).setValueBool(false);
    if (on) node.field(5).setValueBool(true);
    propertyChanged(node.nodeType == 12 ? PROPERTY_BOUNDVIEWPOINT
                    : node.nodeType == 6 ? PROPERTY_BOUNDNAVIGATIONINFO
                    : PROPERTY_BOUNDBACKGROUND);
    // Binding a NavigationInfo changes which headlight flag headlight() reads, so a headlight
    // notice follows.
    if (node.nodeType == 6) propertyChanged(PROPERTY_HEADLIGHT);
  }

  void propertyChanged(String property) {
    // Only properties registered through addBrowserScriptObserver reach the page, through
    // deliverMessage and the status line.
    if (scriptProperties.contains(property)) deliverMessage(property);
  }

  private AbstractNode view() {
    return bound[12] != null ? bound[12] : defaultView;
  }

  private boolean headlight() {
    // With no NavigationInfo bound, the headlight is on.
    return bound[6] == null || bound[6].field(10).boolValue;
  }

  public Node getNode(String name) throws X3DException {
    // Names are looked up in the parser of the world that loadURL last set.
    Object node = scene.nodeDefs.get(name);
    if (node == null) throw new X3DException();
    return (Node)node;
  }

  // the field, or null where node or field is missing (getField may throw more than X3DException
  // for a short name)
  private static ObservableField fieldOf(Node node, String name) {
    try {
      return (ObservableField)node.getField(name);
    } catch (Exception e) {
      return null;
    }
  }

  private ObservableField namedField(String nodename, String fieldname) {
    Object node = scene.nodeDefs.get(nodename);
    return node == null ? null : fieldOf((Node)node, fieldname);
  }

  public String getNodeField(String nodename, String fieldname) {
    ObservableField field = namedField(nodename, fieldname);
    return field == null ? null : field.toString();
  }

  public boolean setNodeField(String nodename, String fieldname, String value) {
    ObservableField field = namedField(nodename, fieldname);
    if (field == null) return false;
    try {
      // The value text is parsed into the field in place; fieldChanged is then called so the node
      // reacts and repaints and the change goes on along its routes.
      scene.parseFields(field, value);
    } catch (IOException e) {
      return false;
    }
    field.node.fieldChanged(field);
    return true;
  }

  // the eventOut and eventIn fields of a route
  private static ObservableField[] routeEnds(Node fromNode, String eventOutField,
                                             Node toNode, String eventInField) {
    ObservableField ends[] = {fieldOf(fromNode, eventOutField), fieldOf(toNode, eventInField)};
    // Both ends must exist and have the same field type, or IllegalArgumentException is thrown.
    if (ends[0] == null || ends[1] == null || ends[0].type != ends[1].type)
      throw new IllegalArgumentException();
    return ends;
  }

  public void addRoute(Node fromNode, String eventOutField, Node toNode, String eventInField) {
    ObservableField ends[] = routeEnds(fromNode, eventOutField, toNode, eventInField);
    ObservableField from = ends[0];
    // A route that is already there is not added twice.
    for (int i = 0; i < from.linkedCount; i++)
      if (from.linkedFields[i] == ends[1]) return;
    // When linkedFields is full it grows by five slots and keeps the first linkedCount links; a
    // full array of 5 becomes 10.
    if (from.linkedCount == from.linkedFields.length) {
      ObservableField larger[] = new ObservableField[from.linkedCount + 5];
      System.arraycopy(from.linkedFields, 0, larger, 0, from.linkedCount);
      from.linkedFields = larger;
    }
    from.linkedFields[from.linkedCount++] = ends[1];
  }

  public void deleteRoute(Node fromNode, String eventOutField, Node toNode, String eventInField) {
    ObservableField ends[] = routeEnds(fromNode, eventOutField, toNode, eventInField);
    ObservableField from = ends[0];
    // The search runs from the end and removes only the last matching link, moving the later ones
    // down one place; a route that is not there is ignored.
    for (int i = from.linkedCount; --i >= 0; ) {
      if (from.linkedFields[i] == ends[1]) {
        System.arraycopy(from.linkedFields, i + 1, from.linkedFields, i, from.linkedCount - i - 1);
        from.linkedCount--;
        return;
      }
    }
  }

  public float[] getCamera() {
    // Only the position is returned, as a copy, so changing the array does not move the Viewpoint.
    return view().field(23).floatValues.clone();
  }

  public Object getProperty(String propertyName) {
    if (propertyName.equals(PROPERTY_NAME)) return "prirafen3d";
    if (propertyName.equals(PROPERTY_VERSION)) return "1.0";
    if (propertyName.equals(PROPERTY_PROFILE)) return "Interchange";
    if (propertyName.equals(PROPERTY_HEADLIGHT)) return Boolean.valueOf(headlight());
    if (propertyName.equals(PROPERTY_BOUNDVIEWPOINT)) return bound[12];
    if (propertyName.equals(PROPERTY_BOUNDNAVIGATIONINFO)) return bound[6];
    if (propertyName.equals(PROPERTY_BOUNDBACKGROUND)) return bound[1];
    // Any other property name gives null.
    return null;
  }

  public void addAWTObserver(EventObserver o) {
    // Each observer is added once, however often it is passed in.
    if (!awtObservers.contains(o)) awtObservers.addElement(o);
  }

  public void removeAWTObserver(EventObserver o) {
    awtObservers.removeElement(o);
  }

  public void addBrowserObserver(EventObserver o) {
    if (!browserObservers.contains(o)) browserObservers.addElement(o);
  }

  public void removeBrowserObserver(EventObserver o) {
    browserObservers.removeElement(o);
  }

  public void addBrowserScriptObserver(String propertyName) {
    if (!scriptProperties.contains(propertyName)) scriptProperties.addElement(propertyName);
  }

  public void removeBrowserScriptObserver(String property) {
    scriptProperties.removeElement(property);
  }

  public void addFieldScriptObserver(String nodename, String property, String scriptName) {
    ObservableField field = namedField(nodename, property);
    if (field != null) field.addRoute(scriptName);
  }

  public void removeFieldScriptObserver(String nodename, String property, String scriptName) {
    ObservableField field = namedField(nodename, property);
    if (field != null) field.removeRoute(scriptName);
  }

  // hands a script message to the page
  public void deliverMessage(String message) {
    showStatus(message);
  }

  public void beginUpdate() {
    // Between this call and endUpdate, repaint does nothing; one endUpdate ends any number of
    // beginUpdate calls.
    updating = true;
  }

  public void endUpdate() {
    updating = false;
    repaint();
  }

  public void repaint() {
    if (!updating) super.repaint();
  }

  // the bound Viewpoint's camera-to-world matrix
  private float[] camera() {
    float c[] = new float[12];
    AbstractNode v = view();
    // With scale 1, columns 0, 1 and 2 are the camera's right, up and back axes, and column 3 is
    // its position.
    InterpolatorNode.compose(c, v.field(23).floatValues, v.field(24).floatValues,
                             new float[] {1, 1, 1});
    return c;
  }

  // the faces of the world in world coordinates
  private Vector faces() {
    Vector faces = new Vector();
    collect(root, root.keys, faces);  // the root is a Group: its keys are the identity
    return faces;
  }

  private void collect(AbstractNode node, float m[], Vector faces) {
    // A group's world matrix is its parent's matrix times its own keys, kept in inTangents for its
    // children: a Transform with translation (0,0,-5) under the root gives its children -5 in the
    // z translation slot. Faces come only from a Shape whose geometry is a Geometry.
    if (node instanceof InterpolatorNode) {
      InterpolatorNode group = (InterpolatorNode)node;
      InterpolatorNode.multiply(m, group.keys, group.inTangents);
      Node children[] = group.fields.nodeValues;
      for (int i = 0; i < children.length; i++)
        collect((AbstractNode)children[i], group.inTangents, faces);
    } else if (node.nodeType == 8 && node.field(13).nodeValue instanceof Geometry) {
      ((Geometry)node.field(13).nodeValue).makeElements(m, (AbstractNode)node.field(12).nodeValue,
                                                         faces);
    }
  }

  private static Color color(float c[], float f) {
    float rgb[] = new float[3];
    // Each channel is scaled by f and clamped to 0..1, so 0.8 at f 1.5 gives 1.0.
    for (int i = 0; i < 3; i++) rgb[i] = Math.min(1, Math.max(0, c[i] * f));
    return new Color(rgb[0], rgb[1], rgb[2]);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    // On a 400 by 300 applet, the bar is 200 by 10 pixels and starts at x 100, y 145.
    if (loading && showProgress) {
      g.setColor(Color.white);
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(Color.blue);
      g.drawRect(d.width / 4, d.height / 2 - 5, d.width / 2, 10);
      g.fillRect(d.width / 4, d.height / 2 - 5, (int)(progress * d.width / 2), 10);
      return;
    }
    float sky[] = bound[1] == null ? new float[0] : bound[1].field(3).floatValues;
    // With no bound Background, or fewer than three skyColor values, the background is black; only
    // the first sky colour is used.
    g.setColor(sky.length < 3 ? Color.black : color(sky, 1));
    g.fillRect(0, 0, d.width, d.height);
    float c[] = camera(), v[] = new float[12], p[] = new float[3];
    // world to camera: the camera's rotation turned back, and its position taken off
    for (int i = 0; i < 3; i++) {
      // The rotation is inverted by transposing it, and the translation becomes minus the
      // transposed rotation times the position: a camera at (0,0,10) with no turn puts the world
      // origin at (0,0,-10), ten units ahead along -z.
      for (int j = 0; j < 3; j++) v[i * 4 + j] = c[j * 4 + i];
      v[i * 4 + 3] = -(c[i] * c[3] + c[4 + i] * c[7] + c[8 + i] * c[11]);
    }
    // scale is in pixels per unit at distance 1: on a 400 by 300 applet with fieldOfView 0.785398
    // it is 150 / tan(0.3927), about 362.
    float scale = Math.min(d.width, d.height) / 2
      / (float)Math.tan(view().field(25).floatValue / 2);
    Vector faces = faces(), shown = new Vector();
    for (int i = 0; i < faces.size(); i++) {
      ParsedElement e = (ParsedElement)faces.elementAt(i);
      int n = e.points.length / 3;
      boolean front = true;
      e.xs = new int[n];
      e.ys = new int[n];
      e.depth = 0;
      for (int k = 0; k < n; k++) {
        InterpolatorNode.transform(v, e.points, k * 3, p, 0);
        // A face is kept only if every corner lies in front of the camera (negative z); a face
        // partly behind it is dropped whole, not clipped.
        front &= p[2] < 0;
        // Perspective divides by -z, and screen y grows downward, hence the minus in ys.
        e.xs[k] = Math.round(d.width / 2.0F + scale * p[0] / -p[2]);
        e.ys[k] = Math.round(d.height / 2.0F - scale * p[1] / -p[2]);
        // depth is the mean distance of the corners along the view axis: corners at z -4, -5 and
        // -6 give 5.
        e.depth -= p[2] / n;
      }
      if (front) shown.addElement(e);
    }
    ParsedElement order[] = new ParsedElement[shown.size()];
    shown.copyInto(order);
    // compareTo puts the larger depth first, so faces are painted far to near and nearer ones
    // cover them.
    Arrays.sort(order);
    boolean headlight = headlight();
    Graphics2D g2 = (Graphics2D)g;
    for (int i = 0; i < order.length; i++) {
      ParsedElement e = order[i];
      Polygon face = new Polygon(e.xs, e.ys, e.xs.length);
      // A textured face gets its image stretched over the polygon's bounding box and no shading.
      if (e.image != null) {
        g2.setPaint(new TexturePaint(e.image, face.getBounds2D()));
      } else {
        float shade = 1;
        if (headlight) {
          // the cosine between the face's normal and the line of sight to its first corner
          float sight[] = {e.points[0] - c[3], e.points[1] - c[7], e.points[2] - c[11]};
          // shade is the absolute cosine, so a face seen head-on gets 1, one seen edge-on goes
          // dark, and either side of a face is lit alike.
          shade = Math.abs(ParsedElement.dot(e.normal, sight))
            / (float)Math.sqrt(ParsedElement.dot(sight, sight));
        }
        g2.setColor(color(e.color, shade));
      }
      g2.fill(face);
    }
  }

  public PickInfo pick(int x, int y, int alternative) {
    Dimension d = getSize();
    // The centre maps to (0,0), the edge of the shorter side to plus or minus 1, and y points up:
    // on 400 by 300, the point (350,150) gives (1,0).
    float half = Math.min(d.width, d.height) / 2.0F;
    return pick(alternative, new float[] {(x - d.width / 2.0F) / half, (d.height / 2.0F - y) / half},
                new float[] {(float)Math.toDegrees(view().field(25).floatValue)});
  }

  public PickInfo pick(int alternative, float vector3x2views[], float fovInDegrees[]) {
    if (alternative < 0) throw new IllegalArgumentException();
    float c[] = camera(), o[] = {c[3], c[7], c[11]}, dir[] = new float[3];
    float tan = (float)Math.tan(Math.toRadians(fovInDegrees[0]) / 2);
    // The ray is the right and up axes scaled by the view coordinates and tan(fov/2), minus the
    // back axis; this is the inverse of paint's projection, so a point picked on screen lies on
    // the ray drawn there. The direction is not normalized.
    for (int i = 0; i < 3; i++)
      dir[i] = (c[i * 4] * vector3x2views[0] + c[i * 4 + 1] * vector3x2views[1]) * tan - c[i * 4 + 2];
    Vector faces = faces(), hits = new Vector();
    for (int i = 0; i < faces.size(); i++) {
      ParsedElement e = (ParsedElement)faces.elementAt(i);
      // hit gives -1 for a miss, and those faces are left out.
      float t = e.hit(o, dir);
      e.depth = -t;  // sorted like the drawing's depth, the nearest hit comes first
      if (t > 0) hits.addElement(e);
    }
    // alternative counts hits from the nearest, so 0 is the nearest hit, and past the last hit the
    // result is null.
    if (alternative >= hits.size()) return null;
    ParsedElement order[] = new ParsedElement[hits.size()];
    hits.copyInto(order);
    Arrays.sort(order);
    ParsedElement e = order[alternative];
    // The hit point is rebuilt from t along the same unnormalized ray.
    float t = -e.depth;
    return new PickInfo(e.geometry, new float[] {o[0] + t * dir[0], o[1] + t * dir[1],
                                                 o[2] + t * dir[2]}, e.normal);
  }

  // the mouse: moving sends the hit to the geometry under it, pressing and releasing activate it
  protected void processEvent(AWTEvent event) {
    // Observers see every event, key events included, before the mouse is handled.
    tell(awtObservers, EventObserver.AWT_EVENT, event, null);
    if (event instanceof MouseEvent) {
      MouseEvent m = (MouseEvent)event;
      switch (m.getID()) {
        case MouseEvent.MOUSE_MOVED:
          PickInfo hit = pick(m.getX(), m.getY(), 0);
          // When the pointer leaves a node or moves onto another one, the old node gets its last
          // hit with pickable false, so isOver goes false there.
          if (over != null && (hit == null || hit.getNode() != over.getNode()))
            ((AbstractNode)over.getNode()).setValues(over.getNormal(), over.getPoint(), false);
          if (hit != null)
            ((AbstractNode)hit.getNode()).setValues(hit.getNormal(), hit.getPoint(), true);
          over = hit;
          break;
        case MouseEvent.MOUSE_PRESSED:
          // The pressed node is remembered so the release deactivates it even after the pointer
          // has moved off it.
          pressed = pick(m.getX(), m.getY(), 0);
          if (pressed != null) ((AbstractNode)pressed.getNode()).setActive(true);
          break;
        case MouseEvent.MOUSE_RELEASED:
          if (pressed != null) ((AbstractNode)pressed.getNode()).setActive(false);
          pressed = null;
          break;
      }
    }
    // Calling the superclass keeps normal AWT listener delivery for every event.
    super.processEvent(event);
  }
}
