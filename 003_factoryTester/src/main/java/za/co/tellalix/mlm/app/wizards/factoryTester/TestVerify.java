/*
 * Checks a test design for consistency and gathers a readable message for each problem it finds. A
 * call to verify resets the shared message list, takes the library tests and the user-designed
 * tests from the stored AllTests, and runs every check in a fixed order. The checks cover field
 * indexes, retain settings, write-at-end and write-on-init lists, function input and output
 * fields, duplicate library entries, references to library tests, and user tests with no inner
 * tests. The result is true only when no check added a message, and getErrorMessage then hands the
 * collected messages back to the dialog through the listener interface.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.tellalix.tools.LharObjectLibraryReferencerDialog;
import za.co.tellalix.tools.LharOperatorRunner;

public class TestVerify  implements LharObjectLibraryReferencerDialog.TestVerifierListerner {
    
    /**
     * Holds both lists verify reads: library.list holds the library tests and testDescriptors.list
     * holds the user-designed tests.
     */
    public AllTests allTests;
    
    /**
     * Static, so every instance shares one list, and each call to verify replaces it. verify must
     * run before any check or getErrorMessage, because until then the list is null.
     */
    public static List<String>  errorMsgList ;
    
    
    /**
     * Keeps a reference to the given AllTests rather than a copy, so each verify sees the lists as
     * they are at call time.
     */
    public TestVerify(AllTests mtClone){
        allTests = mtClone;
        
    }
    
    public Boolean verify(){
        // A fresh list per run keeps messages from an earlier verification out of this result.
        errorMsgList =    new ArrayList <String>()  ;   
        ArrayList<TestDescriptor>  leftObject = allTests.library.list;
        ArrayList<TestDescriptor>  rightObject = allTests.testDescriptors.list;
        return verifyTestdesign(leftObject,rightObject );
    }
    
    /**
     * Every check runs whether or not earlier ones failed, so one pass reports all problems
     * together. The left list is the library and the right list is the user-designed tests.
     */
    public boolean verifyTestdesign(ArrayList<TestDescriptor>  leftObject,ArrayList<TestDescriptor>  rightObject ) {
        verifyNodeFieldSdoAndDatafieldIndex(leftObject);
        verifyOnlyUserFieldsArePersisted(leftObject);
        verifyWriteAttheEndOrOnnInitNotExistField(leftObject);
        verifyInputFieldInFunction(leftObject);
        verifyOutputFieldInFunction(leftObject);
        containsDuplicateLibraries(leftObject);
        containsDescriptorsWithoutLibrary(leftObject,rightObject );
        containsUserDesignedTestWithoutInnerTests(rightObject);
        if(errorMsgList.size()>0){
            return false;
        }
        return true;
    }
    
    
    /**
     * Compares every entry's toString with every other entry's, itself included. Each entry
     * therefore counts itself once, and a message is added for each further match. Two equal
     * entries give one message per entry (2 in total), while three equal entries give two per
     * entry (6 in total).
     */
    public void containsDuplicateLibraries(ArrayList<TestDescriptor> leftObjectList) {
        for(int i=0; i<leftObjectList.size(); i++ ){
            int foundCount = 0;
            for(int y=0; y<leftObjectList.size(); y++ ){
                if(leftObjectList.get(y).toString().equals(leftObjectList.get(i).toString())){
                    foundCount ++;
                    if(foundCount>1){
                        errorMsgList.add("TestLibrary more than one found with: \"" + leftObjectList.get(y).toString() + "\""  );
                    }
                }
                
            }
        }
    }
    
    /**
     * Each output field of each function must match, ignoring case, a field declared in the same
     * test, and that field must not be a Process field.
     */
    public void verifyOutputFieldInFunction(ArrayList<TestDescriptor>  leftObjectList ) {
        
        for(int i=0; i<leftObjectList.size(); i++ ){
            TestDescriptor testDescription = (TestDescriptor)leftObjectList.get(i);
            ArrayList<FieldDescriptor> fieldslist = testDescription.implementation.fields   ;
            ArrayList<Function>  functionList   = testDescription.implementation.functions  ;
            
            for(Function function : functionList){
                
                boolean alwaysChecked = function.alwaysCheck;
                ArrayList<FieldDescriptor>  outputFieldsList   =  function.outputFields ;
                
                
                for(FieldDescriptor fieldDescriptor : outputFieldsList){
                    boolean existInFields = false;
                    String fieldDetailName = fieldDescriptor.name;
                    // The scan does not stop at the first match, so if two declared fields differ
                    // only by case, each one is checked and may add its own message.
                    for(FieldDescriptor fieldDesc  : fieldslist){
                        if(fieldDesc.name.equalsIgnoreCase(fieldDetailName)){
                            existInFields = true;
                            Field field = fieldDesc.implementation   ;
                            Field.Type type = field.type  ;
                            if(alwaysChecked && alwaysChecked==true){
                                Field.Type checkedType = Field.Type.User;
                            }
                            if(type == Field.Type.Process){errorMsgList.add("Proccess field in function \"" + function.name +  "\", output field \"" +  fieldDesc.name + "\"  in test \"" + testDescription.name + "\" " );}
                            String typeName =  type.name();
                        }
                    }
                    // Set only when no declared field matched the name in any letter case.
                    if(!existInFields){
                        String msg = String.format("Undeclared output field \"%s\" (function \"%s\", test \"%s\")", fieldDetailName,function.name ,testDescription.name );
                        errorMsgList.add( msg  ); 
                        
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Each input field of each function must match, ignoring case, a declared field of the test.
     * Compare functions also need an even total of input fields plus extra batch arguments.
     */
    public void verifyInputFieldInFunction(ArrayList<TestDescriptor>  leftObjectList ) {
        
        for(int i=0; i<leftObjectList.size(); i++ ){
            
            TestDescriptor testDescription = (TestDescriptor)leftObjectList.get(i);
            ArrayList<FieldDescriptor> fieldslist  = testDescription.implementation.fields   ;
            ArrayList<Function>  functionList  = testDescription.implementation.functions  ;
            
            for(Function function: functionList){
                
                // A function with no operation is given Equal here, and the change stays on the
                // function object after verification ends. For such a function the Compare rule
                // below cannot apply.
                if(function.operation==null){
                    function.operation= LharOperatorRunner.OperatorCmd.Equal ;
                }
                String operationName = function.operation.name()  ;  
                ArrayList<FieldDescriptor>  inputFieldsList   =  function.inputFields ;
                ArrayList<String>  extratbatchArgList    =  function.extraBatchArguments ;
                
                for(FieldDescriptor fieldDescriptor: inputFieldsList) {
                    boolean existInFields = false;
                    String fieldDetailName = fieldDescriptor.name;
                    // Unlike the output check, only existence matters here, so the scan stops at
                    // the first case-insensitive match.
                    out:
                    for(FieldDescriptor fieldDesc : fieldslist){
                        
                        if(fieldDesc.name.equalsIgnoreCase(fieldDetailName)){
                            existInFields = true;
                            break out;
                        }
                        
                    }
                    
                    if(!existInFields){
                        
                        String msg = String.format("Undeclared input field \"%s\" (function \"%s\", test %s)", fieldDetailName,function.name ,testDescription.name );
                        errorMsgList.add(msg ); 
                    }
                }
                
                
                // The operator's enum name is matched ignoring case. With 3 input fields and 1
                // extra batch argument the total is 4 and passes; with 2 and 1 the total is 3 and
                // a message is added.
                if(operationName.equalsIgnoreCase("Compare")){
                    int inputFieldSize =inputFieldsList.size();
                    int extratbatchArgSize =  extratbatchArgList.size();
                    int totalOfExtrabacthArgsAndInputField = inputFieldSize + extratbatchArgSize;
                    if (totalOfExtrabacthArgsAndInputField % 2 == 0) {
                    }else{
                        errorMsgList.add("Compare Function: \"" + function.name +  "\" the total of InputFields and ExtratbatchArgument have to be an even number " + " From: \"" + testDescription.name + "\"  test " ) ;
                    }
                }
            }
        }
    }
    
    /**
     * Every Node field must have both sdoIndex and fieldIndex at 1 or more; zero or a negative
     * value in either one adds a message.
     */
    public void verifyNodeFieldSdoAndDatafieldIndex(ArrayList<TestDescriptor>  leftObjectList ) {
        
        for(int i=0; i<leftObjectList.size(); i++ ){
            TestDescriptor testDescription = (TestDescriptor)leftObjectList.get(i);
            ArrayList<FieldDescriptor> fieldslist  = testDescription.implementation.fields   ;
            
            for(FieldDescriptor fieldDesc: fieldslist){
                Field field = fieldDesc.implementation  ;
                Field.Type type = field.type  ;
                
                if(type == Field.Type.Node) {
                    if (field.sdoIndex < 1 || field.fieldIndex <1) {
                        
                        String msg = String.format("TestDescript: \"%s\", Field: \"%s , Property:sdoIndex (or fieldIndex) can not be set to a value smaller than 1" ,testDescription.name, fieldDesc.name);                       
                        
                        errorMsgList.add(  msg + "" ); 
                    }
                }
            }
        }
    }
    
    
    /**
     * Any field whose type is not User must have retain set to Never. For User fields retain is
     * not checked at all.
     */
    public void verifyOnlyUserFieldsArePersisted(ArrayList<TestDescriptor>  leftObjectList ) {
        
        for(int i=0; i<leftObjectList.size(); i++ ){
            TestDescriptor testDescription = (TestDescriptor)leftObjectList.get(i);
            ArrayList<FieldDescriptor> fieldslist  = testDescription.implementation.fields   ;
            
            for(FieldDescriptor fieldDesc: fieldslist){
                Field field = fieldDesc.implementation  ;
                Field.Type type = field.type  ;
                if(type != Field.Type.User) {
                    if (field.retain != UserInputPopup.Persist.Never) {   
                        
                        String msg = String.format("TestDescript: \"%s\", Field: \"%s\", Property: \"retain\" can not be set to \"%s\"" ,testDescription.name, fieldDesc.name, field.retain);
                        
                        errorMsgList.add(  msg );
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Every name in fieldsToWriteAtEnd and fieldsToWriteOnInit must match a declared field of the
     * test, ignoring case. A matched Process field is rejected. A matched Xls or User field needs
     * sdoIndex and fieldIndex of at least 1. Fields of other types, such as Node, are checked here
     * only for existence.
     */
    public void verifyWriteAttheEndOrOnnInitNotExistField( ArrayList<TestDescriptor>  leftObjectList ) {
        
        for(int i=0; i<leftObjectList.size(); i++ ){
            
            TestDescriptor testDescription = (TestDescriptor)leftObjectList.get(i);
            ArrayList<FieldDescriptor> fieldslist  = testDescription.implementation.fields   ;
            ArrayList<FieldDescriptor> fieldWriteAtEndlist  = testDescription.implementation.fieldsToWriteAtEnd   ;
            ArrayList<FieldDescriptor> fieldWriteOnInitlist  = testDescription.implementation.fieldsToWriteOnInit   ;
            
            
            for(FieldDescriptor fieldDescWriteAtEnd: fieldWriteAtEndlist){
                boolean existInFields = false;
                String fieldDetailName = fieldDescWriteAtEnd.name;
                for(FieldDescriptor fieldDesc : fieldslist){
                    
                    if(fieldDesc.name.equalsIgnoreCase(fieldDetailName)){
                        existInFields = true;
                        Field field = fieldDesc.implementation   ;
                        Field.Type type = field.type;
                        if(type == Field.Type.Process) {
                            errorMsgList.add("You can not have a Process or Xls field in FieldWriteAtEnd: \"" + fieldDesc.name +  "\"  From: \"" + testDescription.name + "\" library test " );
                        }
                        if(type == Field.Type.Xls || type == Field.Type.User){
                            // Either index below 1 triggers the message, so a value of 0 fails as
                            // well as a negative one.
                            if(field.sdoIndex < 1 || field.fieldIndex <1){
                                errorMsgList.add("You can not have a Xls (Or User) field in FieldWriteAtEnd: \"" + fieldDesc.name +  "\"" + "With SdoIndex (or FieldIndex) Less than zero; " + " From: \"" + testDescription.name + "\" library test " );
                            }
                        }
                    }
                }
                if(!existInFields){
                    errorMsgList.add("FieldWriteAtEnd not found: \"" + fieldDetailName + "\"  From: \"" + testDescription.name + "\"  library test  Fields" );
                }
            }
            
            
            // Applies the same rules to the write-on-init list, each with its own message text.
            for(FieldDescriptor fieldDescWriteOnInit: fieldWriteOnInitlist){
                boolean existInFields = false;
                String fieldDetailName = fieldDescWriteOnInit.name;
                for(FieldDescriptor fieldDesc : fieldslist){
                    if(fieldDesc.name.equalsIgnoreCase(fieldDetailName)){
                        existInFields = true;
                        Field field = fieldDesc.implementation   ;
                        Field.Type type = field.type;
                        if(type == Field.Type.Process) {
                            errorMsgList.add("You can not have a Process or Xls field in FieldWriteOnInit: \"" + fieldDesc.name +  "\"  From: \"" + testDescription.name + "\" library test " );
                        }
                        if(type == Field.Type.Xls  || type == Field.Type.User){
                            if(field.sdoIndex < 1 || field.fieldIndex <1){
                                errorMsgList.add("You can not have a Xls (Or User) field in FieldWriteOnInit: \"" + fieldDesc.name +  "\"" + "With SdoIndex (or FieldIndex) Less than zero; " + " From: \"" + testDescription.name + "\" library test " );
                            }
                        }
                    }
                }
                if(!existInFields){
                    
                    errorMsgList.add("FieldWriteOnInit not found: \"" + fieldDetailName + "\"  From: \"" + testDescription.name + "\"  library test Fields " );
                }
            }
        }
    }
    
    
    
    /**
     * A user test that references library tests must name, in each reference's libraryTestName, an
     * existing library test. The match is exact and case-sensitive, unlike the field-name checks
     * above.
     */
    public void containsDescriptorsWithoutLibrary(ArrayList<TestDescriptor> testDescriptorLibraryList, ArrayList<TestDescriptor> testDescriptorsList) {
        for(TestDescriptor testDescriptor  : testDescriptorsList){
            ArrayList<TestDescriptor>testDescriptorsReflist = testDescriptor.testDescriptors;
            // A user test with no reference list is skipped here, because the final check reports
            // it as a test without inner tests.
            if (testDescriptorsReflist == null) {
                continue;
            }
            for(TestDescriptor testDescRef  : testDescriptorsReflist){
                boolean foundItLibrary = false;
                String TestDescRefName = testDescRef.libraryTestName;
                out:
                for (TestDescriptor testDecsLibrary: testDescriptorLibraryList) {
                    String TestDescLibName = testDecsLibrary.name;
                    if (TestDescRefName.equals(TestDescLibName)) {
                        foundItLibrary = true;
                        break out;
                    }
                }
                // One message is added per unresolved reference, so a missing name that is
                // referenced twice is reported twice.
                if (foundItLibrary == false) {
                    errorMsgList.add("There is no 'Test Library' called: \"" + TestDescRefName  + "\"" );
                }
            }
        }
    }
    
    
    /**
     * Each user-designed test needs at least one inner test; a null list and an empty list are
     * both reported.
     */
    private void containsUserDesignedTestWithoutInnerTests (ArrayList<TestDescriptor> userTestDescriptors) {
        for (TestDescriptor testDescriptor: userTestDescriptors) {
            if (testDescriptor.testDescriptors == null || testDescriptor.testDescriptors.size() == 0) {
                errorMsgList.add( String.format("Please drag drop one or more 'top' tests from 'Test Library' to test '%s' in 'User Designed Tests'", testDescriptor.name));
            }
        }
    }




    @Override
    public List<String> getErrorMessage(){
        return errorMsgList;
    }
}
