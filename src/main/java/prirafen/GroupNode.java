package prirafen;

/**
 * Appearance and Shape: the nodes that hold other nodes in SFNode fields. A pick hands on to
 * the parent.
 */
class GroupNode extends AbstractNode {

  GroupNode(String nodeName, int nodeType, prirafen3d world) {
    super(nodeName, nodeType, world);
  }

  protected void fieldChanged(ObservableField field) {
    if (field.nodeValue != null) ((AbstractNode)field.nodeValue).parent = this;
    field.propagate();
    world.repaint();
  }

  protected void deliverMessage(String message) {
  }

  protected void setValues(float[] dir, float[] loc, boolean pickable) {
    if (parent != null) parent.setValues(dir, loc, pickable);
  }

  protected void setActive(boolean active) {
    if (parent != null) parent.setActive(active);
  }
}
