/*
 * Builds a Swing editor for one Sdo of a Node, with a row for each field of the seven handled
 * types: a label, an input control picked by the field's type and, for int and real fields, a unit
 * label. installAttributes registers the panel as the node's update listener and builds the rows.
 * Later updates for the same Sdo index rebuild the rows on the event dispatch thread, unless the
 * user has started editing, which the shared updatingEnabled flag records.
 * createWriteSdoFromGuiControls reads the controls back in field order into a new SdoRequest,
 * relying on alComponentsForWriting holding one control per field in the same order. Four grouped
 * radio buttons choose the write scope, which callers query through the is... methods, and
 * releasing Enter in a field fires a write event to registered listeners.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;
import javax.swing.tree.TreePath;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.data.BcdData;
import za.co.tellalix.bacs.net.data.BcdField;
import za.co.tellalix.bacs.net.data.BitData;
import za.co.tellalix.bacs.net.data.BitField;
import za.co.tellalix.bacs.net.data.DataField;
import za.co.tellalix.bacs.net.data.DecimalFormatDefinition;
import za.co.tellalix.bacs.net.data.IntData;
import za.co.tellalix.bacs.net.data.IntField;
import za.co.tellalix.bacs.net.data.LharByteArray;
import za.co.tellalix.bacs.net.data.RawData;
import za.co.tellalix.bacs.net.data.RawField;
import za.co.tellalix.bacs.net.data.RealData;
import za.co.tellalix.bacs.net.data.RealField;
import za.co.tellalix.bacs.net.data.Sdo;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.SdoRequest;
import za.co.tellalix.bacs.net.data.StringData;
import za.co.tellalix.bacs.net.data.StringField;
import za.co.tellalix.bacs.net.data.TimeData;
import za.co.tellalix.bacs.net.data.TimeField;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharFormatter;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharMask;
import za.co.tellalix.tools.LharSystemProperty;

/**
 * Also registered as a FocusListener on every field control, though both focus callbacks are
 * empty.
 */
public class SdoEditorPanel extends JPanel implements Node.NodeUpdateEventListener, FocusListener {

	private JScrollPane scrollPane;
	private JPanel panelText;
	private JRadioButton rbtnAll;
	private JRadioButton rbtnZone;

	/**
	 * Holds all four scope radio buttons so that exactly one is selected; rbtnSingle starts
	 * selected.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();

	private JRadioButton diffRadiobtn;
	/**
	 * The Sdo whose rows are shown. Both request builders return null while it is null, and
	 * installAttributes only removes the old node listener when it is set.
	 */
	private Sdo sdo;
	private Node node;
	private int sdoIndex;
	private int rqIndex;
	/**
	 * Input controls in field order, one per field, filled by the add...Controls methods and read
	 * by position in createWriteSdoFromGuiControls. Cleared only when a non-null Sdo is built.
	 */
	private ArrayList<Component> alComponentsForWriting = new ArrayList<Component>();
	private NodeEditorPanel nodeEditorPanel;
	/**
	 * True while incoming node updates may rebuild the rows. The typing, checkbox and combo
	 * listeners set it false once the user edits, and only installAttributes sets it back to true,
	 * so edits are not overwritten until the editor is reinstalled.
	 */
	public boolean updatingEnabled = true;

	private static LharLogger logger = new LharLogger(SdoEditorPanel.class);

	/**
	 * Created as a CopyOnWriteArrayList in init, so listeners may add or remove themselves while
	 * an event is being delivered. The add and remove methods do nothing while it is still null.
	 */
	@XmlTransient
	private List<SdoEditorUpdateEventListener> sdoEditorUpdateEventListeners;

	private JRadioButton rbtnSingle;

