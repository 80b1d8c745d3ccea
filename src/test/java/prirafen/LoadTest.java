/*
 * Checks that worlds load with their nested nodes, textures and Inlines, whether plain, gzipped,
 * spread over several loader threads or cut off midway. world writes every file the scene refers
 * to, and assertLoaded checks the resulting node keys and Inline children.
 */
package prirafen;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import x3d.Node;

public class LoadTest extends WorldTest {

  // a world with a Transform, a texture, an Inline that loads and one that doesn't
  private String world(int inlines) throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // The image is 2 pixels wide so assertLoaded can tell the texture was actually read.
    ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
    write("tex.png", png.toByteArray());
    write("inline.wrl", face("0 0 1", "0 0 0, 1 0 0, 1 1 0, 0 1 0"));
    String text = "#VRML V2.0 utf8\nTransform { translation 1 0 0 children [\n"
      + face("1 0 0", "0 0 0, 1 0 0, 1 1 0, 0 1 0") + "] }\n"
      + "Shape { appearance Appearance { texture ImageTexture { url \"tex.png\" } } }\n"
      + "Inline { url \"missing.wrl\" }\n";
    // Each extra Inline loads the same one-face file, so each should end with exactly one child.
    for (int i = 0; i < inlines; i++) text += "Inline { url \"inline.wrl\" }\n";
    return text;
  }

  // the nodes keyed in parse order: 0 Material ... 5 Transform, 6 ImageTexture, 9 missing Inline
  private void assertLoaded(int inlines) throws Exception {
    Node world[] = browser.getWorld();
    // Top-level nodes are the Transform, the textured Shape, the missing Inline and then one per
    // loaded Inline from index 3 on.
    assertEquals(3 + inlines, world.length);
    assertEquals("Transform", world[0].getType());
    assertEquals(1, ((InterpolatorNode)node("5")).keys[3], 0);
    assertEquals("1.0 0.0 0.0", node("0").getField("diffuseColor").toString().trim());
    assertEquals(2, ((LeafNode)node("6")).image.getWidth());
    // The missing Inline ends with no children, while the rest of the world still loads.
    assertEquals(0, ((InterpolatorNode)node("9")).fields.nodeValues.length);
    for (int i = 0; i < inlines; i++) {
      InterpolatorNode inline = (InterpolatorNode)world[3 + i];
      assertEquals(1, inline.fields.nodeValues.length);
      // Each loaded child points back to its Inline as parent.
      assertSame(inline, ((AbstractNode)inline.fields.nodeValues[0]).parent);
    }
  }

  @Test public void loadsWorldWithInlineAndTexture() throws Exception {
    String url = write("world.wrl", world(1));
    browser.loadURL(url);
    assertEquals(url, browser.getWorldURL());
    // loadURL has already started the scene when it returns, and getWorldURL gives back the URL as
    // loaded.
    assertTrue(browser.sceneStarted);
    assertLoaded(1);
  }

  @Test public void loadsGzippedWorld() throws Exception {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    GZIPOutputStream gzip = new GZIPOutputStream(data);
    gzip.write(world(1).getBytes());
    gzip.close();
    // The same world, compressed with gzip, must load to the same nodes as the plain file.
    browser.loadURL(write("world.wrl.gz", data.toByteArray()));
    assertLoaded(1);
  }

  @Test public void loadsOnSeveralLoaderThreads() throws Exception {
    // With three loader threads for four Inlines and the texture, all loads are done before load
    // returns and progress ends at exactly 1.
    browser.maxLoaderThreads = 3;
    load(world(4));
    assertLoaded(4);
    assertEquals(1.0F, browser.progress, 0);
  }

  // a world cut off inside a node or inside a list loads what it holds
  @Test(timeout = 20000) public void loadsTruncatedWorld() throws Exception {
    load("Shape { appearance Appearance {");
    assertEquals("Shape", browser.getWorld()[0].getType());
    load("Shape { geometry IndexedFaceSet { coord Coordinate { point [ 0 0 0, 1 0 0");
    // Only the two complete points of the cut-off list are kept, in node 0, the node holding
    // point.
    assertEquals("0.0 0.0 0.0 1.0 0.0 0.0", node("0").getField("point").toString().trim());
  }
}
