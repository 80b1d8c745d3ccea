package prirafen;

import java.net.URL;

import x3d.Node;

/**
 * Group, Inline and Transform: the nodes with children. keys is the node's own transform, a 3x4
 * matrix (three rows of x, y, z and translation): the identity, or for a Transform its
 * translation x rotation x scale. inTangents is the world transform that the last drawing or
 * pick gave it; outTangents is not used by them (the parser resets all three on a copy).
 */
class InterpolatorNode extends AbstractNode {
  ObservableField fields;
  float keys[] = new float[12];
  float inTangents[] = new float[12];
  float outTangents[] = new float[12];

  InterpolatorNode(String nodeName, int nodeType, prirafen3d world) {
    super(nodeName, nodeType, world);
    fields = field(0);
    keys[0] = keys[5] = keys[10] = 1;
    if (nodeType == 11) field(22).floatValues = new float[] {1, 1, 1};
  }

  // m = translation t x rotation r (axis and angle) x scale s
  static void compose(float m[], float t[], float r[], float s[]) {
    double len = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
    double a = len == 0 ? 0 : r[3];  // no axis: no turn
    if (len == 0) len = 1;
    float x = (float)(r[0] / len), y = (float)(r[1] / len), z = (float)(r[2] / len);
    float c = (float)Math.cos(a), sn = (float)Math.sin(a), k = 1 - c;
    float rot[] = {k * x * x + c, k * x * y - sn * z, k * x * z + sn * y,
                   k * x * y + sn * z, k * y * y + c, k * y * z - sn * x,
                   k * x * z - sn * y, k * y * z + sn * x, k * z * z + c};
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) m[i * 4 + j] = rot[i * 3 + j] * s[j];
      m[i * 4 + 3] = t[i];
    }
  }

  // out = a x b; out is neither a nor b
  static void multiply(float a[], float b[], float out[]) {
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 4; j++)
        out[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j]
          + a[i * 4 + 2] * b[8 + j] + (j == 3 ? a[i * 4 + 3] : 0);
  }

  // the point at p[i..i+2] through m, into out[o..o+2]
  static void transform(float m[], float p[], int i, float out[], int o) {
    for (int r = 0; r < 3; r++)
      out[o + r] = m[r * 4] * p[i] + m[r * 4 + 1] * p[i + 1] + m[r * 4 + 2] * p[i + 2] + m[r * 4 + 3];
  }

  protected void fieldChanged(ObservableField field) {
    if (field == fields) {
      for (int i = 0; i < fields.nodeValues.length; i++)
        ((AbstractNode)fields.nodeValues[i]).parent = this;
    } else {
      deliverMessage(world.baseUrl);
    }
    field.propagate();
    world.repaint();
  }

  // after parsing, and when a field changes: a Transform sets keys from its fields; an Inline
  // loads its url against the base url and takes the loaded world's nodes as children
  protected void deliverMessage(String baseUrl) {
    if (nodeType == 11)
      compose(keys, field(20).floatValues, field(21).floatValues, field(22).floatValues);
    if (nodeType != 10 || field(11).stringValues.length == 0) return;
    try {
      String url = new URL(new URL(baseUrl), field(11).stringValues[0]).toString();
      fields.nodeValues = world.readScene(new SceneParser(world), url).fields.nodeValues;
      fieldChanged(fields);
    } catch (Exception e) {
      if (world.debug) System.out.println(e);
    }
  }

  protected void setValues(float[] dir, float[] loc, boolean pickable) {
    Node children[] = fields.nodeValues;
    for (int i = 0; i < children.length; i++)
      if (children[i] instanceof LeafNode) ((LeafNode)children[i]).setValues(dir, loc, pickable);
    if (parent != null) parent.setValues(dir, loc, pickable);
  }

  protected void setActive(boolean active) {
    Node children[] = fields.nodeValues;
    for (int i = 0; i < children.length; i++)
      if (children[i] instanceof LeafNode) ((LeafNode)children[i]).setActive(active);
    if (parent != null) parent.setActive(active);
  }
}
