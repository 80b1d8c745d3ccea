package x3d;

/**
 * Node is one node of the scene graph: its fields by name, its name and its type name.
 */
public interface Node {

        public Field getField(String name) throws X3DException;

        public String getName() throws X3DException;

        public String getType() throws X3DException;

} // Node
