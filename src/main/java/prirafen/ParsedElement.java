package prirafen;

import java.awt.image.BufferedImage;

/**
 * One face of a Geometry in world coordinates, with what drawing it takes: its colour or
 * texture, and where the last drawing put it on the screen.
 */
class ParsedElement implements Comparable {
  Geometry geometry;
  float points[];       // x, y, z of each corner
  float normal[] = new float[3];
  float color[];
  BufferedImage image;
  int xs[], ys[];       // on the screen
  float depth;          // distance from the camera; faces are drawn far to near

  ParsedElement(Geometry geometry, float points[], float color[], BufferedImage image) {
    this.geometry = geometry;
    this.points = points;
    this.color = color;
    this.image = image;
    float a[] = new float[3], b[] = new float[3];
    for (int i = 0; i < 3; i++) {
      a[i] = points[3 + i] - points[i];
      b[i] = points[6 + i] - points[i];
    }
    normal[0] = a[1] * b[2] - a[2] * b[1];
    normal[1] = a[2] * b[0] - a[0] * b[2];
    normal[2] = a[0] * b[1] - a[1] * b[0];
    float len = (float)Math.sqrt(dot(normal, normal));
    for (int i = 0; len > 0 && i < 3; i++) normal[i] /= len;
  }

  static float dot(float a[], float b[]) {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  public int compareTo(Object o) {
    return Float.compare(((ParsedElement)o).depth, depth);
  }

  // how far along the ray o + t d it meets this face, or -1 where it misses
  float hit(float o[], float d[]) {
    float nd = dot(normal, d);
    if (nd == 0) return -1;
    float t = (normal[0] * (points[0] - o[0]) + normal[1] * (points[1] - o[1])
               + normal[2] * (points[2] - o[2])) / nd;
    if (t <= 0) return -1;
    // even-odd test in the plane of the two axes the normal leans least on
    float an = Math.abs(normal[0]), bn = Math.abs(normal[1]), cn = Math.abs(normal[2]);
    int drop = an >= bn && an >= cn ? 0 : bn >= cn ? 1 : 2;
    int u = (drop + 1) % 3, v = (drop + 2) % 3;
    float hu = o[u] + t * d[u], hv = o[v] + t * d[v];
    boolean inside = false;
    for (int i = 0, j = points.length / 3 - 1; i < points.length / 3; j = i++) {
      float ui = points[i * 3 + u], vi = points[i * 3 + v];
      float uj = points[j * 3 + u], vj = points[j * 3 + v];
      if ((vi > hv) != (vj > hv) && hu < (uj - ui) * (hv - vi) / (vj - vi) + ui) inside = !inside;
    }
    return inside ? t : -1;
  }
}
