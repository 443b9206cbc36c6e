/*
 * Stacks a container's visible children from top to bottom. layoutSize totals their heights for
 * the preferred or minimum size, and layoutContainer places them at their preferred heights; both
 * read the children under the AWT tree lock so the child list cannot change while they work.
 */
package za.co.tellalix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom, each at its preferred height and as wide as the
 * container, with a gap of 5 around them.
 */
public class VerticalFlowLayout implements LayoutManager
{
	private static final int GAP = 5;

	/**
	 * The container keeps its own list of children, so there is nothing to record here.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp)
	{
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred)
	{
		synchronized (parent.getTreeLock())
		{
			int width = 0;
			// Height starts at one GAP, and each visible child adds its height plus one GAP. For
			// example, children 20 and 30 high give 5 + 25 + 35 = 65 before insets. Width is the
			// widest child plus a GAP on each side.
			int height = GAP;
			for (Component c : parent.getComponents())
			{
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height + GAP;
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + 2 * GAP + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	@Override
	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			// Every child is stretched to this width. The minimum size plays no part here, because
			// layout uses only preferred heights.
			int width = parent.getWidth() - insets.left - insets.right - 2 * GAP;
			int y = insets.top + GAP;
			for (Component c : parent.getComponents())
			{
				if (!c.isVisible())
					continue;
				int height = c.getPreferredSize().height;
				c.setBounds(insets.left + GAP, y, width, height);
				y += height + GAP;
			}
		}
	}
}
