/*
 * Builds the drawable faces of an IndexedFaceSet: makeElements takes its colour from the
 * Appearance's Material (white when there is none) and its picture from the ImageTexture, runs
 * each face's corners from the Coordinate node through the matrix m, keeps the new faces in
 * elements and appends them to the shared faces vector that the applet draws or picks.
 */
package prirafen;

import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * IndexedFaceSet: its faces, in world coordinates as last drawn or picked, are its elements.
 */
class Geometry extends GroupNode {
  ParsedElement elements[] = new ParsedElement[0];

  Geometry(String nodeName, int nodeType, prirafen3d world) {
    super(nodeName, nodeType, world);
  }

  // makes the faces (coordIndex runs ended by -1) through the matrix m, adds them to faces
  void makeElements(float m[], AbstractNode appearance, Vector faces) {
    AbstractNode material = null, texture = null;
    if (appearance != null) {
      material = (AbstractNode)appearance.field(1).nodeValue;
      texture = (AbstractNode)appearance.field(2).nodeValue;
    }
    float color[] = material == null ? new float[] {1, 1, 1} : material.field(9).floatValues;
    BufferedImage image = texture == null ? null : ((LeafNode)texture).image;
    AbstractNode coord = (AbstractNode)field(7).nodeValue;
    float points[] = coord == null ? new float[0] : coord.field(6).floatValues;
    int index[] = field(8).intValues;
    Vector made = new Vector();
    // Looping to index.length closes a last run that has no trailing -1, and runs of fewer than
    // three corners are dropped: for example, {0,1,2,-1,3,4,-1,5,6,7} gives faces {0,1,2} and
    // {5,6,7}.
    for (int start = 0, i = 0; i <= index.length; i++) {
      if (i == index.length || index[i] < 0) {
        if (i - start >= 3) {
          float p[] = new float[(i - start) * 3];
          for (int k = start; k < i; k++)
            InterpolatorNode.transform(m, points, index[k] * 3, p, (k - start) * 3);
          made.addElement(new ParsedElement(this, p, color, image));
        }
        start = i + 1;
      }
    }
    elements = new ParsedElement[made.size()];
    made.copyInto(elements);
    for (int i = 0; i < elements.length; i++) faces.addElement(elements[i]);
  }
}
