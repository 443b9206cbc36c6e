/*
 * Places a node at grid indexes and turns those indexes into drawing bounds.
 */
package za.co.tellalix.bacs.net.mlm;

import java.awt.geom.Rectangle2D;

public class NodeWithXYIndexes
{
    public Node  node;
    public int xIndex;
    public int yIndex;

    public NodeWithXYIndexes(Node n, int xIdx, int yIdx)
    {
        node = n;
        xIndex = xIdx;
        yIndex = yIdx;
    }

    /**
     * Each row is 225 units tall (200 plus a 25 gap). Each column is 200 wide plus a 50 gap that
     * also comes before the first column. Example: xIndex 1, yIndex 2 gives x = 200 + 100 = 300
     * and y = 450. A FanCoil box is 400 wide and shifted right by 25.
     */
    public Rectangle2D getBounds()
    {
        int positionH = 200;
        int positionW = 200;
        int height = 200;
        int width  = 200;
        int xOffsetToAdd = 0;

        if ( node.getNodeType() == NodeType.NodeTypes.FanCoil )
        {
            width = 400;
            xOffsetToAdd = positionW / 8;
        }

        int y = (yIndex * positionH) + (yIndex * (positionH/8));
        int x = (xIndex * positionW) + ((xIndex+1) * (positionW/4));
        Rectangle2D bounds = new Rectangle2D.Double( x+xOffsetToAdd, y, width, height);
        return bounds;	
    }

    @Override
    public String toString()
    {
        return node.generateUniqueNodeData() + ", x=" + xIndex + ", y=" + yIndex;
    }
}
