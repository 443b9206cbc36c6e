/*
 * A modal Swing dialog that builds an editing form from an object's public fields by reflection
 * and, when OK is pressed, writes the edited values back into that same object. populateWithObj
 * walks the fields and puts a label in grid column 0 and a typed editor in column 1 of each row: a
 * text field, spinner, check box, radio group or "..." button. Each editor sits inside a wrapper
 * JPanel that is usually named after its field. updateObjectWithValuesFromDialog later finds those
 * panels by name through getAutoPopPanelByName and reads their child components. Nested objects
 * and ArrayList fields are handed to LharObjectEditor when their buttons are clicked.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.xml.bind.JAXBException;

import za.co.tellalix.tools.LharReflection.FieldType;

public class LharObjectEditorDialog extends JDialog
{
	private LharLogger logger=new LharLogger(LharObjectEditorDialog.class);
	/**
	 * Class whose public fields are read back on OK; set by populateWithObj, and Object.class when
	 * the edited object is null.
	 */
	Class classMain;
	/**
	 * The object being edited; field writes go straight into it rather than into a copy.
	 */
	Object object;
	private JPanel panelDynamicFieldComponents = new JPanel();
	private JPanel panelOkCancelButtons = new JPanel();
	private Component parent = null;
	/**
	 * Stays CANCEL_OPTION unless the OK handler runs, so callers can test it after the modal
	 * dialog returns.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JButton btnOk;
	private JButton btnCancel;
	/**
	 * Passed on to nested editors, and when true it disables ArrayList edit buttons in this
	 * dialog.
	 */
	private boolean goOneLevelDeep = false;

	/**
	 * Create the dialog.
	 */
	public LharObjectEditorDialog()
	{
	}

	/**
	 * The true flag makes the dialog modal, so setVisible(true) blocks the caller until OK or
	 * Cancel hides it.
	 */
	public LharObjectEditorDialog(JFrame parent, Object object, boolean goOneLevelDeep)
	{
		super(parent, true);
		init(parent, object, goOneLevelDeep);
	}

	public LharObjectEditorDialog(JDialog parent, Object object, boolean goOneLevelDeep)
	{
		super(parent, true);
		init(parent, object, goOneLevelDeep);

	}

	/**
	 * Layouts must exist before populateWithObj runs, because it adds rows and then calls pack().
	 * Centering on the parent happens after packing, so it uses the final size.
	 */
	private void init(Component parent, Object object, boolean goOneLevelDeep)
	{
		this.parent = parent;
		this.goOneLevelDeep = goOneLevelDeep;

		if (object != null)
			setTitle(object.toString());
		else
			setTitle("null");

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelDynamicFieldComponents, BorderLayout.CENTER);
		getContentPane().add(panelOkCancelButtons, BorderLayout.SOUTH);
		{
			FlowLayout fl_buttonPane = new FlowLayout(FlowLayout.RIGHT);
			fl_buttonPane.setHgap(0);
			panelOkCancelButtons.setLayout(fl_buttonPane);
			{
				GridBagLayout gridBagLayout = new GridBagLayout();
				// Columns 0 and 1, which hold labels and editors, have weight 0; spare width goes
				// to columns 4 and 5. Spare height is split 1:3 between rows 3 and 7.
				gridBagLayout.columnWidths = new int[]{10, 10, 10, 10, 0, 0};
				gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 1.0};
				gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 3.0};
				gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 60};

				panelDynamicFieldComponents.setLayout(gridBagLayout);
			}
			{
				btnOk = new JButton("OK");
				btnOk.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						btnOkActionPerformed(e);
					}
				});
				panelOkCancelButtons.add(btnOk);
			}
			{
				btnCancel = new JButton("Cancel");
				btnCancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						btnCancelActionPerformed(e);
					}
				});
				panelOkCancelButtons.add(btnCancel);
			}
		}
		populateWithObj(object, goOneLevelDeep);


		setLocationRelativeTo(parent);
		
		LharGui.addEnterForOkAndEscapeCloseFunctionality(this, this.getRootPane(), btnOk);
		
	}

	/**
	 * Capitalises only the first character, e.g. "price" becomes "Price". The label anchors EAST
	 * with trailing text, so it lines up against the editor column; the later TRAILING alignment
	 * overrides the earlier LEFT.
	 */
	private JLabel addLabel(int index, String name)
	{
		String capital = Character.toString(name.charAt(0)).toUpperCase() + name.substring(1);
		final JLabel lblNewLabel = new JLabel(capital);
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
		gbc_lblNewLabel.insets = new Insets(10, 5, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = index;
		lblNewLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		panelDynamicFieldComponents.add(lblNewLabel, gbc_lblNewLabel);
		return lblNewLabel;
	}

	/**
	 * The wrapper panel gets the grid constraints and the field name, but the text field is
	 * returned. Callers can then hide or disable the editor itself while the row keeps its place.
	 * On OK the text field is read back as component 0 of that panel.
	 */
	private Component addStringField(int index, String value, String name)
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setName(name);
		final JTextField jTxtField = new JTextField();
		jTxtField.setName(name);
			jTxtField.setColumns(12);
			GridBagConstraints gbc_jTxtField = new GridBagConstraints();
			jTxtField.setHorizontalAlignment(SwingConstants.LEFT);
			gbc_jTxtField.anchor = GridBagConstraints.WEST;
			gbc_jTxtField.insets = new Insets(10, 5, 5, 5);
			gbc_jTxtField.gridx = 1;
			gbc_jTxtField.gridy = index;
			panelDynamicFieldComponents.add(contentPanel, gbc_jTxtField);
			{
				jTxtField.setText(value);
			}
			contentPanel.add(jTxtField);
		return jTxtField;
	}

	/**
	 * Placeholder used when a field's type cannot be resolved. Its panel takes the name argument,
	 * which the caller passes as "Null field", not the field name.
	 */
	private Component addNullField(int index, String value, String name)
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setName(name);
		final JLabel jLblField = new JLabel();
		jLblField.setName(name);
			GridBagConstraints gbc_jLblField = new GridBagConstraints();
			jLblField.setHorizontalAlignment(SwingConstants.LEFT);
			gbc_jLblField.anchor = GridBagConstraints.WEST;
			gbc_jLblField.insets = new Insets(10, 5, 5, 5);
			gbc_jLblField.gridx = 1;
			gbc_jLblField.gridy = index;
			panelDynamicFieldComponents.add(contentPanel, gbc_jLblField);
			{
				jLblField.setText(value);
			}
			contentPanel.add(jLblField);
		return jLblField;
	}

	private Component addBooleanField(int index, boolean value, String name)
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setName(name);
		final JCheckBox jCheckBox = new JCheckBox();
		jCheckBox.setName(name);
			GridBagConstraints gbc_jCheckBox = new GridBagConstraints();
			jCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
			gbc_jCheckBox.anchor = GridBagConstraints.WEST;
			gbc_jCheckBox.insets = new Insets(10, 5, 5, 5);
			gbc_jCheckBox.gridx = 1;
			gbc_jCheckBox.gridy = index;
			panelDynamicFieldComponents.add(contentPanel, gbc_jCheckBox);
			{
				jCheckBox.setSelected(value);
			}
			contentPanel.add(jCheckBox);
		return jCheckBox;
	}

	/**
	 * The default SpinnerNumberModel has no minimum and a step of 1; only the maximum is set, to
	 * Integer.MAX_VALUE. The spinner's Integer value is what gets written back on OK.
	 */
	private Component addIntegerField(int index, Integer value, String name)
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setName(name);
		final JSpinner spinner = new JSpinner();
		final SpinnerNumberModel snm = new SpinnerNumberModel();
		snm.setMaximum(Integer.MAX_VALUE);
		spinner.setModel(snm);

		spinner.setName(name);
			GridBagConstraints gbc_spinner = new GridBagConstraints();
			gbc_spinner.anchor = GridBagConstraints.WEST;
			gbc_spinner.insets = new Insets(10, 5, 5, 5);
			gbc_spinner.gridx = 1;
			gbc_spinner.gridy = index;
			panelDynamicFieldComponents.add(contentPanel, gbc_spinner);
			{
				snm.setValue(value);
			}
			contentPanel.add(spinner);
		return spinner;
	}

	/**
	 * The value is shown through string concatenation, e.g. 2.5 becomes "2.5" and a null field
	 * shows "0.0". Only the wrapper panel carries the field name used for lookup; the text field's
	 * own name is a fixed string.
	 */
	private Component addDoubleField(int index, double value, String name)
	{

		JPanel contentPanel = new JPanel();
		contentPanel.setName(name);
		final JTextField jTxtField = new JTextField();
		jTxtField.setName("doubleValue");

		jTxtField.setColumns(8);
		GridBagConstraints gbc_jTxtField = new GridBagConstraints();
		jTxtField.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_jTxtField.anchor = GridBagConstraints.WEST;
		gbc_jTxtField.insets = new Insets(10, 5, 5, 5);
		gbc_jTxtField.gridx = 1;
		gbc_jTxtField.gridy = index;
		panelDynamicFieldComponents.add(contentPanel, gbc_jTxtField);
		{
			jTxtField.setText(value + "");
		}
		contentPanel.add(jTxtField);
		return jTxtField;
	}

	/**
	 * Builds one radio button per enum constant inside a ButtonGroup, so at most one can be
	 * selected. The button whose toString matches the current value's toString starts selected.
	 * For a null value the caller passes "", so normally no button starts selected. The panel
	 * itself is returned, so hiding it hides every button.
	 */
	private Component addEnumField(int index, Object[] values, Object value, String name)
	{

		JPanel radioPanel = new JPanel();
		radioPanel.setName(name);

		GridBagConstraints gbc_radioPanel = new GridBagConstraints();
		gbc_radioPanel.weightx = 150.0;
		// Only this second weightx assignment takes effect.
		gbc_radioPanel.weightx = 130.0;
		gbc_radioPanel.anchor = GridBagConstraints.WEST;
		gbc_radioPanel.insets = new Insets(10, 5, 5, 5);
		gbc_radioPanel.gridx = 1;
		gbc_radioPanel.gridy = index;
		panelDynamicFieldComponents.add(radioPanel, gbc_radioPanel);
		{
			final ButtonGroup bgroup = new ButtonGroup();
			JRadioButtonWithTag provinces = null;
			for (Object o : values)
			{
				if (o.toString().equals(value.toString()))
					provinces = new JRadioButtonWithTag(o, true);
				else
					provinces = new JRadioButtonWithTag(o, false);
				bgroup.add(provinces);
				radioPanel.add(provinces);
			}
		}
		return radioPanel;
	}

	/**
	 * Radio button that keeps the enum constant as its tag and uses its toString as both text and
	 * component name. On OK that name is passed to Enum.valueOf, so it resolves only when toString
	 * equals the constant's declared name.
	 */
	public class JRadioButtonWithTag extends JRadioButton
	{
		private static final long serialVersionUID = 1L;
		public Field field = null;
		private Object tag;

		public JRadioButtonWithTag(Object tag, boolean isSelected)
		{
			super();
			this.tag = tag;
			String name = this.tag.toString();
			this.setText(name);

			this.setName(name);
			this.setSelected(isSelected);

		}
	}

	/**
	 * Button whose initial caption is the toString of the field's value in the enclosing dialog's
	 * object; reflection errors are ignored and leave an empty caption. Callers replace the
	 * caption with "...". curList holds the list captured for ArrayList buttons.
	 */
	public class JButtonWithTag extends JButton
	{
		private static final long serialVersionUID = 1L;
		public Field field = null;
		public Object curList = null;

		public JButtonWithTag(Field field, Component thisDialog)
		{
			super();
			this.field = field;

			Object value = null;
			try
			{
				if (object != null)
					value = field.get(object);
			} catch (Exception e)
			{

			}
			String name = "";
			if (value != null)
				name = value.toString();

			this.setText(name);
			this.setName(name);

		}
	}

	/**
	 * Wraps the list captured when the row was built in a Ref and hands it to
	 * LharObjectEditor.configureListObject, together with this dialog as parent, the owning object
	 * and the field.
	 */
	public void btnEditArrayListactionPerformed(final Field field, Object curListObject)
	{
		Ref<Object> refCurListObj = new Ref<Object>(curListObject);
		LharObjectEditor.configureListObject(this, object, refCurListObj, field, goOneLevelDeep);
	}

	/**
	 * Reads the field again when the button is clicked rather than when the row was built. If
	 * reflection fails, the Ref carries null.
	 */
	public void btnEditClassActionPerformed(final Field field)
	{

		Object obj = null;
		try
		{
			obj = field.get(object);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		Ref<Object> refObject = new Ref<Object>(obj);
		LharObjectEditor.configureObject(this, refObject, goOneLevelDeep);

	}

	/**
	 * The list is read once here and stored in curList; the click handler passes that captured
	 * reference. The button is disabled when the list is null, and populateWithObj also disables
	 * it in one-level-deep mode.
	 */
	private Component addArrayListField(int index, final Field field)
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setName(field.getName());
		Object value = null;
		try
		{
			value = field.get(object);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		final JButtonWithTag jButton = new JButtonWithTag(field, parent);
		jButton.curList = value;
		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnEditArrayListactionPerformed(field, jButton.curList);
			}
		});
		jButton.setName("ArrayListEdit");

		jButton.setToolTipText("Edit");
		GridBagConstraints gbc_jButton = new GridBagConstraints();
		jButton.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_jButton.anchor = GridBagConstraints.WEST;
		gbc_jButton.insets = new Insets(10, 5, 5, 5);
		gbc_jButton.gridx = 1;
		gbc_jButton.gridy = index;
		panelDynamicFieldComponents.add(contentPanel, gbc_jButton);
		{
			jButton.setText("...");
		}
		contentPanel.add(jButton);
		jButton.setEnabled((value != null));
		return jButton;
	}

	/**
	 * Fallback editor for any type not matched earlier. Unlike the list button, it stays enabled
	 * even when the field value is null.
	 */
	private Component addClassField(int index, final Field field)
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setName(field.getName());
		Object value = null;
		try
		{
			value = field.get(object);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		final JButtonWithTag jButton = new JButtonWithTag(field, parent);
		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnEditClassActionPerformed(field);
			}
		});
		jButton.setName("ClassEdit");

		jButton.setToolTipText("Edit");
		GridBagConstraints gbc_jButton = new GridBagConstraints();
		jButton.setHorizontalAlignment(SwingConstants.LEFT);
		gbc_jButton.anchor = GridBagConstraints.WEST;
		gbc_jButton.insets = new Insets(10, 5, 5, 5);
		gbc_jButton.gridx = 1;
		gbc_jButton.gridy = index;
		panelDynamicFieldComponents.add(contentPanel, gbc_jButton);
		{
			jButton.setText("...");
		}
		contentPanel.add(jButton);

		return jButton;
	}

	/**
	 * Values are written into the object before the result is set to OK. Hiding the dialog then
	 * releases the caller's blocking setVisible(true).
	 */
	protected void btnOkActionPerformed(ActionEvent e)
	{
		updateObjectWithValuesFromDialog();
		dialogResult = JOptionPane.OK_OPTION;
		this.setVisible(false);
	}

	/**
	 * Hides without writing anything back, and dialogResult keeps its CANCEL_OPTION value.
	 */
	protected void btnCancelActionPerformed(ActionEvent e)
	{
		this.setVisible(false);
	}

	/**
	 * Swaps rather than shifts, e.g. [a, b, name, c] becomes [name, b, a, c]. If several fields
	 * are called "name", the last one found is moved. The array is changed in place.
	 */
	private static void moveNameFieldToStart(Field[] fields)
	{
		int nameIndex = -1;
		Field nameField = null;

		if (fields.length > 0)
		{

			for (int i = 0; i < fields.length; i++)
			{
				Field curField = fields[i];
				if (curField.getName().equals("name"))
				{
					nameField = curField;
					nameIndex = i;
				}
			}

			if (nameField != null)
			{
				Field tempFirstPointer = fields[0];
				fields[0] = nameField;
				fields[nameIndex] = tempFirstPointer;
			}
		}

	}

	/**
	 * index is the grid row and advances for every field, so XmlTransient fields still use up a
	 * row that stays empty. A null obj yields no fields and an empty form.
	 */
	public void populateWithObj(Object obj, boolean goOneLevelDeep)
	{

		Field[] fields = (obj != null) ? obj.getClass().getFields() : new Field[0];
		moveNameFieldToStart(fields);
		classMain = (obj != null) ? obj.getClass() : Object.class;
		object = obj;
		int index = 0;
		for (Field field : fields)
		{
			Component curComponent = null;
			Object value = null;
			try
			{
				if (obj != null)
					value = field.get(obj);
				else
					value = null;
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}

			String name = field.getName();
			LharReflection.FieldType fieldType = LharReflection.getFieldType(field);

			// XmlTransient fields get neither a label nor an editor. For the others, a null value
			// hides the label.
			if (fieldType != FieldType.AnnotationXmlTransient)
			{
				JLabel addLabel = addLabel(index, name);
				if (value == null)
					addLabel.setVisible(false);
			}

			Class<?> curType = field.getType();

			// For generic fields the element type from getArrayListClass1 replaces the declared
			// type. If it returns null, the row gets the null placeholder.
			if (fieldType == FieldType.Generic)
				curType = LharReflection.getArrayListClass1(obj, field);

			if (fieldType != FieldType.AnnotationXmlTransient)
				if (curType == null)
					curComponent = addNullField(index, "Null", "Null field");
				else if (curType == String.class)
					if (value != null)
						curComponent = addStringField(index, (String) value, name);
					else
						curComponent = addStringField(index, "", name);
				else if (curType == int.class || curType == Integer.class)
					if (value != null)
						curComponent = addIntegerField(index, (Integer) value, name);
					else
						curComponent = addIntegerField(index, 0, name);
				else if (curType == double.class || curType == Double.class)
				{
					if (value != null)
						curComponent = addDoubleField(index, (Double) value, name);
					else
						curComponent = addDoubleField(index, 0.0, name);
				}
				else if (curType == boolean.class || curType == Boolean.class)
				{
					if (value != null)
						curComponent = addBooleanField(index, (Boolean) value, name);
					else
						curComponent = addBooleanField(index, false, name);
				}
				else if (curType.isEnum())
				{
					Class<?> c = curType;
					Object[] enumConstants = c.getEnumConstants();
					if (value != null)
						curComponent = addEnumField(index, enumConstants, value, name);
					else
						curComponent = addEnumField(index, enumConstants, "", name);
				}
				else if (curType == ArrayList.class)
				{
					curComponent = addArrayListField(index, field);
					if (goOneLevelDeep)
						curComponent.setEnabled(false);
				}
				else
					curComponent = addClassField(index, field);
			index++;
			if (curComponent != null)
			{
				// The READ_ONLY access type only disables the editor; the OK handler still reads
				// and writes back its unchanged value.
				LharAnnoObjectEditorInfo lharAnno = field.getAnnotation(LharAnnoObjectEditorInfo.class);
				if (lharAnno != null)
				{
					if (lharAnno.accessType() == LharAnnoObjectEditorInfo.AccessType.READ_ONLY)
						curComponent.setEnabled(false);

				}
				// A null value keeps its row, label and editor but hides them. On OK a hidden
				// editor is skipped, so the field stays null.
				if (value == null)
					curComponent.setVisible(false);

			}

		}
		// Sizes the dialog to the rows just added, which is why init lays out the panels first.
		pack();
		return;
	}

	/**
	 * Reads classMain's fields again and finds each one's editor panel by field name, so field
	 * order does not matter. Only String, int, double, boolean and enum fields are written here;
	 * list and class fields are not.
	 */
	public void updateObjectWithValuesFromDialog()
	{
		Field[] fields = classMain.getFields();

		for (Field field : fields)
		{
			String name = field.getName();
			LharReflection.FieldType fieldType = LharReflection.getFieldType(field);
			Class<?> curType = field.getType();

			if (fieldType == FieldType.Generic)
				curType = LharReflection.getArrayListClass1(object, field);

			if (fieldType != FieldType.AnnotationXmlTransient)
				if (curType == String.class)
				{
					JPanel panel = getAutoPopPanelByName(name.toString());
					JTextField jTxt = (JTextField) panel.getComponent(0);
					String value = jTxt.getText();
					// The editor is hidden when the field was null at load time, so skipping it
					// here leaves the field null.
					if (jTxt.isVisible())
						setObject(object, value, field);
				}
				else if (curType == int.class || curType == Integer.class)
				{
					JPanel panel = getAutoPopPanelByName(name.toString());
					JSpinner jSpner = (JSpinner) panel.getComponent(0);
					Object value = jSpner.getModel().getValue();
					if (jSpner.isVisible())
						setObject(object, value, field);
					java.util.List<Object> objList = new ArrayList<>();
				}
				else if (curType == double.class || curType == Double.class)
				{
					JPanel panel = getAutoPopPanelByName(name.toString());
					JTextField jTxt = (JTextField) panel.getComponent(0);
					// Double.valueOf throws NumberFormatException on text that is not a number.
					// That failure is printed and swallowed, so the field keeps its old value.
					try
					{
						if (jTxt.isVisible())
						{
							Double value = Double.valueOf(jTxt.getText());
							setObject(object, value, field);
						}
					} catch (NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				else if (curType == boolean.class || curType == Boolean.class)
				{
					JPanel panel = getAutoPopPanelByName(name.toString());
					JCheckBox jChkBx = (JCheckBox) panel.getComponent(0);
					Object value;
					if (jChkBx.isSelected())
						value = true;
					else
						value = false;
					// The checkbox state is turned into a Boolean first, and it is written only
					// when the checkbox is visible.
					if (jChkBx.isVisible())
						setObject(object, value, field);
				}
				else if (field.getType().isEnum())
				{
					JPanel panel = getAutoPopPanelByName(name.toString());
					JRadioButton jRadioBtn;

					// Only the selected button is converted; with no selection, the field is left
					// unchanged.
					Component[] radioBtns = panel.getComponents();
					for (Component comp : radioBtns)
					{
						jRadioBtn = (JRadioButton) comp;
						if (jRadioBtn.isSelected())
						{
							jRadioBtn.getName();
							String ComName = comp.getName();
							Class enumType = null;

							try
							{
								enumType = field.getType();
								// Uses the raw component name, whereas getEnumFromString trims and
								// upper-cases its input first.
								Enum convrtedEnum = Enum.valueOf(enumType, ComName);
								setObject(object, convrtedEnum, field);
							} catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}

						}
					}

				}
		}
	}

	/**
	 * Trims and upper-cases before the lookup, e.g. " red " looks up RED. Returns null for a null
	 * class, null text or no matching constant.
	 */
	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string)
	{
		if (c != null && string != null)
		{
			try
			{
				return Enum.valueOf(c, string.trim().toUpperCase());
			} catch (IllegalArgumentException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Scans only the direct children of the fields panel and returns the first one with that name,
	 * or null when none matches.
	 */
	public JPanel getAutoPopPanelByName(String name)
	{
		Component[] components = panelDynamicFieldComponents.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			if ((components[i].getName() != null) && (components[i].getName().equals(name)))
				return (JPanel) components[i];
		}
		return null;
	}

	/**
	 * Field.set unboxes wrappers for primitive fields, e.g. an Integer into an int field. Any
	 * failure is printed and swallowed, so the field keeps its old value.
	 */
	public void setObject(Object obj, Object value, Field field)
	{

		try
		{
			field.set(obj, value);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Serialises the current object through LharXmlSerializer. JAXB and IO failures are only
	 * printed, so the caller gets no signal that the save failed.
	 */
	public void save(String fileName)
	{
		{
			try
			{
				LharXmlSerializer.save(fileName, object);
			} catch (JAXBException | IOException e1)
			{
				e1.printStackTrace();
			}
		}
	}
}
