/*
 * Renders small worlds into a 100 by 100 image and checks chosen pixels or transformed points. The
 * tests cover background fill, far-to-near face order, textures, transform order, faces behind the
 * camera, and Viewpoint, NavigationInfo and headlight binding. paint resizes the browser before
 * each draw so pixel coordinates match the image.
 */
package prirafen;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import x3d.Browser;
import x3d.Field;

public class DrawTest extends WorldTest {

  /**
   * Paints the whole world into a fresh RGB image and returns the pixel at x, y as red, green and
   * blue from 0 to 255, taken by shifting and masking the packed int.
   */
  private int[] paint(int x, int y) {
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    browser.setSize(100, 100);
    browser.paint(image.getGraphics());
    int rgb = image.getRGB(x, y);
    return new int[] {rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff};
  }

  @Test public void drawsFacesFarToNearOverTheBackground() throws Exception {
    BufferedImage green = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    green.setRGB(0, 0, 0x00ff00);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(green, "png", png);
    // The one-pixel green PNG sits next to the world, so the relative texture URL in the world
    // finds it.
    write("tex.png", png.toByteArray());
    load("Background { skyColor [ 0 0 1 ] }\n" + face("1 0 0", "-1 -1 2, 1 -1 2, 1 1 2, -1 1 2")
         + face("1 1 1", "-2 -2 0, 2 -2 0, 2 2 0, -2 2 0")
         + "Shape { appearance Appearance { texture ImageTexture { url \"tex.png\" } }\n"
         + "geometry IndexedFaceSet { coord Coordinate { point [ 2 -3 0, 3 -3 0, 3 3 0, 2 3 0 ] }\n"
         + "coordIndex [ 0 1 2 3 -1 ] } }");
    // The centre shows the red face at z 2, drawn after and so over the larger white face at z 0;
    // the corner lies outside both and shows the sky colour.
    int center[] = paint(50, 50);
    assertTrue(center[0] > 240 && center[1] == 0 && center[2] == 0);
    assertArrayEquals(new int[] {0, 0, 255}, paint(2, 2));
    assertTrue(paint(50, 30)[1] > 230);  // the far white face around the near red one
    // Pixel 80, 50 falls on the textured face and takes the texture's pure green.
    assertArrayEquals(new int[] {0, 255, 0}, paint(80, 50));
  }

  /**
   * Nested Transforms carry the square's first point 1 0 0 through scale 2 1 1 to 2 0 0, through
   * the quarter turn about z to about 0 2 0, through the inner translation to 1 2 0 and the outer
   * one to 3 2 0. The test reads that result from node 3 after a paint.
   */
  @Test public void appliesTransformsScaleRotationTranslationInnerFirst() throws Exception {
    load("Transform { translation 2 0 0 children [ Transform { translation 1 0 0\n"
         + "rotation 0 0 1 1.5707964 scale 2 1 1 children [\n"
         + face("1 0 0", "1 0 0, 1 1 0, 0 1 0, 0 0 0") + "] } ] }");
    paint(0, 0);
    float p[] = ((Geometry)node("3")).elements[0].points;
    assertEquals(3, p[0], 1e-5);
    assertEquals(2, p[1], 1e-5);
    assertEquals(0, p[2], 1e-5);
  }

  /**
   * With no Viewpoint the camera sits at 0 0 10, as the unbound case below shows. The red face at
   * z 20 lies behind it and the green face reaches past it, so neither is drawn and the centre
   * stays black.
   */
  @Test public void leavesOutFacesBehindTheCamera() throws Exception {
    load(face("1 0 0", "-1 -1 20, 1 -1 20, 1 1 20, -1 1 20")
         + face("0 1 0", "-1 -1 5, 1 -1 5, 1 1 15, -1 1 15"));
    assertArrayEquals(new int[] {0, 0, 0}, paint(50, 50));
  }

  /**
   * The first Viewpoint binds on load. Binding the second moves the camera, unbinds the first and
   * fires one isBound event on each. Unbinding it leaves no bound Viewpoint and the camera at 0 0
   * 10.
   */
  @Test public void bindsViewpointsAndHeadlight() throws Exception {
    load("NavigationInfo { }\nViewpoint { position 0 0 5 }\nViewpoint { position 1 2 3 }\n"
         + "Transform { rotation 0 1 0 1 children [\n"
         + face("1 0 0", "-1 -1 0, 1 -1 0, 1 1 0, -1 1 0") + "] }");
    assertArrayEquals(new float[] {0, 0, 5}, browser.getCamera(), 0);
    assertSame(node("1"), browser.getProperty(Browser.PROPERTY_BOUNDVIEWPOINT));
    Events events = new Events();
    node("1").getField("isBound").addObserver(events, "first");
    node("2").getField("isBound").addObserver(events, "second");

    node("2").getField("set_bind").setValueBool(true);
    assertArrayEquals(new float[] {1, 2, 3}, browser.getCamera(), 0);
    assertSame(node("2"), browser.getProperty(Browser.PROPERTY_BOUNDVIEWPOINT));
    assertFalse(node("1").getField("isBound").getValueBool());
    assertEquals(2, events.size());
    node("2").getField("set_bind").setValueBool(false);
    assertArrayEquals(new float[] {0, 0, 10}, browser.getCamera(), 0);
    assertNull(browser.getProperty(Browser.PROPERTY_BOUNDVIEWPOINT));

    assertEquals("prirafen3d", browser.getProperty(Browser.PROPERTY_NAME));
    assertSame(node("0"), browser.getProperty(Browser.PROPERTY_BOUNDNAVIGATIONINFO));
    assertEquals(Boolean.TRUE, browser.getProperty(Browser.PROPERTY_HEADLIGHT));
    // Turning the NavigationInfo's headlight off shows in the browser property. The red face,
    // turned one radian about y, then draws at full red where the lit render gave under 200.
    int lit = paint(50, 50)[0];
    Field headlight = node("0").getField("headlight");
    headlight.setValueBool(false);
    assertEquals(Boolean.FALSE, browser.getProperty(Browser.PROPERTY_HEADLIGHT));
    assertTrue(lit < 200 && paint(50, 50)[0] == 255);
  }
}
