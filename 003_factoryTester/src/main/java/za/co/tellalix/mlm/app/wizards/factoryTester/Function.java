/*
 * Runs one test step for a node: gathers input values from FieldDescriptors plus extra string
 * arguments, hands them to LharOperatorRunner with the chosen operation, parses the answer and
 * spreads it over the output fields. Non-User outputs are written to the node over SDO when
 * requests are allowed and the value differs; User outputs may also be written, are cached per
 * node, can be persisted, and form the returned list. A per-node countdown throttles how often the
 * operation runs, and completed records when the step is done.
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
import za.co.tellalix.tools.r;

@XmlRootElement
public class Function  implements LharCloneable, Cloneable {
	private LharLogger logger = new LharLogger(Function.class);
	
	public String name = "";
	public LharOperatorRunner.OperatorCmd operation = LharOperatorRunner.OperatorCmd.Equal;
	public int delayBeforeStartChecking = 0;
	public int checkingIntervalInSeconds = 0;
	/**
	 * When set, the operation runs only if the first gathered value prints as "true" or "True";
	 * otherwise execute returns an empty list.
	 */
	public boolean onlyExecuteWhenInputIsTrue = false;
	@LharAnnoObjectEditorInfo(containerType = LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
	@XmlElement(name="InputField")
	public ArrayList<FieldDescriptor> inputFields = new ArrayList<FieldDescriptor>();
	@XmlElement(name="ExtraBatchArgument")
	public ArrayList<String> extraBatchArguments = new ArrayList<String>();
	@LharAnnoObjectEditorInfo(containerType = LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
	@XmlElement(name="OutputField")
	public ArrayList<FieldDescriptor> outputFields = new ArrayList<FieldDescriptor>();
	@XmlTransient
	public boolean completed;
	/**
	 * Interleaves input values with extra arguments instead of putting all inputs first; see
	 * orderArgumentsAlternately.
	 */
	public boolean alternateBatchArguments = false;
	/**
	 * When false, any run with doRequestToNodes marks the function completed; when true, the info
	 * log is also skipped unless a Ref Base MHz output changed.
	 */
	public boolean alwaysCheck;
	/**
	 * Marks the function completed as soon as any parsed answer value is a Boolean true.
	 */
	public boolean checkUntilResultIsTrue = false;
	
	public Function(){}
	
	/**
	 * The lists are kept by reference; a null extra-argument list leaves the empty default in
	 * place.
	 */
	public Function(LharOperatorRunner.OperatorCmd operatorCmd, int delayBeforeStartChecking, ArrayList<FieldDescriptor> inputFields, ArrayList<FieldDescriptor> outputFields, ArrayList<String> extraBatchArguments){
		this.operation = operatorCmd;
		this.delayBeforeStartChecking = delayBeforeStartChecking;
		this.inputFields = inputFields;
		this.outputFields = outputFields;
		if (extraBatchArguments != null)
			this.extraBatchArguments = extraBatchArguments;
	}
	
	public  <T> Object createNew(T value, boolean clearSubLists) {
		return new Function();
	}
	
    @Override
    public Object clone(){
        try {
            Function clone = (Function) super.clone();
            // The clone gets a fresh timer map and new lists, so its per-node countdowns start
            // over and adding or removing list entries stays separate from the original.
            clone.nodeSecondsUntilExecuteTimers = new HashMap<String, Integer>();
            clone.inputFields = new ArrayList<FieldDescriptor>();
            for(FieldDescriptor curFd : this.inputFields){
            	curFd.clone();  //A bit mal. (See how we clone arrayList of strings.)
            	clone.inputFields.add(curFd);
            }
            clone.extraBatchArguments = (ArrayList<String>) this.extraBatchArguments.clone();
            for(String curBa : this.extraBatchArguments){
            	String cloneBa = String.valueOf(curBa);
            	curBa =  cloneBa;
            }
            clone.outputFields = new ArrayList<FieldDescriptor>();
            for(FieldDescriptor curFd : this.outputFields){
            	curFd.clone(); //A bit mal. (See how we clone arrayList of strings.)
            	clone.outputFields.add(curFd);
            }
            
            return clone;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

	/**
	 * Puts input values at even positions and extra arguments at odd ones, and once either list
	 * runs out fills the remaining slots from the other. For example inputs A,B with arguments
	 * x,y,z give A,x,B,y,z, and inputs A,B,C with argument x give A,x,B,C. An exception is printed
	 * and leaves the unfilled slots null.
	 */
	private void orderArgumentsAlternately(Object[] values, Node node) {
		try{
	    	int oddCounter = 0;
	    	int   evenCounter = 0;
			boolean noMoreInputFieldsLeft = false;
			boolean noMoreExtraArgsLeft = false;
			for (int i=0;i<values.length;i++){
				if ((noMoreInputFieldsLeft == false) && (((i%2) == 0) || (noMoreExtraArgsLeft == true))){
					if (oddCounter == inputFields.size()-1)
						noMoreInputFieldsLeft = true;
					FieldDescriptor fieldToReadAndPassToBat = inputFields.get(oddCounter);
					if (fieldToReadAndPassToBat.name.equals("Logical Success?")){
						int i1=6;
					}
			    	Object value = fieldToReadAndPassToBat.gextValue(node);
			    	values[i] = value;
					oddCounter++;
				}
				else if (((i%2) == 1) || (noMoreInputFieldsLeft == true)){
					if (evenCounter == extraBatchArguments.size()-1)
						noMoreExtraArgsLeft = true;
					values[i] = extraBatchArguments.get(evenCounter);
					evenCounter++;
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Last Ref Base MHz output seen, held once for all nodes; a change sets valChanged so the run
	 * is logged even when alwaysCheck is on.
	 */
	private Object lastValue = null;

	@XmlTransient
	HashMap<String, Integer> nodeSecondsUntilExecuteTimers = new HashMap<String, Integer>();

	private int getSecondsUntilExecuteForNode(Node node) {
		String serial = node.getSerialNumber();
		if (!nodeSecondsUntilExecuteTimers.containsKey(serial))
			nodeSecondsUntilExecuteTimers.put(serial, checkingIntervalInSeconds);
		int secsUntilExcecute = nodeSecondsUntilExecuteTimers.get(serial);
		return secsUntilExcecute;
	}
	
	/**
	 * replace only updates an existing key; allowExecute always calls
	 * getSecondsUntilExecuteForNode first, which creates it.
	 */
	private void setSecondsUntilExecuteForNode(Node node, int secondsUntilExecute) {
		String serial = node.getSerialNumber();
		@SuppressWarnings("unused")
		int secsUntilExcecute = nodeSecondsUntilExecuteTimers.replace(serial, (secondsUntilExecute));
		secsUntilExcecute = nodeSecondsUntilExecuteTimers.replace(serial, secondsUntilExecute);
	}

	/**
	 * With an interval of 2 a node's counter runs 2, 1, 0, -1: the first three calls return false
	 * and the fourth returns true and resets to 2, so the operation runs every interval + 2 calls.
	 * An interval of 0 allows every call.
	 */
	private boolean allowExecute(Node node) {
		if (checkingIntervalInSeconds==0)
			return true;
		else {
			int secondsUntilExecute = getSecondsUntilExecuteForNode(node);
			if (secondsUntilExecute < 0) {
				if (this.name.equals("Must go to 100")) {
					int aa = 5;
					aa++;
				}
				setSecondsUntilExecuteForNode(node, checkingIntervalInSeconds);
				return true;
			}
			else {
				if (this.name.equals("Must go to 100")) {
					int aa = 5;
					aa++;
				}
				secondsUntilExecute--;
				setSecondsUntilExecuteForNode(node, secondsUntilExecute);
				return false;
			}
		}
	}
	

	public ArrayList<Object> execute(MasterController masterController, Node node, boolean doRequestToNodes){
		int aab=6;
		ArrayList<Object> result = new ArrayList<Object>();
		if (allowExecute(node)) {
			try{
				if (doRequestToNodes){
					int i=6; //Just a dummy.
				}
				if (this.name.equals("Auto Zone Success?")){
					int aa=5;
					aa++;
				}
				// One slot per input field and per extra argument, in whichever order is chosen
				// below.
				Object values[] = new Object[inputFields.size()+extraBatchArguments.size()];
				if (doRequestToNodes){
					int i=5;
				}

				// Default order is all input values first, then the extra arguments in list order;
				// this path is also taken whenever there are no extra arguments.
				if (!alternateBatchArguments || extraBatchArguments.size()==0){ //Try it outside on the olldfashioned way
					for (int i = 0; i < values.length-extraBatchArguments.size(); i++){
				    	FieldDescriptor fieldToReadAndPassToBat = inputFields.get(i);
				    	if (fieldToReadAndPassToBat.name.equals("Max Position Reached")) {
				    		int z=6;
				    		z++;
				    	}
				    	Object value = fieldToReadAndPassToBat.gextValue(node);
				    	values[i] = value;
					}
					int i = inputFields.size();
					for (String curArg : extraBatchArguments) {
						values[i] = curArg;
				    	i++;
					}
				}
				else{
					orderArgumentsAlternately(values, node);
				}
				// values[0] is turned into text, so a null or non-Boolean first value counts as
				// not true.
				if ((onlyExecuteWhenInputIsTrue == false) || ((values.length >0) && (new StringBuilder().append(values[0]).toString().equals("true") || new StringBuilder().append(values[0]).toString().equals("True")))){
					if (this.name.equals("Auto Zone Success?")){
						int aa=5;
						aa++;
					}
					r<Boolean> errorOccured = new r<Boolean>(false);
					// When the runner flags an error through errorOccured, execute returns null
					// rather than a list.
					String ans = LharOperatorRunner.runCmd(operation, errorOccured, values);
					if (errorOccured.g())
						return null;//Not OK
					Object vals[] = LharBatchRunner.tryParse1(ans);
					int curOutIndex = 0;
					boolean valChanged = false;
					for (FieldDescriptor curField : outputFields){
						// If there are more outputs than parsed values, the index steps back so
						// every remaining output reuses the last value, e.g. answer [5] with
						// outputs P and Q gives both 5.
						if (vals.length == curOutIndex)
							curOutIndex--;
						Object val = vals[curOutIndex];
						curOutIndex++;
				    	// Non-User outputs are written only when doRequestToNodes is set, the
				    	// value is not the text "null" and it differs from a fresh read of the
				    	// field; they are never added to the result.
				    	if (curField.implementation.type != Field.Type.User){ //what can a user do ito a write field???
							if (doRequestToNodes){
								String msg = String.format("Writing to node: fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s, fnName=%s",  curField.name, node.getTypeCode(), node.getSerialNumber(), curField.implementation.sdoIndex, curField.implementation.fieldIndex, val, name);
					    		if (!val.equals("null")){
					    			Object curValue = curField.gextValue(node);
					    			if (curValue == null || !curValue.equals(val))
					    			{
					    				logger.writeWarning(msg);
										masterController.requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), curField.implementation.sdoIndex, curField.implementation.fieldIndex, (Object)val);
					    			}
					    		}
							}
						}
						else{
							String msg = String.format("fieldName=%s, tc=%d, serial=%s, sdoIndex=%d, fieldIndex=%d, val=%s, fnName=%s",  curField.name, node.getTypeCode(), node.getSerialNumber(), curField.implementation.sdoIndex, curField.implementation.fieldIndex, val, name);
				    		// User outputs are also written to the node when they carry positive
				    		// SDO and field indices and the value differs from the node's current
				    		// one.
				    		if (!val.equals("null") && curField.implementation.sdoIndex!=null && curField.implementation.sdoIndex>0  && curField.implementation.fieldIndex!=null && curField.implementation.fieldIndex>0){
					    		Object curValue = node.getFieldValue(curField.implementation.sdoIndex, curField.implementation.fieldIndex);
				    			if (curValue == null || !curValue.equals(val)){
				    				logger.writeWarning(msg);
									masterController.requestSdoRequestSingleWrite(node.getTypeCode(), node.getSerialNumber(), curField.implementation.sdoIndex, curField.implementation.fieldIndex, (Object)val);
								}
					    	}
				    		// The value is then cached for this node and, depending on retain,
				    		// kept under the field name in the workspace's persistent values or
				    		// the test panel's during-test values.
				    		curField.sextValue(node, val);
							if (curField.implementation.retain == UserInputPopup.Persist.Forever)
								Workspace.workspace.persistantValues.put(curField.name, val);
							else if (curField.implementation.retain == UserInputPopup.Persist.DuringTest)
								TestPanel.persistantDuringTestValues.put(curField.name, val);
							if (!new StringBuilder().append(lastValue).toString().equals(new StringBuilder().append(val).toString()))
								if (curField.name.equals("Ref Base MHz")) {
									valChanged=true;
									lastValue = val;
								}
					    	result.add(val);
				    	}
					}
					if (checkUntilResultIsTrue){
						for (int i=0;i<vals.length;i++){
							Object val = vals[i];
							if (val instanceof Boolean){
								Boolean valB = (Boolean)val;
								if (valB){
									completed=true;
									break;
								}
							}
						}
					}
					// Unless alwaysCheck is set, a run allowed to write to nodes counts as
					// complete.
					if (doRequestToNodes && alwaysCheck==false)
						completed=true;
					String msg = String.format("name=%s, values=%s, result=%s, complete=%s", name, Arrays.toString(values), result.toString(), new StringBuilder().append(completed).toString());
					if (alwaysCheck && !valChanged)
						;
					else
						logger.writeInfo(msg);
					return result;
				}
				else
					return result;
			}
			catch(Exception ex){
	    		// Any failure while gathering inputs, running the operation or writing outputs
	    		// logs the function name and returns null, the same as an operator error.
	    		logger.writeSevere("Not able to execute function " + this.name);
				ex.printStackTrace();
				result = null;
				return result;
			}
		}
		else
			return result;
	}
	
    @Override
    public String toString(){
    	return name;
    }
	
}
