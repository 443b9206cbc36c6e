/*
 * Function applies one operator to a node's input values and hands the results to its output
 * fields. execute gathers inputs through FieldDescriptor.gextValue and adds the extra string
 * arguments, either appended or interleaved. It runs LharOperatorRunner.runCmd, parses the
 * returned text with LharBatchRunner.tryParse1, then walks the output fields: it requests SDO
 * writes on the controller and caches and persists user-field results. A per-node countdown,
 * decremented once per call, throttles execution when checkingIntervalInSeconds is nonzero. The
 * completed flag is shared by all nodes and is set by a true result in checkUntilResultIsTrue mode
 * or after a one-off write.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharAnnoObjectEditorInfo;
import za.co.tellalix.tools.LharBatchRunner;
import za.co.tellalix.tools.LharCloneable;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharOperatorRunner;
import za.co.tellalix.tools.Ref;

@XmlRootElement
public class Function implements LharCloneable, Cloneable 
{
    public enum Applicable
    {
    	SingleNode,
        AllConnected;
    }

    private LharLogger logger = new LharLogger(Function.class);
	public String name = "";
    public LharOperatorRunner.OperatorCmd operation = LharOperatorRunner.OperatorCmd.Equal;
	public int delayBeforeStartChecking = 0;//how long do we wait to first we check the values after calling setup
    public int checkingIntervalInSeconds = 0;//how often do we check?
    public boolean onlyExecuteWhenInputIsTrue = false;
    /**
     * List order is the operator's argument order, since inputs are placed positionally.
     */
    @XmlElement(name="InputField") @LharAnnoObjectEditorInfo(containerType = LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
    public ArrayList<FieldDescriptor> inputFields = new ArrayList<>();
    @XmlElement(name="ExtraBatchArgument")
    public ArrayList<String> extraBatchArguments = new ArrayList<>();
    @XmlElement(name="OutputField") @LharAnnoObjectEditorInfo(containerType = LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
    public ArrayList<FieldDescriptor> outputFields = new ArrayList<>();
    /**
     * Only execute sets this flag, and nothing shown resets it.
     */
    @XmlTransient
    public boolean completed;
    public boolean alternateBatchArguments = false;
    public boolean alwaysCheck;//dont stop after first check completes
    public boolean checkUntilResultIsTrue = false;//if this is true then wait locally until fn result is true
    @XmlTransient 
    HashMap<String, Integer> nodeSecondsUntilExecuteTimers = new HashMap<>();
    /**
     * Only updated when the "Ref Base MHz" output changes, and decides whether that run is logged.
     */
    private Object lastValue = null;//used for logging on change
    
	public Function(){}
	
	public <T> Object createNew(T value, boolean b) {
		return new Function();
	}
	
	/**
	 * The lists are kept by reference. A null extraBatchValues keeps the empty default list.
	 */
	public Function(LharOperatorRunner.OperatorCmd operatorCommand, int delayBeforeStartChecking, ArrayList<FieldDescriptor> inputs, ArrayList<FieldDescriptor> outputs, ArrayList<String> extraBatchValues)
	{
		this.operation = operatorCommand;
		this.delayBeforeStartChecking = delayBeforeStartChecking;
		this.inputFields = inputs;
		this.outputFields = outputs;
		if(extraBatchValues != null) this.extraBatchArguments = extraBatchValues;
	}

    /**
     * Gives the clone its own timers and its own lists, so adding or removing entries does not
     * affect the original.
     */
    @Override
	public Object clone()
    {
    	try 
    	{
    		Function c = (Function) super.clone();
    		c.nodeSecondsUntilExecuteTimers = new HashMap<>();
    		
    		// the field descriptors themselves are shared references, only the lists are new
    		c.inputFields = new ArrayList<>();
    		for (FieldDescriptor f : inputFields)
    		{
    			f.clone();
    			c.inputFields.add(f);
    		}
    		
    		{
    			c.extraBatchArguments = (ArrayList<String>) extraBatchArguments.clone();
        		for(String s : extraBatchArguments) { String b = s + "";};
    		}
    		
    		c.outputFields = new ArrayList<>();
    		for (FieldDescriptor f : outputFields)
    		{
    			f.clone();
    			c.outputFields.add(f);
    		}
    		return c;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Puts input values at even slots and extras at odd slots, and fills the rest from whichever
     * list remains. Example: inputs A,B,C with extra x give [A, x, B, C]. Exceptions are printed
     * and not rethrown.
     */
    private void orderArgumentsAlternately(Object[] a, Node node)
    {
		try 
		{
			int extraIndex = 0;
			int fD = 0;
			boolean doneFd = false, doneExtra = false;
			for(int fdI = 0; fdI < a.length; fdI++)
			{
				//prefer fd first then extra
				if(!doneFd && (fdI % 2 == 0 || doneExtra))
				{
					if(fD == inputFields.size() - 1) doneFd = true;
					FieldDescriptor f = inputFields.get(fD);
					if(f.name.equals("Logical Success?")) { int y = 6;}
					a[fdI] = f.gextValue(node);
					fD++;
				}
				else if((fdI % 2 == 1 || doneFd))
				{
					if(extraIndex == extraBatchArguments.size() - 1) doneExtra = true;
					a[fdI] = extraBatchArguments.get(extraIndex);
					extraIndex++;
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Starts a node's countdown at the full interval the first time the node is seen.
     */
    private int getSecondsUntilExecuteForNode(Node node)
    {
    	String serial = node.getSerialNumber();
		if(!nodeSecondsUntilExecuteTimers.containsKey(serial)) nodeSecondsUntilExecuteTimers.put(serial, checkingIntervalInSeconds);
		return nodeSecondsUntilExecuteTimers.get(serial);
    }

    /**
     * replace only updates an existing key, so getSecondsUntilExecuteForNode must have created the
     * entry first.
     */
    private void setSecondsUntilExecuteForNode(Node node, int value)
    {
		String serial = node.getSerialNumber();
		Object old = nodeSecondsUntilExecuteTimers.replace(serial, value);
		old = nodeSecondsUntilExecuteTimers.replace(serial, value);
    }
    
    /**
     * Counts down the per-node timer and allows execution once it has run out,
     * then restarts the timer with the checking interval.
     */
    private boolean allowExecute(Node node)
    {
    	if(checkingIntervalInSeconds == 0) return true;
    	int secondsUntilExecute = getSecondsUntilExecuteForNode(node);
    	// The countdown must go below zero, so execution happens once every interval + 2 calls.
    	// Example: with an interval of 2, calls see 2, 1, 0 (false each time), then -1 (true,
    	// reset to 2).
    	if(secondsUntilExecute < 0)
    	{
    		if(name.equals("Must go to 100")) { int k = 5;k++;}
			setSecondsUntilExecuteForNode(node,checkingIntervalInSeconds);
    		return true;
    	}
    	if(name.equals("Must go to 100")) { int k = 5;k++;}
		setSecondsUntilExecuteForNode(node,--secondsUntilExecute);
    	return false;
    }
    
    /**
     * The returned list holds only user-field results. It is empty when throttled or gated by the
     * first input, and null when the operator reports an exception or anything throws.
     */
    public ArrayList<Object> execute(MasterController controller, Node node, boolean writeToNode)//returns result
    {
    	int z = 6;
    	ArrayList<Object> results = new ArrayList<>();
        // When throttled the try block is skipped entirely and the empty list is returned.
        if(allowExecute(node))
        try
        {
        	if(writeToNode) z++;
        	if(name.equals("Auto Zone Success?")) { int k = 5;k++;}
            
            final Object[] a = new Object[inputFields.size() + extraBatchArguments.size()];
            if(writeToNode) { int j = 5;}
            if(alternateBatchArguments && extraBatchArguments.size() != 0) orderArgumentsAlternately(a, node);
            else
            {
            	// The bound equals inputFields.size(), so the extras then fill the tail starting
            	// at that index.
            	for(int i = 0; i < a.length - (extraBatchArguments.size()); i++) 
            	{
            		FieldDescriptor f = inputFields.get(i);
                    if(f.name.equals("Max Position Reached")) z++;
                    a[i] = f.gextValue(node);
            	}
            	
            	int i = inputFields.size();
                for(String s : extraBatchArguments) {a[i] = s;i++;}
            }
            
            // The gate compares the first argument's string form with "true" or "True". With no
            // arguments at all it always returns the empty list.
            if(onlyExecuteWhenInputIsTrue && (a.length <= 0 || (!(a[0]+"").equals("true") && !(a[0]+"").equals("True")))) return results;
            
              if(name.equals("Auto Zone Success?")) { int i = 5;i++;}
            
            Ref isException = new Ref<Boolean>(false);
            String result = LharOperatorRunner.runCmd(operation,isException,a);
            // Null here tells the caller the operator failed, as distinct from an empty result.
            if((boolean)isException.get()) { return null;}
            Object[] values = LharBatchRunner.tryParse1(result);
            int index = 0;
            boolean logFnResult = false;
            
            for (FieldDescriptor f : outputFields) 
            {
            	
				if(values.length == index) index--;//fewer results than outputs: reuse the last one
            	Object value = values[index];

				// Once values run out, index is held at the last element, so every remaining
				// output gets the final parsed value.
				index++;
				
				if(f.implementation.type != Field.Type.User)
				{		
					if(writeToNode)
					{
						String txt = String.format("Writing to node: fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s, fnName=%s", 
		                		f.name, node.getTypeCode(), node.getSerialNumber(), f.implementation.sdoIndex, f.implementation.fieldIndex, value, name);
						// gextValue reads the node live and refreshes its cache. A write is
						// requested only when the new value differs and is not the string "null".
						if(!value.equals("null") && !value.equals(f.gextValue(node)))
						{
							logger.writeWarning(txt);
		                	controller.requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), f.implementation.sdoIndex, f.implementation.fieldIndex, value);
						}
					}
				}
				else
				{
					String txt = String.format("fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s, fnName=%s", 
	                		f.name, node.getTypeCode(), node.getSerialNumber(), f.implementation.sdoIndex, f.implementation.fieldIndex, value, name);
					
					//if its user coded mapped to a NODE AND you get a different value then write it up
					//then just set the value
					if(!value.equals("null") && f.implementation.sdoIndex != null && f.implementation.sdoIndex > 0
					&& f.implementation.fieldIndex != null && f.implementation.fieldIndex > 0
					&& !value.equals(node.getFieldValue(f.implementation.sdoIndex, f.implementation.fieldIndex)))
					{
						logger.writeWarning(txt);
						controller.requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), f.implementation.sdoIndex, f.implementation.fieldIndex, value);
					}
					// The result is cached for this node even when no SDO write was requested.
					f.sextValue(node, value);
					
					// Persisted values are keyed by field name, so same-named fields across
					// functions share one slot.
					if(f.implementation.retain == UserInputPopup.Persist.Forever) Workspace.workspace.persistantValues.put(f.name, value);
					else if(f.implementation.retain == UserInputPopup.Persist.DuringTest) TestPanel.persistantDuringTestValues.put(f.name, value);
					
					if(!(lastValue + "").equals(value + ""))
					{
						if(f.name.equals("Ref Base MHz"))
						{
							logFnResult = true;
							lastValue = value;
						}
					}
					// Only user-type outputs contribute to the returned list.
					results.add(value);
				}
			}
            
			if(checkUntilResultIsTrue)
			{
				// Any Boolean true among the parsed values completes the function, whatever output
				// it belongs to.
				for(int i = 0; i < values.length; i++)
				{
					Object qBool = values[i];
					if(qBool instanceof Boolean)
					{
						Boolean b = (Boolean)qBool;
						if(b) 
						{
							completed = true;
							break;
						}
					}
				}
			}
            
            if(writeToNode && !alwaysCheck) completed = true;//once off write completes immediately
            
            String txt = String.format("name=%s, values=%s, result=%s, complete=%s", name, Arrays.toString(a), results.toString(), completed + "");
			// Functions with alwaysCheck run repeatedly, so they are logged only when the tracked
			// value changed.
			if(!alwaysCheck || logFnResult)	logger.writeInfo(txt);
        } 
        catch (Exception e) 
        {
        	// Errors are logged with the function name and reported as null, like an operator
        	// exception.
        	logger.writeSevere("Not able to execute function " + name);
			e.printStackTrace();
			return null;
		}
		return results;
    }
    

    public String toString()
    {
    	return name;
    }
    
}
