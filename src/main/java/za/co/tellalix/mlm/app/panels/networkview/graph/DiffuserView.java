package za.co.tellalix.mlm.app.panels.networkview.graph;

import org.jgraph.graph.CellViewRenderer;

public class DiffuserView extends NodeView {

  public DiffuserView() {
    super();
  }

  public DiffuserView(Object cell) {
    super(cell);
  }

  /** Renderer for this class */
  protected static DiffuserRenderer renderer = new DiffuserRenderer();

  /**
   * Returns the renderer for this vertex type.
   */
  public CellViewRenderer getRenderer() {
    return renderer;
  }

}
