/*
 * Serves the childless nodes. The constructor sets defaults by node type, and fieldChanged sends
 * set_bind to the applet's binding and headlight changes on the bound NavigationInfo to a property
 * notice. deliverMessage loads an ImageTexture's picture, and setValues and setActive update an
 * enabled TouchSensor when a pick reaches it from its parent group.
 */
package prirafen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import x3d.Browser;

/**
 * The nodes without children: Background, Coordinate, Material, NavigationInfo, ImageTexture,
 * TouchSensor and Viewpoint.
 */
class LeafNode extends AbstractNode {
  BufferedImage image;  // an ImageTexture's picture, once loaded

  LeafNode(String nodeName, int nodeType, prirafen3d world) {
    super(nodeName, nodeType, world);
    switch (nodeType) {
      case 5: field(9).floatValues = new float[] {0.8F, 0.8F, 0.8F}; break;
      case 6: field(10).boolValue = true; break;
      case 9: field(14).boolValue = true; break;
      // The Viewpoint default is position z 10 with a fieldOfView of 0.785398 radians, which is 45
      // degrees.
      case 12:
        field(23).floatValues[2] = 10;
        field(25).floatValue = 0.785398F;
        break;
    }
  }

  protected void fieldChanged(ObservableField field) {
    // The applet's bind also sets isBound on the previously bound node and on the newly bound one.
    if (field.fieldIndex == 4) world.bind(this, field.boolValue);
    else if (field.fieldIndex == 10 && world.bound[6] == this)
      world.propertyChanged(Browser.PROPERTY_HEADLIGHT);
    field.propagate();
    world.repaint();
  }

  // an ImageTexture loads its url against the base url
  protected void deliverMessage(String baseUrl) {
    if (nodeType != 7 || field(11).stringValues.length == 0) return;
    try {
      String url = new URL(new URL(baseUrl), field(11).stringValues[0]).toString();
      image = ImageIO.read(new ByteArrayInputStream(world.loadBytes(url)));
      world.repaint();
    } catch (Exception e) {
      if (world.debug) System.out.println(e);
    }
  }

  // an enabled TouchSensor takes the hit of a geometry below it
  protected void setValues(float[] dir, float[] loc, boolean pickable) {
    // A disabled sensor and every other node type ignore picks.
    if (nodeType != 9 || !field(14).boolValue) return;
    field(18).setValueFloatArray(0, 3, dir);
    field(17).setValueFloatArray(0, 3, loc);
    field(16).setValueBool(pickable);
  }

  protected void setActive(boolean active) {
    if (nodeType != 9 || !field(14).boolValue) return;
    field(15).setValueBool(active);
    // touchTime is set only on release, in seconds since the epoch; a press only sets isActive
    // true.
    if (!active) field(19).setValueDouble(System.currentTimeMillis() / 1000.0);
  }
}
