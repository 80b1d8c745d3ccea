/*
 * Runs one deferred job on its own thread, either initializing a parsed scene or delivering a
 * single message to a node.
 */
package prirafen;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

class LoaderThread extends Thread {
  private AbstractNode node=null;
  private SceneParser scene=null;
  private String name;

  LoaderThread(SceneParser scene) {
    this.scene = scene;
    // The fields are assigned before start, so the new thread sees them.
    start();
  }

  LoaderThread(AbstractNode node,String name) {
    this.node = node;
    this.name = name;
    start();
  }

  protected static final InputStream decompressStream (InputStream stream) throws IOException {
    return new GZIPInputStream(stream);
  }

  /**
   * The scene job takes precedence; a thread built with neither does nothing.
   */
  public void run() {
    if (scene!=null) scene.initializeNodes();
    else if (node!=null) node.deliverMessage(name);
 }
}
