/*
 * Describes one test, bound to XML through JAXB: its field lists, time limits, popups, functions
 * and required firmware. clone deep-copies these lists so a run can change its copy. The query
 * helpers filter fields by Field.Type and output display type.
 * glueFunctionOutputsToFunctionInputsWithSameName links functions together by making inputs share
 * the descriptor object of a same-named output.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharAnnoObjectEditorInfo;
import za.co.tellalix.tools.LharLogger;

public class Test implements Cloneable{
	private LharLogger logger = new LharLogger(Test.class);
	@XmlElementWrapper(name="Fields")
	@XmlElement(name="Field")
	@LharAnnoObjectEditorInfo(containerType=LharAnnoObjectEditorInfo.ContainerType.LIBRARY, editType=LharAnnoObjectEditorInfo.EditType.MUST_SHOW_GENERIC_VAL_POPUP)
	public ArrayList<FieldDescriptor> fields;

	@XmlElementWrapper(name="FieldsToWriteOnInit")
	@XmlElement(name="Field")
	@LharAnnoObjectEditorInfo(containerType=LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
	public ArrayList<FieldDescriptor> fieldsToWriteOnInit;

	@XmlElementWrapper(name="FieldsToWriteAtEnd")
	@XmlElement(name="Field")
	@LharAnnoObjectEditorInfo(containerType=LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
	public ArrayList<FieldDescriptor> fieldsToWriteAtEnd;

	/**
	 * hasTimeout is true only when this is not null and above 0.
	 */
	public Integer timeOut = 3600;
	/**
	 * hasTimeMininum uses the same test: not null and above 0.
	 */
	public Integer timeMinimum = 5;
	public String popupMessage = "";
	public String popupMessageForceWait = "";
	public ArrayList<UserInputPopup> userInputPopups = new ArrayList<>();
	@XmlElementWrapper(name="Functions")
	@XmlElement(name="Function")
	public ArrayList<Function> functions = null;
	public Boolean noSyncRequired = false;
	public ArrayList<String> requiredFirmware = new ArrayList<>();

	/**
	 * super.clone copies references only, so each list is then rebuilt from cloned elements. The
	 * five lists are rebuilt only when fields is not null; otherwise they stay shared with the
	 * original. Inside that branch the other four lists must not be null. requiredFirmware always
	 * gets a new list. Test implements Cloneable, so the catch is not reached through super.clone.
	 */
	@Override
	public Test clone()
	{
		Test newTest = null;
		try
		{
			newTest = (Test)super.clone();

			if (this.fields != null)
			{
				newTest.fields = new ArrayList<>();
				for (FieldDescriptor field : this.fields)
				{
					FieldDescriptor newField = field.clone();
					newTest.fields.add(newField);
				}
				newTest.fieldsToWriteOnInit = new ArrayList<>();
				for (FieldDescriptor field : this.fieldsToWriteOnInit)
				{
					FieldDescriptor newField = field.clone();
					newTest.fieldsToWriteOnInit.add(newField);
				}
				newTest.fieldsToWriteAtEnd = new ArrayList<>();
				for (FieldDescriptor field : this.fieldsToWriteAtEnd)
				{
					FieldDescriptor newField = field.clone();
					newTest.fieldsToWriteAtEnd.add(newField);
				}
				newTest.userInputPopups = new ArrayList<>();
				for (UserInputPopup popup : this.userInputPopups)
				{
					UserInputPopup newPopup = (UserInputPopup)popup.clone();
					newTest.userInputPopups.add(newPopup);
				}
				newTest.functions = new ArrayList<>();
				for (Function function : this.functions)
				{
					Function newFunction = (Function)function.clone();
					newTest.functions.add(newFunction);
				}
			}

			newTest.requiredFirmware = new ArrayList<>();
			for (String requiredFirmware : this.requiredFirmware)
			{
				String newField = requiredFirmware + "";
				newTest.requiredFirmware.add(newField);
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		return newTest;
	}
	
	/**
	 * Ignores its argument and always returns true.
	 */
	public boolean run(ArrayList<Object> functionResults)
	{
		return true;
	}

	/**
	 * Returns true at the first field whose implementation type is User; fields must not be null.
	 */
	public boolean containsUserDefinedField()
	{
		int v = 5;
		for (FieldDescriptor fieldDescriptor : this.fields)
		{
			if (fieldDescriptor.implementation.type == Field.Type.User)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * i must be a valid index into fields, or get throws IndexOutOfBoundsException.
	 */
	public boolean containsUserDefinedFieldAtIndex(int i)
	{
		FieldDescriptor fieldDescriptor = this.fields.get(i);
		if (fieldDescriptor.implementation.type == Field.Type.User)
		{
		}
		if (fieldDescriptor.implementation.type == Field.Type.User)
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs the given functions in order against the node, not this.functions, and joins all their
	 * results into one flat list.
	 */
	public ArrayList<Object> getUserCreatedResults(MasterController mc, Node node, ArrayList<Function> functions2)
	{
		ArrayList<Object> functionResults = new ArrayList<>();
		int i = 4;
		for (Function function : functions2)
		{
			if (function.name.equals("Logical Success"))
			{
				int z = 5;
			}
			ArrayList<Object> result = function.execute(mc, node, false);
			for (Object object : result)
			{
				functionResults.add(object);
			}
		}
		return functionResults;
	}

	/**
	 * Returns the first output field named nameToFind, searching functions in array order and
	 * skipping currentFunction by identity; returns null if none matches.
	 */
	private static FieldDescriptor getOutputFieldWithSameName(Function[] functions, Function currentFunction, String nameToFind)
	{
		for (int i = 0; i < functions.length; i++)
		{
			Function function = functions[i];
			if (function != currentFunction)
			{
				for (FieldDescriptor fieldDescriptor : function.outputFields)
				{
					if (fieldDescriptor.name.equals(nameToFind))
					{
						return fieldDescriptor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Any input that shares its name with another function's output is replaced by that same
	 * descriptor object. For example, if F1 outputs "Temp" and F2 takes input "Temp", both then
	 * hold one instance. set does not change the list's structure, so it is allowed inside the
	 * for-each loop.
	 */
	private void glueFunctionOutputsToFunctionInputsWithSameName()
	{
		Function[] tempFunctions = new Function[this.functions.size()];
		this.functions.toArray(tempFunctions);

		for (int i = 0; i < tempFunctions.length; i++)
		{
			Function function = tempFunctions[i];
			int j = 0;
			for (FieldDescriptor fieldDescriptor : function.inputFields)
			{
				FieldDescriptor sameNamedOutputField = getOutputFieldWithSameName(tempFunctions, function, fieldDescriptor.name);
				if (sameNamedOutputField != null)
				{
					function.inputFields.set(j, sameNamedOutputField);
				}
				j++;
			}
		}
	}

	/**
	 * Does nothing when the names differ. Otherwise field takes fieldToChange's implementation,
	 * either the same object or a clone of it when cloneImplementation is true.
	 */
	public static void setField(FieldDescriptor fieldToChange, FieldDescriptor field, boolean cloneImplementation)
	{
		if (fieldToChange.name.equals(field.name))
		{
			if (field.name.equals("Heater Manual"))
			{
				int i = 5;
			}

			//Only clone the actual implementation when asked to, otherwise it is shared
			FieldDescriptor originalFieldToChange = fieldToChange;
			Field implClone = fieldToChange.implementation;
			if (cloneImplementation)
			{
				FieldDescriptor aClone = fieldToChange.clone();
				implClone = fieldToChange.implementation.clone();
			}
			field.implementation = implClone;
		}
	}

	public ArrayList<FieldDescriptor> getOutputFieldsInTestDisplay()
	{
		ArrayList<FieldDescriptor> outputFieldsInTest = new ArrayList<>();
		for (FieldDescriptor fieldDescriptor : this.fields)
		{
			if ((fieldDescriptor.implementation.outputDisplayType == Field.OutputDisplayType.InTest || fieldDescriptor.implementation.outputDisplayType == Field.OutputDisplayType.InTestAndLog))
			{
				outputFieldsInTest.add(fieldDescriptor);
			}
		}
		return outputFieldsInTest;
	}

	/**
	 * Unlike the test display, a field here also needs its parent test enabled.
	 */
	public ArrayList<FieldDescriptor> getOutputFieldsLogDisplay()
	{
		ArrayList<FieldDescriptor> fieldsInLog = new ArrayList<>();
		for (FieldDescriptor fieldDescriptor : this.fields)
		{
			if (fieldDescriptor.implementation.parentTest.enabled && (fieldDescriptor.implementation.outputDisplayType == Field.OutputDisplayType.InLog || fieldDescriptor.implementation.outputDisplayType == Field.OutputDisplayType.InTestAndLog))
			{
				fieldsInLog.add(fieldDescriptor);
			}
		}
		return fieldsInLog;
	}

	/**
	 * Here a field counts only when it has the given type and is shown in the test (InTest or
	 * InTestAndLog); returns false when fields is null.
	 */
	public boolean containsEnabledFieldOfType(Field.Type lookFor)
	{
		if (this.fields != null)
		{
			for (FieldDescriptor fieldDescriptor : this.fields)
			{
				if (fieldDescriptor.implementation.type == lookFor)
				{
					if ((fieldDescriptor.implementation.outputDisplayType == Field.OutputDisplayType.InTest || fieldDescriptor.implementation.outputDisplayType == Field.OutputDisplayType.InTestAndLog))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean hasTimeout()
	{
		if (this.timeOut != null && this.timeOut > 0)
		{
			return true;
		}
		return false;
	}

	public boolean hasTimeMininum()
	{
		if (this.timeMinimum == null)
		{
			return false;
		}
		if (this.timeMinimum > 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return " (.)";
	}

	/**
	 * Collects the distinct SDO indexes of Node-type fields, in the order first seen.
	 */
	public ArrayList<Integer> getAllUsedSdos()
	{
		ArrayList<Integer> allUsedSdos = new ArrayList<>();
		for (FieldDescriptor field : this.fields)
		{
			if (field.implementation.type == Field.Type.Node)
			{
				if (allUsedSdos.contains(field.implementation.sdoIndex) == false)
				{
					allUsedSdos.add(field.implementation.sdoIndex);
				}
			}
		}
		return allUsedSdos;
	}
}
