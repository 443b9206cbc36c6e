/*
 * Handles drag-and-drop for a tree whose nodes wrap objects together with the reflected field that
 * holds them. When a drag starts, createTransferable records the tree's selected paths in the
 * static selection list and wraps them in a transferable. canImport checks every selected path
 * against the drop node, and importData then adds a clone of each selected object to the drop
 * node's list. The static selection is shared state that canImport and importData read, so a drag
 * must begin through createTransferable before either runs. exportDone reads the node paths back
 * from the transferable and removes those nodes from the model when the action was COPY.
 */
package za.co.tellalix.tools;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

//  Extend TransferHandler to gain Copy and Paste.
public class JTreeTransferHandler extends TransferHandler {
    private static LharLogger logger = new LharLogger(JTreeTransferHandler.class);

    /**
     * Set from the tree's model in the constructor, which casts it, so the tree must use a
     * DefaultTreeModel or construction fails with a ClassCastException.
     */
    protected DefaultTreeModel tree;
    private static final long serialVersionUID = -6851440217837011463L;

    // Allow for Copy and Move actions.
    public int getSourceActions(JComponent c) {
        // The user may drag with either action; the action finally chosen is the one exportDone
        // receives.
        return COPY_OR_MOVE;
    }

    public JTreeTransferHandler(JTree tree) {
        this.tree = (DefaultTreeModel)tree.getModel();
    }

    // Add Selected Node Data to the Transferable object
    protected Transferable createTransferable(JComponent c) {
        logger.writeWarning();
        // Only a DnDJTree source is exported; any other component gives null, which
        // TransferHandler takes as nothing to transfer.
        if (c instanceof DnDJTree){
            // Kept in a static field because canImport and importData receive only a
            // TransferSupport, yet need the dragged paths.
            selection = ((DnDJTree)c).getSelection();
            DnDTreeList dndList = new DnDTreeList( ((DnDJTree)c).getSelection());
            return (Transferable) dndList;
        }
        return null;
    }

    /**
     * Paths of the latest drag, shared by every instance; createTransferable must have set it
     * before canImport or importData reads it.
     */
    public static ArrayList<TreePath> selection;


