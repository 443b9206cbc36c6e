package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Stand-in for the GUI builder's helper of the same name, which no package registry serves: a
 * focus traversal policy that moves through the given components in the order given, skipping
 * those that cannot take the focus now. Used by LogonDialog and Configure.
 */
public class FocusTraversalOnArray extends FocusTraversalPolicy
{
	private final Component[] components;

	public FocusTraversalOnArray(Component[] components)
	{
		this.components = components;
	}

	private boolean canFocus(Component c)
	{
		return c.isVisible() && c.isEnabled() && c.isDisplayable() && c.isFocusable();
	}

	private Component step(Component from, int direction)
	{
		int n = components.length;
		int start = -1;
		for (int i = 0; i < n; i++)
			if (components[i] == from)
				start = i;
		if (start < 0)
			start = direction > 0 ? -1 : n;
		for (int k = 1; k <= n; k++)
		{
			Component c = components[Math.floorMod(start + direction * k, n)];
			if (canFocus(c))
				return c;
		}
		return null;
	}

	@Override
	public Component getComponentAfter(Container container, Component component)
	{
		return step(component, 1);
	}

	@Override
	public Component getComponentBefore(Container container, Component component)
	{
		return step(component, -1);
	}

	@Override
	public Component getFirstComponent(Container container)
	{
		return step(null, 1);
	}

	@Override
	public Component getLastComponent(Container container)
	{
		return step(null, -1);
	}

	@Override
	public Component getDefaultComponent(Container container)
	{
		return getFirstComponent(container);
	}
}
