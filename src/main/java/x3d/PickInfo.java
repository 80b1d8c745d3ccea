package x3d;

/**
 * PickInfo describes what a ray cast by Browser.pick hit: the node, and the point and the
 * normal of the hit face in world coordinates.
 */
public class PickInfo {

        private Node node;
        private float point[];
        private float normal[];

        public PickInfo(Node node, float point[], float normal[]) {
                this.node = node;
                this.point = point;
                this.normal = normal;
        }

        public Node getNode() {
                return node;
        }

        public float[] getPoint() {
                return point;
        }

        public float[] getNormal() {
                return normal;
        }

} // PickInfo