    // Remove the transferred nodes from the tree when a copy is done
    protected void exportDone(JComponent c, Transferable t, int action) {
        logger.writeWarning();
        if (action == COPY){
            try {
                // Nodes are taken from the transferable, not from the static selection, and only
                // DnDNode entries are removed.
                ArrayList<TreePath> list = ((DnDTreeList) t.getTransferData(DnDTreeList.DnDTreeList_FLAVOR)).getNodes();
                for (int i=0; i<list.size(); i++) {
                    Object lastPathComponent = list.get(i).getLastPathComponent();
                    if (lastPathComponent instanceof DnDNode) {
                        tree.removeNodeFromParent((DnDNode) lastPathComponent);
                    }
                }
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Only allows a drop from a library list onto a reference list of the same element type
    @Override
    public boolean canImport(TransferSupport supp) {
        // Clipboard pastes are refused; only drag-and-drop drops are considered.
        if (!supp.isDrop()) {
            return false;
        }
        // Set before the drop checks, so the drop line shows even over targets that are then refused.
        supp.setShowDropLocation(true);

        if (!supp.isDataFlavorSupported(DnDTreeList.DnDTreeList_FLAVOR)) {
            return false;
        }

        // The cast assumes the target component is a JTree, whose drop location carries the path
        // under the cursor.
        javax.swing.JTree.DropLocation dl = (JTree.DropLocation) supp.getDropLocation();
        TreePath dropPath = dl.getPath();
        if (dropPath == null) { // outside objectTree
            return false;
        }
        // Each node's user object must be an ObjectWithField, pairing the shown object with the
        // Field it came from.
        DnDNode dndNodeDrop = (DnDNode) dropPath.getLastPathComponent();
        DnDNode dndNodeDropParent = (DnDNode)dndNodeDrop.getParent();


        LharObjectTreePanel.ObjectWithField objWithFieldDrop = (LharObjectTreePanel.ObjectWithField)dndNodeDrop.getUserObject();
        Object objDroped = objWithFieldDrop.object; // drop target object

        DnDNode draggedDndNode = null;
        DnDNode draggedDndNodeParent = null;
        // Every selected path is checked in turn; one that fails refuses the whole drop.
        for (int i = 0; i < selection.size(); i++) {
            draggedDndNode =  ((DnDNode)selection.get(i).getLastPathComponent());
        LharObjectTreePanel.ObjectWithField objWithFieldDrag = (LharObjectTreePanel.ObjectWithField)draggedDndNode.getUserObject();
        Object objDrag = objWithFieldDrag.object; // dragged object
        draggedDndNodeParent = (DnDNode) draggedDndNode.getParent();


        LharObjectTreePanel.ObjectWithField objWithFieldDragParent = (LharObjectTreePanel.ObjectWithField)draggedDndNodeParent.getUserObject();
        Object objDragParent = objWithFieldDragParent.object;
        Field draggedParentField = objWithFieldDragParent.field;

        Field dropedField = objWithFieldDrop.field;

        // The drop node's object must itself be an ArrayList, since that list receives the clones.
        if (! ( objDroped instanceof ArrayList)) {
            return false;
        }

        if (draggedParentField == null || dropedField == null) {
            return false;
        }
        String draggedParentFieldName = draggedParentField.getName();
        String dropFieldName = dropedField.getName();

        // LharReflection.getArrayListClass must give a non-null class for the source field, and
        // the same class for the drop field, or the drop is refused.
        Class<?> copyFromClass = LharReflection.getArrayListClass(objWithFieldDragParent.field);
        Class<?> selectedObjClass = LharReflection.getArrayListClass(objWithFieldDrop.field);

        if (copyFromClass == null) {
            return false;
        }
        if (! copyFromClass.equals(selectedObjClass)) {
            return false;
        }


        //is draggedParentField a libraryList
        LharAnnoObjectEditorInfo lharAnnoObjectEditorInfo = draggedParentField.getAnnotation(LharAnnoObjectEditorInfo.class);
        // A field without the annotation counts as NONE, so it can never act as a library source.
        LharAnnoObjectEditorInfo.ContainerType fromParentContainerType = LharAnnoObjectEditorInfo.ContainerType.NONE;
        if (lharAnnoObjectEditorInfo != null) {
            fromParentContainerType = lharAnnoObjectEditorInfo.containerType();
        }

        //is DropField a Reference list
        lharAnnoObjectEditorInfo = dropedField.getAnnotation(LharAnnoObjectEditorInfo.class);
        boolean onRefOnlyContainer = false;
        if (lharAnnoObjectEditorInfo != null) {
            onRefOnlyContainer = lharAnnoObjectEditorInfo.containerType() == LharAnnoObjectEditorInfo.ContainerType.REFERENCE;
        }

        // Only LIBRARY into REFERENCE passes; for example a LIBRARY source onto a NONE field, or a
        // REFERENCE source onto a REFERENCE field, is refused.
        if (onRefOnlyContainer && fromParentContainerType == LharAnnoObjectEditorInfo.ContainerType.LIBRARY) {//copy from lib to ref allowed
        } else {//all other copies denied
            return false;
        }
        }

        // Reached only when every selected path passed all checks; an empty selection also reaches
        // here.
        return true;
  }

    /**
     * Called when pasting, this method adds a clone of each selected object to the list of the node where they are dropped.
     */
    public boolean importData(TransferSupport supp) {
        logger.writeWarning();
        // The same rules as canImport apply here; a refused drop adds nothing and returns false.
        if (canImport(supp)) {
            try {
                Transferable t = supp.getTransferable();
                JTree.DropLocation dl = (JTree.DropLocation)
                        supp.getDropLocation();
                TreePath dropPath = dl.getPath();
                DnDNode dropDnDNode = (DnDNode)dropPath.getLastPathComponent();

                int index = 1;

                ArrayList<TreePath> list = ((DnDTreeList) t.getTransferData(DnDTreeList.DnDTreeList_FLAVOR)).getNodes();
                list = selection;
                dl = (JTree.DropLocation) supp.getDropLocation();
                dropPath = dl.getPath();

                // One clone is made per path in the static selection, in selection order, and each
                // is appended to the end of the drop list.
                for (int i = 0; i < list.size(); i++) {
                    DnDNode draggedDndNode = null;
                    draggedDndNode =  ((DnDNode)selection.get(i).getLastPathComponent());

                    LharObjectTreePanel.ObjectWithField objWithFieldDrop = (LharObjectTreePanel.ObjectWithField)dropDnDNode.getUserObject();
                    Object objDrop = objWithFieldDrop.object; // drop target list

                    LharObjectTreePanel.ObjectWithField objWithFieldDrag = (LharObjectTreePanel.ObjectWithField)draggedDndNode.getUserObject();
                    Object objDrag = objWithFieldDrag.object; // dragged object

                    ArrayList<Object>selectedDropList = (ArrayList<Object>) objDrop;
                    // Each dragged object must implement LharCloneable; importData adds only the
                    // copy and leaves the source list as it is.
                    LharCloneable clonedObject1 = (LharCloneable) objDrag;
                    Object clonedObject = clonedObject1.clone();

                    // Public fields of the dragged object are scanned, and the block runs once for
                    // each field named implementation or libraryTestName in any letter case, so
                    // with both present it runs twice with the same result.
                    Field[] fields = objDrag.getClass().getFields();
                    for (Field field : fields) {
                        if (field.getName().equalsIgnoreCase("implementation") || field.getName().equalsIgnoreCase("libraryTestName")) {
                            try {// the copy gets no implementation
                                Field fieldImplementation = clonedObject.getClass().getField("implementation");
                                fieldImplementation.set(clonedObject, null);
                                try {// the copy's libraryTestName is set from its toString()
                                    Field fieldLibraryTestName = clonedObject.getClass().getField("libraryTestName");
                                    fieldLibraryTestName.set(clonedObject, clonedObject.toString());
                                } catch (Exception e) {//do nothing. The class does not have the field.
                                }
                            } catch (Exception e) {
                                // If the clone has no public field named exactly implementation,
                                // the error is printed and libraryTestName keeps its cloned value.
                                e.printStackTrace();
                            }
                        }
                    }
                    selectedDropList.add(clonedObject);
                }
                return true;

            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
