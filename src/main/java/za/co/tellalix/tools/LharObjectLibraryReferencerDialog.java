/*
 * Shows a full-screen modal dialog with two object trees side by side, the library on the left and
 * the user-designed tests on the right, each drawn by an LharObjectTreePanel. The constructor
 * stores the verifier and calls init, which reads the four Ref holders, builds the buttons and
 * panels, and uses reflection to find the parent's public ArrayList field holding each shown
 * object. After the modal call returns, the caller reads dialogResult; the holders change only
 * inside btnOkActionPerformed.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * Modal split view with the library tree on the left and the user-designed tests on the right. The
 * four Ref holders are read when the dialog opens and written back only when OK is clicked, once the
 * verifier (if any) passes.
 */
public class LharObjectLibraryReferencerDialog extends JDialog
{
	/**
	 * Checks the edited objects when OK is clicked; true lets the dialog close.
	 */
	public interface TestVerifierListerner
	{
		/**
		 * Returns a Boolean object rather than a primitive; the OK handler treats null the same as
		 * false and keeps the dialog open.
		 */
		Boolean verify();
	}

	/**
	 * When null, OK skips verification and writes the values straight back.
	 */
	private TestVerifierListerner testVerifier;
	boolean goOneLevelDeep;
	// OK_OPTION when OK was clicked, CANCEL_OPTION otherwise
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private final JPanel contentPanel = new JPanel();
	private JSplitPane splitPane;
	private LharObjectTreePanel libraryTreePane;
	private LharObjectTreePanel testDescriptorPane;
	/**
	 * Holders supplied by the caller; init reads them once and only the OK handler sets them.
	 */
	Ref<Object> refParentOfLeftObject;
	Ref<Object> refLeftObject;
	Ref<Object> refParentRightObject;
	Ref<Object> refRightObject;
	/**
	 * Values taken from the holders in init; the tree panels show these and OK writes them back.
	 */
	private Object parentOfLeftObject;
	private Object parentRightObject;
	private Object leftObject;
	private Object rightObject;
	private JButton btnOk;
	private JPanel panelLeft;
	private JPanel panelTop;
	private JLabel lblLeft;
	private JPanel panelRight;
	private JPanel panelRightTop;
	private JLabel lblRight;

	public LharObjectLibraryReferencerDialog(
			Frame owner, boolean goOneLevelDeep, String title,
			Ref<Object> parentOfLeftObject, Ref<Object> leftObject,
			Ref<Object> parentRightObject, Ref<Object> rightObject, TestVerifierListerner testVerifier)
	{
		// Passing true makes the dialog modal, so showing it blocks the caller until Cancel or OK
		// hides it.
		super(owner, true);
		this.goOneLevelDeep = goOneLevelDeep;
		this.testVerifier = testVerifier;
		init(owner, parentOfLeftObject, leftObject, parentRightObject, rightObject);
		setTitle(title);
	}

