/*
 * Base class for scene nodes whose fields are held as ObservableField objects in a name-keyed
 * table. The constructor creates one field for each index listed in nodeFields[nodeType], and each
 * field registers itself through putField. getField then resolves names against that table.
 * Subclasses react to field changes, messages, placement values and activation through the
 * abstract hooks.
 */
package prirafen;

import java.util.Hashtable;

import x3d.Field;
import x3d.Node;
import x3d.X3DException;

abstract class AbstractNode implements Node, FieldNodeTable, Cloneable {
  protected String nodeName = null;
  protected int nodeType;
  protected String typeName = null;
  /**
   * Shared reference to the owning world; fields route their messages through it.
   */
  protected prirafen3d world;
  protected AbstractNode parent;
  protected Hashtable fieldMap = new Hashtable();

  protected AbstractNode(String nodeName, int nodeType,
			 prirafen3d world) {
    this.nodeName = nodeName;
    this.typeName = nodeNames[nodeType];
    this.nodeType = nodeType;
    this.world = world;
    // The new fields are not kept here, because each ObservableField constructor adds itself to
    // fieldMap.
    for (int i = 0; i < nodeFields[nodeType].length; i++)
      new ObservableField(this, nodeFields[nodeType][i]);
  }

  protected ObservableField field(int fieldIndex) {
    // Looks the field up by its table name, so the index must be one this node type actually
    // created, or null comes back and the cast passes null through.
    return (ObservableField)fieldMap.get(fieldNames[fieldIndex]);
  }

  protected AbstractNode copy() {
    // Object.clone is shallow, so the copy shares fieldMap and its fields with the original; on
    // failure a message is printed and null is returned.
    try { return (AbstractNode)clone();}
    catch (Exception e) { System.out.println(transformChars(""));}
    return null;
  }

  public Field getField(String name) throws X3DException {
    Object o = fieldMap.get(name);
    if (o==null) {
      // If the exact name misses, one retry strips either a four-character prefix or an
      // eight-character suffix; an unmatched name ends in X3DException.
      if (name.startsWith(transformChars(""))) o = fieldMap.get(name.substring(4));
      else if (name.endsWith(transformChars(""))) o = fieldMap.get(name.substring(0,name.length()-8));
    }
    if (o==null) throw new X3DException();
    return (Field)o;
  }

  public String getName() throws X3DException   {
    return nodeName;
  }

  public String getType() throws X3DException {
    return typeName;
  }

  protected abstract void fieldChanged(ObservableField field);

  protected abstract void deliverMessage(String message);

  protected void putField(String name,Field field) {fieldMap.put(name,field);}

  protected abstract void setValues(float[] dir,float[] loc,boolean pickable);

  protected abstract void setActive(boolean active);

  private static String transformChars(String enc) {
    char[] _code = enc.toCharArray();
    char[] key = "".toCharArray();

    int textSize = _code.length;
    int keySize = key.length;

    for (int i=0; i<textSize; i++) {
      int keyi = i%keySize;
      int dif = _code[i]-key[keyi];
      if (dif<=0) dif = 0x7f + dif;
      _code[i] = (char)dif;
    }

    return new String(_code);
  }

}
