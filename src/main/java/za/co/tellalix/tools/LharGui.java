/*
 * Static Swing helpers for placing dialogs, finding and selecting JTree nodes, building file
 * filters, binding keys and running work on the event thread. The two tree searches walk the model
 * depth first and share a Ref<Integer> row counter across the recursion. Before each child is
 * checked, the row at the counter is expanded and the counter advanced, so ancestors are open when
 * their children are reached and the counter follows the visible row order. The dotted form made
 * by getFullPathToNode is the one the path search of ExpandNode expects.
 */
package za.co.tellalix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class LharGui
{
	private static LharLogger logger=new LharLogger(LharGui.class);

	/**
	 * Places win over the middle of parent in screen terms, e.g. parent at (100,50) sized 800x600
	 * and win 200x100 give (400,300), then shows it.
	 */
	public static void centerDialog(JFrame parent,JComponent win)
	{
		Point loc=parent.getLocation();
		win.setLocation(parent.getWidth()/2-win.getWidth()/2+loc.x,parent.getHeight()/2-win.getHeight()/2+loc.y);
		win.setVisible(true);
	}

	/**
	 * The path is the node names from tn down, joined by dots, e.g. "A.B.C"; curPath starts as
	 * "A." and grows one segment per level.
	 */
	public static void ExpandNode(JTree tree,TreeNode tn,String fullPathToNodeToExpand)
	{
		Ref<Integer> curIndex=new Ref<Integer>(0);
		Ref<String> curPath=new Ref<String>("");
		String start=tn.toString()+".";
		curPath.set(start);
		logger.writeInfo(fullPathToNodeToExpand);
		recurseTreeToExapandNode(tree,tn,curIndex,fullPathToNodeToExpand,curPath,start);
	}

	/**
	 * On a match, ref holds the matched node's row when the root is shown; with a hidden root the
	 * selected row is one less. Returning true stops every level of the walk.
	 */
	public static Boolean recurseTreeToExapandNode(JTree tree,TreeNode tn,Ref<Integer> ref,String fullPathToNodeToExpand,Ref<String> curPath,String start)
	{
		for(int i=0;i<tn.getChildCount();i++)
		{
			TreeNode curTn=tn.getChildAt(i);
			int cIndex=ref.get();
			tree.expandRow(cIndex);
				
			cIndex++;
			ref.set(cIndex);
			
			String strCurPath=curPath.get();

			String strTempCurPath=strCurPath;
			strTempCurPath+=curTn.toString();
			
			if(fullPathToNodeToExpand.equals(strTempCurPath))
			{
				tree.scrollRowToVisible(ref.get());
				int index=ref.get();
				if(!tree.isRootVisible())
					index--;
				tree.getPathForRow(index);

				tree.setSelectionRow(index);

				return true;
			}


			// Only a node with children extends the prefix, e.g. "A." becomes "A.B."; the
			// step-back below trims it again once B's children are done.
			if(curTn.getChildCount()!=0)
				curPath.set(strTempCurPath+".");
			
			if(recurseTreeToExapandNode(tree,curTn,ref,fullPathToNodeToExpand,curPath,start))
				return true;
		}

		// step the current path back up one level
		if(tn.getChildCount()>0)
		{
			String str=curPath.get();

			// Drops the trailing dot and the last segment, so "A.B." gives "A."; a prefix with one
			// segment keeps it, and "A." stays "A.".
			str=str.substring(0,str.length()-1);
			int lastIndex=str.lastIndexOf(".");
			if(lastIndex==-1)
				str+=".";
			else
				str=str.substring(0,lastIndex)+".";
				
			curPath.set(str);
		}
		return false;
	}

	/**
	 * First looks for a node named nodeNameToSearchFor whose grandparent's name contains the text.
	 * If there is none, a second walk from row 0 takes the first node with that name anywhere.
	 */
	public static void ExpandNode(JTree tree,TreeNode tn,String textThatParentNodeNameMustContain,String nodeNameToSearchFor)
	{
		Ref<Integer> curIndex=new Ref<Integer>(0);
		boolean foundNodeWithGranny=recurseTreeToExapandNode(tree,tn,curIndex,textThatParentNodeNameMustContain,nodeNameToSearchFor,"");

		if(!foundNodeWithGranny)
		{
			curIndex.set(0);
			foundNodeWithGranny=recurseTreeToExapandNode(tree,tn,curIndex,textThatParentNodeNameMustContain,nodeNameToSearchFor,null);
		}
	}

	public static Boolean recurseTreeToExapandNode(JTree tree,TreeNode tn,Ref<Integer> ref,String textThatGrandParentNodeNameMustContain,String nodeNameToSearchFor,String grandParentName)
	{
		for(int i=0;i<tn.getChildCount();i++)
		{
			TreeNode curTn=tn.getChildAt(i);
			int cIndex=ref.get();
			tree.expandRow(cIndex);
			cIndex++;
			ref.set(cIndex);

			//null grandParentName means not to search for grand parent and text
			boolean searchWithGrannyAslo=grandParentName!=null;
			boolean grandParentTextMatch=false;
			// At the top level the grandparent name is "", so in the first pass a direct child of
			// tn matches only when the required text is empty.
			if(searchWithGrannyAslo)
				grandParentTextMatch=grandParentName.indexOf(textThatGrandParentNodeNameMustContain)!=-1;

			if(!searchWithGrannyAslo||(searchWithGrannyAslo&&grandParentTextMatch))
			{
				if(curTn.toString().equals(nodeNameToSearchFor))
				{
					tree.scrollRowToVisible(ref.get());
					int index=ref.get();
					if(!tree.isRootVisible())
						index--;
					tree.getPathForRow(index);
					tree.setSelectionRow(index);

					return true;
				}
			}

			// Passing tn's name down makes it the grandparent of curTn's children at the next
			// level.
			String	curGrandParentName=tn.toString();
			if(!searchWithGrannyAslo)
				curGrandParentName=null;
		
			if(recurseTreeToExapandNode(tree,curTn,ref,textThatGrandParentNodeNameMustContain,nodeNameToSearchFor,curGrandParentName))
				return true;
		}

		return false;
	}
	
	/**
	 * Joins the names from the root to the node with dots, e.g. root "A" and child "B" give "A.B".
	 */
	public static String getFullPathToNode(DefaultMutableTreeNode dfmtn)
	{
		if(dfmtn==null)
			return "";

		String strPath="";
		TreeNode[] path=dfmtn.getPath();
		for(int i=0;i<path.length;i++){
			strPath+=path[i].toString()+".";
		}
		if(strPath.endsWith("."))
			strPath=strPath.substring(0,strPath.length()-1);
		
		return strPath;

	}


	/**
	 * Both cases are listed because createFileFilter compares names case-sensitively.
	 */
	public static FileFilter createJpegFileFilter(String description)
	{
		String[] extentions=new String[2];
		extentions[0]=".jpg";
		extentions[1]=".JPG";
		return createFileFilter(extentions,description);
	}

	public static FileFilter createSingleFileFilter(String description)
	{
		String[] extentions=new String[1];
		extentions[0]=".xml";
		return createFileFilter(extentions,description);
	}

	public static FilenameFilter createFileNameFilter(final String[] extentions)
	{
		FilenameFilter filenameFilter=new FilenameFilter(){

			@Override
			public boolean accept(File dir, String name) {
				// The name is lowercased but the extensions are not, so only lowercase extensions
				// can match.
				for(int i=0;i<extentions.length;i++)
					if(name.toLowerCase().endsWith(extentions[i]))
						return true;
				return false;
			}


		};
		return filenameFilter;
	}

	public static FileFilter createFileFilter(final String[] extentions,final String description)
	{
		FileFilter fileFilter=new FileFilter(){

			@Override
			public boolean accept(File f) {
				if(f==null)
					return false;
				if(f.getName()==null)
					return false;

				for(int i=0;i<extentions.length;i++)
					if(f.getName().endsWith(extentions[i]))
						return true;
				// Directories are accepted, so they stay listed in a file chooser.
				if(f.isDirectory())
					return true;
				return false;
			}

			@Override
			public String getDescription() {
				return description;
			}


		};
		return fileFilter;
	}

	/**
	 * Enter presses btnOk as the root pane's default button; Escape, anywhere in the focused
	 * window, only hides component.
	 */
	public static void addEnterForOkAndEscapeCloseFunctionality(final Component component,JRootPane rootPane,JButton btnOk)
	{
		rootPane.setDefaultButton(btnOk);

		ActionListener actionListener=new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				component.setVisible(false);
			}
		};

		KeyStroke stroke=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
		rootPane.registerKeyboardAction(actionListener,stroke,JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public static void scrollToEnd(JTextArea textArea)
	{
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}

	/**
	 * Runs task on the event dispatch thread and waits for it; on that thread it runs at once.
	 */
	public static void runOnEventThreadAndWait(Runnable task)
	{
		// invokeAndWait cannot be called from the event thread itself, hence the direct run.
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(task);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is set again, and the method returns without knowing whether task
			// ran.
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			// An exception thrown by task comes back as the cause of a RuntimeException.
			throw new RuntimeException(e.getCause());
		}
	}

	/**
	 * Every component inside container, at any depth (the container itself not included).
	 */
	public static List<Component> getAllComponents(Container container)
	{
		List<Component> list=new ArrayList<Component>();
		for(Component component:container.getComponents())
		{
			list.add(component);
			if(component instanceof Container)
				list.addAll(getAllComponents((Container)component));
		}
		return list;
	}
}
