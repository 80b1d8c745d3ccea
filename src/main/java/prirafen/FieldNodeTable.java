package prirafen;

/**
 * The node catalogue: the node types with the class that serves each, the field names, and the
 * fields each node type has (indices into fieldNames; ObservableField.fieldInfo gives their types).
 */
interface FieldNodeTable {

  String nodeNames[] = {"Appearance", "Background", "Group", "Coordinate",
      "IndexedFaceSet", "Material", "NavigationInfo", "ImageTexture", "Shape",
      "TouchSensor", "Inline", "Transform", "Viewpoint"};

  // 0 InterpolatorNode, 1 LeafNode, 2 GroupNode, 3 Geometry
  int nodeTypes[] = {2, 1, 0, 1, 3, 1, 1, 1, 2, 1, 0, 0, 1};

  String fieldNames[] = {"children", "material", "texture", "skyColor",
      "set_bind", "isBound", "point", "coord", "coordIndex", "diffuseColor",
      "headlight", "url", "appearance", "geometry", "enabled", "isActive",
      "isOver", "hitPoint_changed", "hitNormal_changed", "touchTime",
      "translation", "rotation", "scale", "position", "orientation",
      "fieldOfView", "description"};

  int nodeFields[][] = {
      {1, 2},                       // Appearance
      {3, 4, 5},                    // Background
      {0},                          // Group
      {6},                          // Coordinate
      {7, 8},                       // IndexedFaceSet
      {9},                          // Material
      {10, 4, 5},                   // NavigationInfo
      {11},                         // ImageTexture
      {12, 13},                     // Shape
      {14, 15, 16, 17, 18, 19},     // TouchSensor
      {0, 11},                      // Inline
      {0, 20, 21, 22},              // Transform
      {23, 24, 25, 26, 4, 5}};      // Viewpoint
}