	private void init(Component parentComponent, 
			Ref<Object> refParentOfLeftObject, Ref<Object> refLeftObject,
			Ref<Object> refParentRightObject, Ref<Object> refRightObject)
	{
		this.refParentOfLeftObject = refParentOfLeftObject;
		this.refLeftObject = refLeftObject;
		this.refParentRightObject = refParentRightObject;
		this.refRightObject = refRightObject;
		
		// All four holders must be non-null, since get() is called on each without a check.
		Object cloneParentOfLeftObject = refParentOfLeftObject.get();
		Object cloneLeftObject = refLeftObject.get();
		Object cloneParentRightObject = refParentRightObject.get();
		Object cloneRightObject = refRightObject.get();
		
		this.parentOfLeftObject = cloneParentOfLeftObject;
		this.leftObject = cloneLeftObject;
		this.parentRightObject = cloneParentRightObject;
		this.rightObject = cloneRightObject;
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());        
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The dialog takes the full screen width and the height less 35 pixels; on a 1920 by 1080
		// screen it is 1920 by 1045.
		int xSize = (int) tk.getScreenSize().getWidth();
		int ySize = (int) tk.getScreenSize().getHeight();
		setSize(xSize, ySize-35);
		setPreferredSize(new Dimension(xSize, ySize-35));
		getContentPane().add(contentPanel, BorderLayout.SOUTH);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// BorderLayout keeps one component per region, so buttonPane, added last, is the one
		// placed at SOUTH.
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		btnOk = new JButton("OK");
		btnOk.setActionCommand("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		buttonPane.add(btnOk);
		getRootPane().setDefaultButton(btnOk);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		buttonPane.add(cancelButton);
		
		// find the public list field of each parent that holds the shown object
		Field fieldListLibrary = null;
		// getFields returns only public fields, inherited ones included. A field matches when its
		// value equals the shown object, and ArrayList.equals compares elements, so a different
		// list with equal contents also matches. The loop does not stop at a match, so the last
		// match in getFields order wins. A null field value throws inside the try, is printed, and
		// the search continues. With a null parent or no match, the field stays null.
		if (parentOfLeftObject != null)
		{
			Field[] fields = parentOfLeftObject.getClass().getFields();
			for (Field field : fields)
			{
				try{
					Class<?> type = field.getType();
					if (ArrayList.class.isAssignableFrom(type))
					{
						Object obj = field.get(parentOfLeftObject);
						if (obj.equals(leftObject))
						{
							fieldListLibrary = field;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		Field fieldListTestDicriptor = null;
		// Same search for the right-hand parent and object.
		if (parentRightObject != null)
		{
			Field[] fields = parentRightObject.getClass().getFields();
			for (Field field : fields)
			{
				try{
					if (ArrayList.class.isAssignableFrom(field.getType()))
					{
						Object obj = field.get(parentRightObject);
						if (obj.equals(rightObject))
						{
							fieldListTestDicriptor = field;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		panelLeft = new JPanel();
		panelRight = new JPanel();
		panelLeft.setLayout(new BorderLayout(0, 0));
		
		panelTop = new JPanel();
		panelLeft.add(panelTop, BorderLayout.NORTH);
		
		lblLeft = new JLabel("Test Library");
		panelTop.add(lblLeft);
		
		// Where the search found nothing, these panels receive a null field.
		libraryTreePane = new LharObjectTreePanel(parentOfLeftObject, leftObject, fieldListLibrary, this);
		testDescriptorPane = new LharObjectTreePanel(parentRightObject, rightObject, fieldListTestDicriptor, this);
		
		panelLeft.add(libraryTreePane);
		
		panelRight.setLayout(new BorderLayout(0, 0));
		
		panelRightTop = new JPanel();
		panelRight.add(panelRightTop, BorderLayout.NORTH);
		
		lblRight = new JLabel("User Designed Tests");
		panelRightTop.add(lblRight);
		
		panelRight.add(testDescriptorPane, BorderLayout.CENTER);
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelLeft, panelRight);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		// The divider starts 500 pixels from the left edge, whatever the screen width.
		splitPane.setDividerLocation(500);
		
		LharGui.addEnterForOkAndEscapeCloseFunctionality(this, rootPane, btnOk); 
	}

	private void btnCancelActionPerformed(ActionEvent e) 
	{
		// Hiding ends the modal wait, so the caller's setVisible(true) returns.
		setVisible(false);
	}
	
	private void btnOkActionPerformed(ActionEvent e) 
	{
		// Only OK copies the values back. Cancel or closing leaves the refs as they were and
		// dialogResult at CANCEL_OPTION.
		if (testVerifier != null && !Boolean.TRUE.equals(testVerifier.verify()))
		{
			// On failure the warning uses the dialog's title and the dialog stays open, so the
			// user can keep editing and press OK again.
			JOptionPane.showMessageDialog(this, "The tests did not pass verification.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// All four holders are set together after the check, so a failed verification leaves every
		// one unchanged.
		refParentOfLeftObject.set(parentOfLeftObject);
		refLeftObject.set(leftObject);
		refParentRightObject.set(parentRightObject);
		refRightObject.set(rightObject);
		
		dialogResult = JOptionPane.OK_OPTION;
		
		setVisible(false);
	}
}
