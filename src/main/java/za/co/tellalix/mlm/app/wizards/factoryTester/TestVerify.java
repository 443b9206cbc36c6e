/*
 * Checks a test library and the user designed tests for design errors, collecting a readable
 * message for each problem in the static errorMsgList. verify() replaces that list with a new
 * empty one, then passes the library list and the user list to verifyTestdesign, which runs every
 * check in turn. Each check only appends messages and none stops the others, so one run reports
 * all problems found. The result is true only when no message was added, and getErrorMessage
 * exposes the same list for display.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;
import java.util.List;

import za.co.tellalix.tools.LharObjectLibraryReferencerDialog;
import za.co.tellalix.tools.LharOperatorRunner;

public class TestVerify implements LharObjectLibraryReferencerDialog.TestVerifierListerner
{
    public AllTests allTests;
    /**
     * Static, so every TestVerify instance shares one list. verify() swaps in a new list on each
     * run, and the check methods append to whatever list is current, so verify() has to create it
     * before any check is called.
     */
    public static List<String> errorMsgList;    

    public TestVerify(AllTests allTests) 
    {
        this.allTests = allTests;
    }
    
    /**
     * Starts a fresh run. The list is replaced before the checks, so messages from an earlier run
     * are dropped and the result reflects only this call.
     */
    public Boolean verify() 
    {        
        boolean isVerifyOk = true;
        errorMsgList = new ArrayList<String>();    
        isVerifyOk = verifyTestdesign(allTests.library.list, allTests.testDescriptors.list);                    
        
        return isVerifyOk;
    }  
    
    /**
     * Runs the five library checks, then the duplicate check and the two checks on user designed
     * tests. The result comes from the size of errorMsgList, not from the checks themselves, so a
     * message already in the list also makes this return false.
     */
    public boolean verifyTestdesign(ArrayList<TestDescriptor> libraryTests, ArrayList<TestDescriptor> userDesignedTests)
    {
        boolean isVerifyOk = true;

        verifyNodeFieldSdoAndDatafieldIndex(libraryTests);
        verifyOnlyUserFieldsArePersisted(libraryTests);
        verifyWriteAttheEndOrOnnInitNotExistField(libraryTests);
        verifyInputFieldInFunction(libraryTests);
        verifyOutputFieldInFunction(libraryTests);

        containsDuplicateLibraries(libraryTests);
        containsDescriptorsWithoutLibrary(libraryTests, userDesignedTests);
        containsUserDesignedTestWithoutInnerTests(userDesignedTests);
        
        if(errorMsgList.size() > 0)
        {
            isVerifyOk = false;
        }

        return isVerifyOk;        
    }
    
    /**
     * Compares every entry with every entry by toString() text, counting matches for entry i; the
     * second and later matches each add a message. Because every copy takes its turn as i, a name
     * that appears twice gives two messages, and one that appears three times gives six (two per
     * pass, three passes).
     */
    public void containsDuplicateLibraries(ArrayList<TestDescriptor> libraryTests)
    {
        for(int i = 0; i < libraryTests.size(); i++)
        {
            int counter = 0;
            for(int j = 0; j < libraryTests.size(); j++)
            {
                if(libraryTests.get(j).toString().equals(libraryTests.get(i).toString()))
                {
                    counter++;
                    if(counter > 1)
                    {
                        errorMsgList.add("TestLibrary more than one found with: \"" + libraryTests.get(j).toString() +  "\"");
                    }
                }
            }
        }
    }
    
   /**
    * For every function of every library test, looks up each output field by name among the test's
    * declared fields. A match sets isDeclared and reports the field if its type is Process. No
    * match gives one "Undeclared output field" message for that name.
    */
   public void verifyOutputFieldInFunction(ArrayList<TestDescriptor> libraryTests)
   {
    for(int i = 0; i < libraryTests.size();  i++)
    {    
        TestDescriptor td = libraryTests.get(i);        
        ArrayList<FieldDescriptor> testFieldDescriptors = td.implementation.fields;       

        for(Function function : td.implementation.functions)
        {
            boolean _alwaysCheck = function.alwaysCheck;           

            for(FieldDescriptor fieldFromFunction : function.outputFields)
            {                
                boolean isDeclared = false;
                String outputField = fieldFromFunction.name;

                for(FieldDescriptor userField : testFieldDescriptors)
                {
                    // Names match ignoring case, so an output called "Volt" finds a declared
                    // "VOLT". If several declared fields share the name, each of them is checked
                    // for type Process.
                    if(userField.name.equalsIgnoreCase(outputField))
                    {
                        isDeclared = true;                      
                        Field.Type userType = userField.implementation.type;
                        
                       if(_alwaysCheck)
                       {
                           if(userType == Field.Type.User)
                           {
                            }                       
                       }                       
                        
                        if(userType == Field.Type.Process)
                        {
                            errorMsgList.add("Proccess field in function \"" 
                            + function.name + "\", output field \"" + userField.name + "\"  in test \"" + td.name + "\" ");  
                       }
                        
                        String xlsFormat = userField.implementation.type.name();
                                                                      
                    }                    
                }
                
                if(isDeclared == false)
                {
                    String format = "Undeclared output field \"%s\" (function \"%s\", test \"%s\")";
                    String errorMsg = String.format(format, outputField, function.name, td.name);
                    errorMsgList.add(errorMsg);
                }
            }    
        }
    }
    }

    /**
     * Checks the inputs of every function of every library test against the test's declared
     * fields, by name and ignoring case, and reports each unknown input. For functions whose
     * operation is named Compare, it also requires an even count of input fields plus extra batch
     * arguments.
     */
    public void verifyInputFieldInFunction(ArrayList<TestDescriptor> libraryTests)
    {
    for(int i = 0; i < libraryTests.size();  i++)
    {    
        TestDescriptor td = libraryTests.get(i);
                
        ArrayList<FieldDescriptor> testFieldDescriptors = td.implementation.fields;

        for(Function function : td.implementation.functions)
        {
            // This changes the descriptor being verified: a function with no operation is given
            // Equal, so it never counts as Compare here, and later code sees that default stored
            // on the object.
            if(function.operation == null)
            {
                function.operation = LharOperatorRunner.OperatorCmd.Equal;                
            }

            String r = function.operation.name();
            ArrayList<FieldDescriptor> inputFieldsFromFunction = function.inputFields;
            ArrayList<?> extratbatchArgument = function.extraBatchArguments;

            for(FieldDescriptor inputField : inputFieldsFromFunction)
            {                
                boolean isDeclared = false;
                String input = inputField.name;

                for(FieldDescriptor userTestField : testFieldDescriptors)
                {
                    if(userTestField.name.equalsIgnoreCase(input))
                    {
                        isDeclared = true;
                    }                    
                }
                if(isDeclared == false)
                {
                    String format = "Undeclared input field \"%s\" (function \"%s\", test %s)";
                    String errorMsg = String.format(format, input, function.name, td.name);
                    errorMsgList.add(errorMsg);
                }
            }

            if(r.equalsIgnoreCase("Compare"))
            {

                // Example: 3 input fields and 1 extra batch argument give 4, remainder 0, so no
                // message. 3 and 2 give 5, remainder 1, so the message is added.
                int totalArgs = inputFieldsFromFunction.size() + extratbatchArgument.size();
                int checkIfItIsEven = totalArgs % 2;

                if(checkIfItIsEven != 0)
                {
                    errorMsgList.add("Compare Function: \"" + function.name
                    + "\" the total of InputFields and ExtratbatchArgument have to be an even number  From: \"" 
                    + td.name + "\"  test ");
                }
            }         
        }
    }
    }

    /**
     * Every field of type Node must have both sdoIndex and fieldIndex at least 1. An sdoIndex or
     * fieldIndex of 0 or less gives one message per field, naming the test and the field.
     */
    public void verifyNodeFieldSdoAndDatafieldIndex(ArrayList<TestDescriptor> libraryTests)
    {
    for(int i = 0; i < libraryTests.size();  i++)
    {    
        TestDescriptor td = libraryTests.get(i);

        for(FieldDescriptor userField : td.implementation.fields)
        {
            Field fieldImpl = userField.implementation;
            if(fieldImpl.type == Field.Type.Node)
            {
                if (fieldImpl.sdoIndex < 1 || fieldImpl.fieldIndex < 1)
                {
                    String format = "TestDescript: \"%s\", Field: \"%s\", Property:sdoIndex (or fieldIndex) can not be set to a value smaller than 1";
                    String errorMsg= String.format(format, td.name, userField.name);
                    errorMsgList.add(errorMsg);
                }
            }            
        }
    }
    }

    /**
     * Only fields of type User may keep a retain setting other than Never. Any other type set to
     * DuringTest or Forever gets a message that quotes the retain value.
     */
    public void verifyOnlyUserFieldsArePersisted(ArrayList<TestDescriptor> libraryTests)
    {
    for(int i = 0; i < libraryTests.size();  i++)
    {    
        TestDescriptor td = libraryTests.get(i);

        for(FieldDescriptor userField : td.implementation.fields)
        {
            Field fieldImpl = userField.implementation;

            if(fieldImpl.type != Field.Type.User)
            {
                if(fieldImpl.retain != UserInputPopup.Persist.Never)
                {
                    String format = "TestDescript: \"%s\", Field: \"%s\", Property: \"retain\" can not be set to \"%s\"";
                    String errorMsg= String.format(format, td.name, userField.name, fieldImpl.retain);
                    errorMsgList.add(errorMsg);
                }
            }
        }
    }
    }

    /**
     * For both fieldsToWriteAtEnd and fieldsToWriteOnInit, every listed name must match a declared
     * field of the same test, ignoring case. A matched field of type Process is reported, and a
     * matched Xls or User field needs sdoIndex and fieldIndex both at least 1. Each unmatched name
     * is reported once.
     */
    public void verifyWriteAttheEndOrOnnInitNotExistField(ArrayList<TestDescriptor> libraryTests)
    {
    for(int i = 0; i < libraryTests.size();  i++)
    {    
        TestDescriptor td = libraryTests.get(i);    

        ArrayList<FieldDescriptor> fields = td.implementation.fields;
        ArrayList<FieldDescriptor> fieldsToWriteAtEnd = td.implementation.fieldsToWriteAtEnd;
        ArrayList<FieldDescriptor> fieldsToWriteOnInit = td.implementation.fieldsToWriteOnInit;

        for(FieldDescriptor writeFieldToEnd : fieldsToWriteAtEnd)
        {
            boolean fieldFound = false;
            String name = writeFieldToEnd.name;

            for(FieldDescriptor field : fields)
            {
                if(field.name.equalsIgnoreCase(name))
                {
                    fieldFound = true;
                    Field fieldImp = field.implementation;
                    Field.Type type = fieldImp.type;

                    if(type == Field.Type.Process)
                    {
                        errorMsgList.add("You can not have a Process or Xls field in FieldWriteAtEnd: \"" 
                        + field.name + "\"  From: \"" + td.name + "\" library test ");  
                   }

                    // Node fields are not checked here; verifyNodeFieldSdoAndDatafieldIndex covers
                    // their indexes. With sdoIndex 5 and fieldIndex 0 the message is still added,
                    // because either index below 1 is enough.
                    if(type== Field.Type.Xls || type == Field.Type.User)
                    {
                       if(fieldImp.sdoIndex < 1 || fieldImp.fieldIndex < 1)
                       {
                           errorMsgList.add("You can not have a Xls (Or User) field in FieldWriteAtEnd: \"" 
                           + field.name + "\"With SdoIndex (or FieldIndex) Less than zero;  From: \"" + td.name + "\" library test ");  
                       }
                   }
                }
            }
            if(fieldFound == false)
            {
                errorMsgList.add("FieldWriteAtEnd not found: \"" + name + "\"  From: \"" + td.name + "\"  library test  Fields");  
            }
        }
        // Same rules as the write-at-end loop, applied to the on-init list with its own messages.
        for(FieldDescriptor writeFieldToInit : fieldsToWriteOnInit)
        {
            boolean fieldFound = false;
            String name = writeFieldToInit.name;

            for(FieldDescriptor field : fields)
            {
                if(field.name.equalsIgnoreCase(name))
                {
                    fieldFound = true;
                    Field fieldImp = field.implementation;
                    Field.Type type = fieldImp.type;

                    if(type == Field.Type.Process)
                    {
                        errorMsgList.add("You can not have a Process or Xls field in FieldWriteOnInit: \"" 
                        + field.name + "\"  From: \"" + td.name + "\" library test ");
                   }

                    if(type== Field.Type.Xls || type == Field.Type.User)
                    {
                        if(fieldImp.sdoIndex < 1 || fieldImp.fieldIndex < 1)
                        {
                            errorMsgList.add("You can not have a Xls (Or User) field in FieldWriteOnInit: \"" 
                            + field.name + "\"With SdoIndex (or FieldIndex) Less than zero;  From: \"" + td.name + "\" library test ");  
                        }
                   }
                }
            }
            if(fieldFound == false)
            {
                errorMsgList.add("FieldWriteOnInit not found: \"" + name + "\"  From: \"" + td.name + "\"  library test Fields ");  
            }
        }
    }
    }


    /**
     * Each inner test of a user designed test names a library test through libraryTestName. A
     * message is added for every inner test whose name matches no library test's name.
     */
    public void containsDescriptorsWithoutLibrary(ArrayList<TestDescriptor> libraryTests, ArrayList<TestDescriptor> userDesignedTests)
    {
        ArrayList<TestDescriptor> userTests = userDesignedTests;

        for(TestDescriptor userDesignedTest : userTests)
        {
            // tests without inner tests are reported by containsUserDesignedTestWithoutInnerTests
            if(userDesignedTest.testDescriptors == null)
            {
                continue;
            }

            for(TestDescriptor lib : userDesignedTest.testDescriptors)
            {
                String libraryFormate = "There is no 'Test Library' called: \"" + lib.libraryTestName + "\"";

                boolean containsLibTest = false;
                for(TestDescriptor t : libraryTests)
                {    
                    // An exact, case-sensitive comparison, unlike the field checks: "Motor" does
                    // not match "motor".
                    if(lib.libraryTestName.equals((t.name)))
                    {                    
                        containsLibTest = true;
                    }
                }            

                if(containsLibTest == false)
                {
                    errorMsgList.add(libraryFormate);
                }            
            }        
        }    
    }

    /**
     * Reports each user designed test whose inner test list is null or empty, asking for library
     * tests to be dragged into it.
     */
    private void containsUserDesignedTestWithoutInnerTests(ArrayList<TestDescriptor> userDesignedTests)
    {
        for(TestDescriptor udt : userDesignedTests)
        {
            if(udt.testDescriptors == null || udt.testDescriptors.size() == 0)
            {
                String testReference = String.format("Please drag drop one or more 'top' tests from 'Test Library' to test '%s' in 'User Designed Tests'", udt.name);
                errorMsgList.add(testReference);
            }           
        }
    }

    /**
     * Returns the shared static list itself, so it holds the messages of the latest verify() run
     * by any instance, and the next run replaces it.
     */
    public List<String> getErrorMessage()
    {
        return errorMsgList;
    }   
}