	/**
	 * Create the panel.
	 */
	public SdoEditorPanel(NodeEditorPanel nodeEditorPanel) {

		// Row 0 of this panel holds the scope radio buttons, and row 1 holds a scroll pane around
		// panelText, which holds the field rows. resetAttributes runs only after scrollPane and
		// panelText exist, since it uses both; init then stores the owner and creates the shared
		// listeners.
		GridBagLayout gbl_mainPanelLayout = new GridBagLayout();
		setLayout(gbl_mainPanelLayout);

		// ---------------------
		rbtnZone = new JRadioButton();
		rbtnZone.setToolTipText(Messages.getString("SdoEditorPanel.rbtnZone.toolTipText")); //$NON-NLS-1$
		rbtnZone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbtnSelectedActionPerformed(e);
			}
		});
		GridBagConstraints gbc_rbtnZone = new GridBagConstraints();
		gbc_rbtnZone.insets = new Insets(0, 0, 5, 5);
		gbc_rbtnZone.anchor = GridBagConstraints.NORTHWEST;

		gbc_rbtnZone.gridy = 0;
		gbc_rbtnZone.gridx = 1;
		add(rbtnZone, gbc_rbtnZone);
		buttonGroup.add(rbtnZone);
		rbtnZone.setText(Messages.getString("SdoEditorPanel.rbtnZone.text")); //$NON-NLS-1$

		// ---------------------
		rbtnAll = new JRadioButton();
		rbtnAll.setToolTipText(Messages.getString("SdoEditorPanel.rbtnAll.toolTipText")); //$NON-NLS-1$
		rbtnAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbtnSelectedActionPerformed(e);
			}
		});
		GridBagConstraints gbc_rbtnAll = new GridBagConstraints();
		gbc_rbtnAll.insets = new Insets(0, 0, 5, 0);
		gbc_rbtnAll.anchor = GridBagConstraints.NORTHWEST;

		gbc_rbtnAll.gridy = 0;
		gbc_rbtnAll.gridx = 2;
		add(rbtnAll, gbc_rbtnAll);
		rbtnAll.setEnabled(true);

		buttonGroup.add(rbtnAll);
		rbtnAll.setText(Messages.getString("SdoEditorPanel.rbtnAll.text")); //$NON-NLS-1$

		// ---------------------
		diffRadiobtn = new JRadioButton();
		diffRadiobtn.setToolTipText(Messages.getString("SdoEditorPanel.diffRadiobtn.toolTipText")); //$NON-NLS-1$
		diffRadiobtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbtnSelectedActionPerformed(e);
			}
		});
		GridBagConstraints gbc_diffRadiobtn = new GridBagConstraints();
		// Placed in the same cell as rbtnAll (column 2, row 0); the 38-pixel left inset shifts it
		// right of that cell's left edge.
		gbc_diffRadiobtn.insets = new Insets(0, 38, 5, 5);
		gbc_diffRadiobtn.anchor = GridBagConstraints.NORTHWEST;

		gbc_diffRadiobtn.gridy = 0;
		gbc_diffRadiobtn.gridx = 2;
		add(diffRadiobtn, gbc_diffRadiobtn);
		diffRadiobtn.setEnabled(true);

		buttonGroup.add(diffRadiobtn);
		diffRadiobtn.setText(Messages.getString("SdoEditorPanel.diffRadiobtn.text")); //$NON-NLS-1$

		panelText = new JPanel();
		panelText.setLayout(new GridBagLayout());

		scrollPane = new JScrollPane(panelText);
		GridBagConstraints gbcScrollPane = new GridBagConstraints();
		gbcScrollPane.insets = new Insets(0, 0, 5, 0);
		// Spans the three radio-button columns and takes all spare space, so the field rows fill
		// the panel below the buttons.
		gbcScrollPane.gridwidth = 3;

		gbcScrollPane.anchor = GridBagConstraints.NORTHWEST;

		gbcScrollPane.fill = GridBagConstraints.BOTH;
		gbcScrollPane.weighty = 1;
		gbcScrollPane.weightx = 1;
		gbcScrollPane.gridy = 1;
		gbcScrollPane.gridx = 0;

		add(scrollPane, gbcScrollPane);

		// ---------------------
		rbtnSingle = new JRadioButton();
		buttonGroup.add(rbtnSingle);
		rbtnSingle.setToolTipText(Messages.getString("SdoEditorPanel.rbtnSingle.toolTipText")); //$NON-NLS-1$
		rbtnSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbtnSelectedActionPerformed(e);
			}
		});
		rbtnSingle.setText(Messages.getString("SdoEditorPanel.rbtnSingle.text")); //$NON-NLS-1$
		// Writing to a single node is the default scope.
		rbtnSingle.setSelected(true);
		rbtnSingle.setEnabled(true);
		GridBagConstraints gbc_rbtnSingle = new GridBagConstraints();
		gbc_rbtnSingle.anchor = GridBagConstraints.NORTHWEST;
		gbc_rbtnSingle.insets = new Insets(0, 0, 0, 5);
		gbc_rbtnSingle.gridx = 0;
		gbc_rbtnSingle.gridy = 0;
		add(rbtnSingle, gbc_rbtnSingle);

		resetAttributes();

		init(nodeEditorPanel);
	}

	/**
	 * Must run before any rows are built, since configureTextField attaches the mouse and key
	 * listeners created here. The same two listener instances are shared by every text field.
	 */
	void init(NodeEditorPanel nodeEditorPanel) {
		this.nodeEditorPanel = nodeEditorPanel;
		this.sdoEditorUpdateEventListeners = new CopyOnWriteArrayList<SdoEditorPanel.SdoEditorUpdateEventListener>();

		mouseListenerAnyTextField = new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Records which field the user clicked, so that a rebuild can give focus back to
				// it.
				tfAnyMouseClicked(e);
			}
		};

		keyListernerAnyTextField = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {

				// Any key except Enter marks the panel as being edited, so node updates stop
				// rebuilding the rows. Enter is left out because its release triggers a write
				// instead (see addField).
				if (e.getKeyChar() != '\n') {
					updatingEnabled = false;
				}
			}
		};
	}


	/**
	 * Uses only nodeEditorPanel; the tree path and cell editor are not stored.
	 */
	public SdoEditorPanel(NodeEditorPanel nodeEditorPanel, TreePath editingPath, CellEditor editor) {
		this(nodeEditorPanel);
	}

	public void addSdoEditorUpdateEventListener(SdoEditorUpdateEventListener listener) {
		if (sdoEditorUpdateEventListeners != null) {
			sdoEditorUpdateEventListeners.add(listener);
		}
	}

	/**
	 * Removes a listener added by addSdoEditorUpdateEventListener.
	 */
	public void removeMasterControllerUpdateEventListener(SdoEditorUpdateEventListener listener) {
		if (sdoEditorUpdateEventListeners != null) {
			sdoEditorUpdateEventListeners.remove(listener);
		}
	}

	private void addGuiComponents(Sdo sdo) {
		// Rows must be built on the event dispatch thread. The node update handler reaches this
		// method through SwingUtilities.invokeLater for that reason.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException();
		}

		this.sdo = sdo;

		int gridYPos = 0;
		panelText.removeAll();
		// clear(false) empties panelText again but keeps the node listener.
		clear(false);
		if (sdo != null) {
			alComponentsForWriting.clear();
			// Sdo field indices start at 1, so loop index 0 reads field 1, and the first row lands
			// on grid row 1.
			for (int fieldIndex = 0; fieldIndex < sdo.getFieldCount(); fieldIndex++) {
				gridYPos++;
				DataField myField = sdo.getFieldByIndex(fieldIndex + 1);

				JComponent newFieldAdded = null;
				if (myField instanceof BcdField) {
					BcdField bcdField = (BcdField) myField;
					newFieldAdded = addBcdFieldsControls(gridYPos, bcdField);
				} else if (myField instanceof IntField) {
					IntField intField = (IntField) myField;
					newFieldAdded = addIntFieldsControls(gridYPos, intField);
				} else if (myField instanceof RealField) {
					RealField realField = (RealField) myField;
					newFieldAdded = addRealFieldsControls(gridYPos, realField);
				} else if (myField instanceof StringField) {
					StringField stringField = (StringField) myField;
					newFieldAdded = addStringFieldsControls(gridYPos, stringField);
				}
				else if (myField instanceof RawField) {
					RawField rawField = (RawField) myField;
					newFieldAdded = addRawFieldsControls(gridYPos, rawField);
				} else if (myField instanceof TimeField) {
					TimeField timeField = (TimeField) myField;
					newFieldAdded = addTimeFieldsControls(gridYPos, timeField);
				}  else if (myField instanceof BitField) {
					BitField bitField = (BitField) myField;
					newFieldAdded = addBitFieldsControls(gridYPos, bitField, sdo);
				}

			}
			// A weighted filler panel below the last row absorbs spare height, so the rows stay
			// packed at the top of the scroll pane.
			GridBagConstraints gbcFillPanel = new GridBagConstraints();
			gbcFillPanel.anchor = GridBagConstraints.NORTHWEST;
			gbcFillPanel.fill = GridBagConstraints.BOTH;

			gbcFillPanel.gridy = gridYPos + 1;
			gbcFillPanel.gridx = 0;
			gbcFillPanel.gridwidth = 3;
			gbcFillPanel.gridheight = 3;
			gbcFillPanel.weightx = 1;
			gbcFillPanel.weighty = 1;
			JPanel fillJPanel = new JPanel();
			panelText.add(fillJPanel, gbcFillPanel);

			scrollPane.validate();
			scrollPane.repaint();

			return;
		}
		// With no Sdo the panel is left empty, and the old control list is kept.
		resetAttributes();

	}

	DecimalFormatDefinition dfd = null;

	/**
	 * The static workspace holds the name of the last clicked field, which is used to restore
	 * focus after a rebuild.
	 */
	private Workspace getWorkspace() {
		return Workspace.workspace;
	}

	/**
	 * Shows a BCD field's stored integer as a scaled decimal. The number of fraction digits is the
	 * count of characters after the last '.' in the format string: for "###.#" that is 5 - 3 - 1 =
	 * 1, so the scale is 10 and a stored 125 shows as 12.5. The verifier's value, min and max are
	 * divided by the same scale, so checks happen in displayed units.
	 */
	private JComponent addBcdFieldsControls(int gridYPos, BcdField bcdField) {
		BcdData bcdData = bcdField.getData();
		addLabel(bcdField.getDescription(), gridYPos, !bcdField.isReadOnly());

		String formatString = bcdData.getFormatString();

		// '#' is turned into '0' so that DecimalFormat forces a digit at each position; a null
		// format gives an empty pattern.
		String pattern = formatString == null ? "" : formatString.replace("#", "0");

		NumberFormat bcdFormat = new DecimalFormat(pattern);
		int fracDigits = 0;
		if (formatString!=null && formatString.contains(".")) {
			fracDigits = (formatString.length() - formatString.lastIndexOf(".") - 1);
		}

		bcdFormat.setMinimumFractionDigits(fracDigits);
		bcdFormat.setMaximumFractionDigits(fracDigits);
		bcdFormat.setGroupingUsed(false);
		JTextField bcdTextField = new JTextField();

		// The literal string "null" is treated like a missing format. Otherwise the plain field is
		// replaced by one carrying the format's mask.
		if (formatString != null && !formatString.equals("null")) {
			MaskFormatter maskFormatter = LharFormatter.createFormatter(formatString);
			bcdTextField = new JFormattedTextField(maskFormatter);
		}
		// Added before the field is placed, keeping this control at the same list position as its
		// field.
		alComponentsForWriting.add(bcdTextField);

		bcdTextField.setColumns(15);

		double scale = fracDigits == 0 ? 1 : Math.pow(10,fracDigits);
		RealInputVerifier verifier = new RealInputVerifier(bcdTextField, bcdFormat, bcdData.gextValue() / scale, bcdData.getMin()/scale, bcdData.getMax()/scale);
		bcdTextField.setInputVerifier(verifier);
		bcdTextField.addActionListener(verifier);

		bcdTextField.setEnabled(!bcdField.isReadOnly());
		bcdTextField.setEditable(!bcdField.isReadOnly());
		String str = bcdField.getBcdStrValue();
		if (fracDigits>0) {
			// movePointLeft shifts the stored integer by fracDigits places, e.g. 125 with one
			// digit becomes "12.5", before it is padded to the format.
			String dd = BigDecimal.valueOf(bcdData.gextValue()).movePointLeft(fracDigits).toPlainString();
			if (formatString != null) {
				str = LharMask.padNumberString(dd, formatString, fracDigits);
			}
		} else {
			if (formatString != null) {
				str = LharMask.padNumberString(str, formatString, fracDigits);
			}
		}

		bcdTextField.setText(str);
		String rd = bcdTextField.getText();
		addField(bcdTextField, gridYPos, false);
		configureTextField(bcdField.getDescription(), getWorkspace().lastFocusedDataFieldTextField, bcdTextField, gridYPos);

		return bcdTextField;
	}

	/**
	 * Stores the clicked field's name, which configureTextField set to its description, as the
	 * workspace's last focused field.
	 */
	protected void tfAnyMouseClicked(MouseEvent e) {
		JTextField field = (JTextField)e.getSource();
		getWorkspace().lastFocusedDataFieldTextField =  field.getName();
	}

	private MouseListener mouseListenerAnyTextField ;

	private KeyListener keyListernerAnyTextField;

	/**
	 * Names the field after its description and attaches the shared mouse and key listeners. If
	 * the description matches the last clicked field (ignoring case), the text is selected and
	 * focus requested, so after a rebuild the user stays in the same field. Callers run this after
	 * addField, so the field is already in the panel when focus is requested.
	 */
	public void configureTextField(String fieldDescription, String previouseFocusedText, JTextField textToAdd, int gridYPos) {

			textToAdd.setName(fieldDescription);

			textToAdd.addMouseListener(mouseListenerAnyTextField);
			textToAdd.addKeyListener(keyListernerAnyTextField);

		     if (fieldDescription.equalsIgnoreCase(previouseFocusedText)) {
		    	 textToAdd.selectAll();
		    	 textToAdd.requestFocusInWindow();
		     }
	}


    /**
     * Any click on the checkbox stops node updates from rebuilding the rows.
     */
    public void configureCheckboxField(JCheckBox jcb) {
    	ActionListener actionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updatingEnabled = false;
			}
		};
	    jcb.addActionListener(actionListener);
	}

	/**
	 * A selection change or a mouse release on the combo box stops node updates from rebuilding
	 * the rows. Callers attach these listeners only after setting the initial selection, because
	 * setSelectedIndex fires an action event that would otherwise disable updating at once.
	 */
	public void configureComboboxField(JComboBox jcb) {
    	ActionListener actionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updatingEnabled = false;
			}
		};
	    jcb.addActionListener(actionListener);

	    jcb.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				updatingEnabled = false;
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});

	}

	/**
	 * A one-bit field becomes a checkbox whose own text is the description, so no separate label
	 * is added. Wider fields become a combo box over the option strings, with the stored value
	 * used as the selected index.
	 */
	private JComponent addBitFieldsControls(int gridYPos, BitField bitField, Sdo sdo) {
		BitData bitData = bitField.getData();
		String[] bitDefValues = bitData.getOptions();
		JCheckBox bitCheckBox ;
		if (bitData.getNumofbits() == 1) {
			 bitCheckBox = new JCheckBox();
			alComponentsForWriting.add(bitCheckBox);

			bitCheckBox.setEnabled(!bitField.isReadOnly());
			bitCheckBox.setText(bitField.getDescription());
			bitField.getDescription().equals("Backoff Active");
			int size = 6 ;
			// The value object is cast to Boolean and unboxed, so for one-bit fields it must be a
			// non-null Boolean.
			if((boolean) (bitField.gextValueObj())){
				bitCheckBox.setSelected(true);
			}else{
				bitCheckBox.setSelected(false);
			}
			 addField(bitCheckBox, gridYPos, false);
			 configureCheckboxField(bitCheckBox);
			return bitCheckBox;
		}
		addLabel(bitField.getDescription(), gridYPos, !bitField.isReadOnly());
		JComboBox bitComboBox = new JComboBox(bitDefValues);
		alComponentsForWriting.add(bitComboBox);
		bitComboBox.setEnabled(!bitField.isReadOnly());

		int index = (int) bitData.gextValue();
		// An index past the options, e.g. 5 with three options, falls back to the first option and
		// logs a warning; the stored value itself is not changed here.
		if (index < bitDefValues.length) {
			bitComboBox.setSelectedIndex(bitData.gextValue());
		}
		else {
			bitComboBox.setSelectedIndex(0);
			logger.writeWarning("Neck size index of %d not valid for options '%s'!", index, Arrays.toString(bitDefValues));
		}

		addField(bitComboBox, gridYPos, false);
		configureComboboxField(bitComboBox);
		return bitComboBox;
	}

	/**
	 * Shows a time field through an "##:##" mask, filled from the time value's toString.
	 */
	private JComponent addTimeFieldsControls(int gridYPos, TimeField timeField) {
		TimeData timeData = timeField.getData();

		addLabel(timeField.getDescription(), gridYPos, !timeField.isReadOnly());

		DateFormat dateFormat = DateFormat.getTimeInstance();

		JFormattedTextField timeTextField = new JFormattedTextField(LharFormatter.createFormatter("##:##"));
		alComponentsForWriting.add(timeTextField);

		timeTextField.setColumns(15);
		timeTextField.setEnabled(!timeField.isReadOnly());
		timeTextField.setEditable(!timeField.isReadOnly());
		timeTextField.setText(timeData.gextValue().toString());

		addField(timeTextField, gridYPos, true);
		configureTextField(timeField.getDescription(), getWorkspace().lastFocusedDataFieldTextField, timeTextField, gridYPos);

		return timeTextField;
	}

	/**
	 * Shows a string field, masked when it has a format. The value is trimmed and the caret set to
	 * 0 so the start of the text is visible.
	 */
	private JComponent addStringFieldsControls(int gridYPos, StringField stringField) {
		StringData stringData = stringField.getData();

		addLabel(stringField.getDescription(), gridYPos, !stringField.isReadOnly());

		JFormattedTextField stringTextField = new JFormattedTextField();

		String str = stringData.getFormatString();
		if (str != null && !str.equals("null")) {
			stringTextField = new JFormattedTextField(LharFormatter.createFormatter(stringData.getFormatString()));

		}
		alComponentsForWriting.add(stringTextField);
		stringTextField.setEnabled(!stringField.isReadOnly());
		stringTextField.setEditable(!stringField.isReadOnly());
		String trimedName = stringData.gextValue().toString().trim();
		stringTextField.setText(trimedName);
		stringTextField.setCaretPosition(0);
		addField(stringTextField, gridYPos, true);
		configureTextField(stringField.getDescription(), getWorkspace().lastFocusedDataFieldTextField, stringTextField, gridYPos);

		return stringTextField;
	}

	/**
	 * Raw bytes are decoded as UTF-8 and trimmed for display; the write path encodes the text back
	 * as UTF-8.
	 */
	private JComponent addRawFieldsControls(int gridYPos, RawField rawField) {
		RawData rawData = rawField.getData();

		addLabel(rawField.getDescription(), gridYPos, !rawField.isReadOnly());

		JFormattedTextField stringTextField = new JFormattedTextField();

		String str = rawData.getFormatString();
		if (str != null && !str.equals("null")) {
			stringTextField = new JFormattedTextField(LharFormatter.createFormatter(rawData.getFormatString()));

		}
		alComponentsForWriting.add(stringTextField);
		stringTextField.setEnabled(!rawField.isReadOnly());
		stringTextField.setEditable(!rawField.isReadOnly());
		String s;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch branch is not
			// expected to run.
			s = new String(rawData.gextValue().bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = "";
		}
		String trimedName = s.trim();

		stringTextField.setText(trimedName);
		stringTextField.setCaretPosition(0);
		addField(stringTextField, gridYPos, true);
		configureTextField(rawField.getDescription(), getWorkspace().lastFocusedDataFieldTextField, stringTextField, gridYPos);
		return stringTextField;
	}

	/**
	 * Shows a real field with at least one fraction digit, so 5 appears as "5.0", and at most
	 * (int) log10 of the coding scale, e.g. 3 for a scale of 1000. An enabled unit scaler's
	 * resolution can lower that count: its log10 is truncated and made positive, and the smaller
	 * of the two counts wins. Grouping is off, so the text has no separators to strip when written
	 * back.
	 */
	private JComponent addRealFieldsControls(int gridYPos, RealField realField) {
		int size = 6;

		RealData realData = realField.getData();

		addLabel(realField.getDescription(), gridYPos, !realField.isReadOnly());

		DecimalFormat realFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault(Locale.Category.FORMAT));
		realFormat.setMinimumFractionDigits(1);

		int maxDigits = (int) (Math.log10(realField.getCodingScale()));
		String strUnitScaleType = realField.getUnitScaleType();
		String strUnitScaleSubCase = realField.getUnitScaleSubType();

		if (strUnitScaleType != null) {
			Double resolution = SdoHelper.getMlmDataDescription().dataConversions.getEnabledUnitScalerCaseResolution(strUnitScaleType, strUnitScaleSubCase);

			if (resolution != null) {
				int maxDigitsFromUnitScale = (int) (Math.log10(resolution));
				maxDigitsFromUnitScale =Math.abs( maxDigitsFromUnitScale);
				if (maxDigitsFromUnitScale < maxDigits) {
					 maxDigits = maxDigitsFromUnitScale;
				}
			}
		}

		realFormat.setMaximumFractionDigits(maxDigits);
		realFormat.setGroupingUsed(false);

		{
			// When the system property forces a decimal symbol, the separator becomes '.' for
			// Period and ',' for any other non-default option. The write path turns commas back
			// into periods, so text with either symbol reaches sextValue with a period.
			if (LharSystemProperty.decimalSymbol != LharSystemProperty.DecimalSymbolOption.Default) {
				DecimalFormatSymbols decimalFormatSymbols = realFormat.getDecimalFormatSymbols();
				Character c = ',';
				if (LharSystemProperty.decimalSymbol == LharSystemProperty.DecimalSymbolOption.Period)  {
					c = '.';
				}
				decimalFormatSymbols.setDecimalSeparator(c);
				realFormat.setDecimalFormatSymbols(decimalFormatSymbols);
			}
		}
		JTextField realTextField = new JTextField(realFormat.format(realData.gextValue()), 15);

		alComponentsForWriting.add(realTextField);

		double min = realData.getMinConverted();
		double max = realData.getMaxConverted();

		RealInputVerifier verifier = new RealInputVerifier(realTextField, realFormat, min, min, max);
		realTextField.setInputVerifier(verifier);
		realTextField.addActionListener(verifier);

		realTextField.setEnabled(!realField.isReadOnly());
		realTextField.setEditable(!realField.isReadOnly());

		String sss = realData.gextValue().toString();

		addField(realTextField, gridYPos, false);

		configureTextField(realField.getDescription(), getWorkspace().lastFocusedDataFieldTextField, realTextField, gridYPos);

		// The unit label goes in column 3, right of the input in column 1.
		addUnit(realData.gextUnit(), gridYPos, !realField.isReadOnly());

		return realTextField;
	}
	/**
	 * Shows an int field with no fraction digits or grouping; the text is then replaced by the
	 * value's own toString. A RealInputVerifier checks the text against the field's min and max.
	 */
	private JComponent  addIntFieldsControls(int gridYPos, IntField intField) {

		IntData intData = intField.getData();
		addLabel(intField.getDescription(), gridYPos, !intField.isReadOnly());
		NumberFormat intFormat = NumberFormat.getNumberInstance();
		intFormat.setMinimumFractionDigits(0);
		intFormat.setMaximumFractionDigits(0);
		intFormat.setGroupingUsed(false);

		JTextField intTextField = new JTextField(intFormat.format(intData.gextValue()), 10);
		alComponentsForWriting.add(intTextField);

		RealInputVerifier verifier = new RealInputVerifier(intTextField, intFormat, intData.getMin(), intData.getMin(), intData.getMax());
		intTextField.setInputVerifier(verifier);
		intTextField.addActionListener(verifier);

		intTextField.setEnabled(!intField.isReadOnly());
		intTextField.setEditable(!intField.isReadOnly());

		 intTextField.setText(intData.gextValue().toString());

		addField(intTextField, gridYPos, false);

		configureTextField(intField.getDescription(), getWorkspace().lastFocusedDataFieldTextField, intTextField, gridYPos);

		addUnit(intData.gextUnit(), gridYPos, !intField.isReadOnly());

		return intTextField;
	}

	/**
	 * Switches the panel to a node and Sdo and re-enables updates. The previous node's listener is
	 * removed only if an Sdo was shown before. The node must not be null, and the call must happen
	 * on the event dispatch thread, as addGuiComponents checks.
	 */
	public void installAttributes(Node node, Sdo sdo) {
		this.updatingEnabled = true;
		logger.writeInfo(Thread.currentThread().getName());
		if (this.sdo != null) {
			this.node.removeNodeUpdateEventListener(this);
		}
		this.node = node;

		node.addNodeUpdateEventListener(this);

		addGuiComponents(sdo);
	}

	/**
	 * Empties the rows; with true it also stops listening to the current node. The stored Sdo and
	 * node stay set.
	 */
	public void clear(boolean alsoRemoveNodeListener) {
		if (alsoRemoveNodeListener) {
			if (node!=null) {
				this.node.removeNodeUpdateEventListener(this);
			}
		}
		resetAttributes();
	}

	/**
	 * Labels go in column 0 and are greyed out for read-only fields.
	 */
	private void addLabel(String label, int gridY, boolean isEnabled) {
		GridBagConstraints gbc = new GridBagConstraints(0, gridY, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		JLabel lbl = new JLabel(label);
		lbl.setEnabled(isEnabled);
		panelText.add(lbl, gbc);
	}

	/**
	 * Places an input in column 1, stretched horizontally, and makes an Enter release on it fire a
	 * write event to the listeners. Masked text inputs (isStringField true) also get a click
	 * handler that moves the caret to the start when the field is blank.
	 */
	private void addField(JComponent component, int gridY, boolean isStringField) {
		GridBagConstraints gbc = new GridBagConstraints(1, gridY, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		component.addFocusListener(this);
		panelText.add(component, gbc);

		component.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only Enter fires the write event; other keys are handled by the shared key
				// listener.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					 tfAnyKeyReleased(e);
				}
			}
		});
		if (isStringField) {
			component.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					tfMouseClicked(e);
				}
			});
		}

	}

	/**
	 * Only attached to fields added with isStringField true, all of which are JFormattedTextField,
	 * so the cast holds. Without this, the caret stays where the user clicked inside an empty
	 * mask.
	 */
	protected void tfMouseClicked(MouseEvent e) {
		JFormattedTextField tf = (JFormattedTextField) e.getSource();
		if (tf.getText().trim().equals("")) {
			tf.setCaretPosition(0);
		}

	}

	protected void tfAnyKeyReleased(KeyEvent e) {
		fireSdoEditorDoWriteUpdateEvent();
	}

	private void addUnit(String unit, int gridY, boolean isEnabled) {
		GridBagConstraints gbc = new GridBagConstraints(3, gridY, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		JLabel lbl = new JLabel(unit);
		lbl.setEnabled(isEnabled);
		panelText.add(lbl, gbc);
	}

	/**
	 * Removes every row and refreshes the scroll pane. It does not touch the control list or the
	 * stored Sdo.
	 */
	private void resetAttributes() {

		panelText.removeAll();

		scrollPane.validate();

		scrollPane.repaint();

	}
	/**
	 * True for either multi-node scope, all or zone.
	 */
	public boolean isGlobalChange(){
		if(rbtnAll.isSelected()||rbtnZone.isSelected()) return true;
		else return false;
	}
	public boolean isTypeChange(){
		return rbtnAll.isSelected();
	}
	public boolean isZoneChange(){
		return rbtnZone.isSelected();
	}
	/**
	 * Builds a write request from the current control values, taking control i for field i + 1.
	 * Any exception, such as text that does not parse, is logged and yields null, as does a
	 * missing Sdo.
	 */
	public SdoRequest createWriteSdoFromGuiControls(boolean responseRequired) {

		if (sdo != null) {

			try {
				SdoRequest sdoRequest = new SdoRequest(sdo, true, responseRequired);

			for (int fieldIndex = 0; fieldIndex < sdoRequest.getFieldCount(); fieldIndex++) {
				DataField myField = sdoRequest.getFieldByIndex(fieldIndex + 1);
				Component curComponent = alComponentsForWriting.get(fieldIndex);

				if (myField instanceof BcdField) {
					BcdField bcdField = (BcdField) myField;
					BcdData bcdData = bcdField.getData();

					// Each cast assumes the control at this position was made for this field type,
					// which holds while the rows match the shown Sdo.
					JTextField bcdTextField = (JTextField) curComponent;

					String str = bcdTextField.getText();
					str = LharMask.trimLeadingZeros(str);
					// BCD text has its leading zeros trimmed, is parsed, multiplied by its scale
					// and truncated. For format "###.#", "012.5" becomes 12.5, then 125.
					Double dd = Double.parseDouble(str);
					int fracDigits = 0;

					String formatString = bcdData.getFormatString();
					if (formatString!=null && formatString.contains(".")) {
						fracDigits = (formatString.length() - formatString.lastIndexOf(".") - 1);
					}

					double scale = fracDigits == 0 ? 1 : Math.pow(10,fracDigits);
					dd *= scale;
					long limittedLong = (long)dd.doubleValue();
					// Clamping happens after truncation, so a value outside the raw range is
					// written as min or max, not rejected.
					if (limittedLong<(long)bcdData.getMin()) {
						limittedLong = (long)bcdData.getMin();
					}
					if (limittedLong>bcdData.getMax()) {
						limittedLong = bcdData.getMax();
					}
					str = limittedLong + "";
					bcdData.sextValue(str);

				}
				else if (myField instanceof IntField ) {
					IntField intField = (IntField) myField;
					IntData intData = intField.getData();
					JTextField intTextField = (JTextField) curComponent;
					String newValue = intTextField.getText();
					intData.sextValue(newValue);
				}

				else if (myField instanceof RealField) {
					RealField realField = (RealField) myField;
					RealData realData = realField.getData();
					JTextField realTextField = (JTextField) curComponent;
					String val = realTextField.getText();
					// Commas become periods so that a comma decimal separator from the display
					// still parses.
					val = val.replaceAll(",", ".");
					realData.sextValue(val);
				}

				else if (myField instanceof StringField) {
					StringField stringField = (StringField) myField;
					StringData stringData = stringField.getData();
					JTextField stringTextField = (JTextField) curComponent;
					String value = stringTextField.getText();
					stringData.sextValue(value.trim());

				}

				else if (myField instanceof RawField) {
					RawField rawField = (RawField) myField;
					RawData rawData = rawField.getData();
					JTextField stringTextField = (JTextField) curComponent;
					String value = stringTextField.getText();
					byte[] bytes = null;
					try {
						bytes = value.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (bytes!=null) {
						// Text longer than 6 bytes in UTF-8 is not written, leaving the field's
						// data in the request unchanged. A multi-byte character counts for more
						// than one byte.
						if (bytes.length<=6) {
							rawData.sextValue(new LharByteArray(bytes));
						}
					} else {
						rawData.sextValue(new LharByteArray());
					}
				}

				else if (myField instanceof TimeField) {
					TimeField timeField = (TimeField) myField;
					TimeData timeData = timeField.getData();
					JTextField timeTextField = (JTextField) curComponent;
					timeData.sextValue(timeTextField.getText());
				}

				else if (myField instanceof BitField) {
					BitField bitField = (BitField) myField;
					BitData bitData = bitField.getData();

				    String[] bitDefValues = bitData.getOptions();
					if (curComponent instanceof JCheckBox) 	{
						JCheckBox bitCheckBox = (JCheckBox) curComponent;

						bitCheckBox.setEnabled(!bitField.isReadOnly());
						// A checkbox writes 1 when ticked and 0 otherwise; a combo box writes its
						// selected index.
						if(bitCheckBox.isSelected()){
							bitData.sextValue(1);
						}else{
							bitData.sextValue(0);
						}
					} else if (curComponent instanceof JComboBox) {
						JComboBox bitComboBox = (JComboBox) curComponent;
						bitData.sextValue(bitComboBox.getSelectedIndex());
					}

				}

			}
			logger.writeInfo("out: " + sdoRequest.fields);
			return sdoRequest;
			} catch (Exception e) {
				logger.writeSevere("Not able to create write sdo for sdo=" + sdo, e);
			}

		}
		return null;
	}

	/**
	 * Builds a request for the shown Sdo with the flags false and true, where the write path
	 * passes true and the caller's choice. Returns null when no Sdo is shown.
	 */
	public SdoRequest createReadSdoFromGuiControls() {

		if (sdo != null) {
			return new SdoRequest(sdo, false, true);
		}
		return null;
	}


	/**
	 * Ignored while the user is editing (updatingEnabled false) and for Sdos whose index differs
	 * from the shown one. Otherwise the rows are rebuilt later on the event dispatch thread.
	 * Listeners are told afterwards, unless the event's isSdoFireDueToPdoChange is set.
	 */
	@Override
	public void nodeUpdateEventDataObjectChanged(Node.NodeUpdateEvent ne) {
		if (updatingEnabled) {
			logger.writeInfo();

			if (ne.dataObject instanceof Sdo) {
				final Sdo curSdo = (Sdo) ne.dataObject;
				if (curSdo.isIndexEqual(this.sdo)) {

					if (!ne.isSdoFireDueToPdoChange) {
						int counter = 5;
						counter ++;
					}

					logger.writeInfo(ne.toString());
					// addGuiComponents throws when called off the event dispatch thread, so the
					// rebuild is queued there and this handler works from any thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addGuiComponents(curSdo);
							if (!ne.isSdoFireDueToPdoChange) {
							fireSdoEditorUpdateEvent(true);
							}
						}
					});

				}
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {

	}

	@Override
	public void focusLost(FocusEvent e) {

	}

	/**
	 * Calls each listener with the given flag, then asks the workspace to verify. sextDoVerify
	 * runs even when there are no listeners.
	 */
	private void fireSdoEditorUpdateEvent(boolean enableRadioButton) {
		if (sdoEditorUpdateEventListeners != null) {
			Iterator<SdoEditorUpdateEventListener> iterator = sdoEditorUpdateEventListeners.iterator();
			while (iterator.hasNext()) {
				iterator.next().sdoEditorUpdateEvent(enableRadioButton);
			}
		}
		Workspace.workspace.sextDoVerify();
	}

	/**
	 * Sent when Enter is released in any field; the listeners decide what to write.
	 */
	private void fireSdoEditorDoWriteUpdateEvent() {
		if (sdoEditorUpdateEventListeners != null) {
			Iterator<SdoEditorUpdateEventListener> iterator = sdoEditorUpdateEventListeners.iterator();
			while (iterator.hasNext()) {
				iterator.next().sdoEditorDoWriteUpdateEvent();
			}
		}
	}

	/**
	 * Implemented by classes that need to hear about rebuilt rows and Enter-triggered writes.
	 */
	public static interface SdoEditorUpdateEventListener {

		public void sdoEditorUpdateEvent(boolean enableRadioButton) ;
		public void sdoEditorDoWriteUpdateEvent() ;
	}

	/** Event handling from any of the radio buttons */
	protected void rbtnSelectedActionPerformed(ActionEvent e) {
		// Writing to all nodes disables the owner's Read button, and every other scope enables it.
		// All four radio buttons share this handler.
		if(this.isWriteAllRadioBtnSelected()) {
			nodeEditorPanel.btnRead.setEnabled(false);
		} else {
			nodeEditorPanel.btnRead.setEnabled(true);
		}
	}

	/**
	 * @return true if the diff type write button has been selected
	 */
	public boolean isDiffTypeChange() {
		return diffRadiobtn.isSelected();
	}

	public boolean isWriteAllRadioBtnSelected() {
		if (rbtnAll.isSelected()) return true;
		return false;
	}

	public boolean isrdBtnSingleSelected() {
		if (rbtnSingle.isSelected()) return true;
		return false;
	}

	public boolean isrdBtnZoneSelected() {
		if (rbtnZone.isSelected()) return true;
		return false;
	}

	public void selectWriteToSingleRadioBtn() {
		rbtnSingle.setSelected(true);
	}

	/**
	 * Sets every child of panelText, labels and filler included, to the given enabled state, so
	 * passing true enables them despite the method's name.
	 */
	public void disableAll(boolean b) {
		for (Component component : panelText.getComponents()) {
			component.setEnabled(b);
		}
	}

}
