/*
 * Describes one factory test, or a group of tests, as a JAXB-mapped tree that can be edited, saved
 * and run against nodes. A single test keeps its work in an implementation holding main fields,
 * fields written on init and at end, and functions with input and output fields; a group holds
 * child descriptors instead. After unmarshalling or cloning, populateRefFields links each
 * reference field to the main fields through Test.setField, and unpopulateRefFields clears those
 * links before saving. Spreadsheet parameters are copied into Xls-type fields down the tree. Pass
 * results are kept in each node's passed flag: the mark methods only clear it, and the collecting
 * methods gather the nodes still passed and then set every flag back to true.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.tools.LharAnnoObjectEditorInfo;
import za.co.tellalix.tools.LharCloneable;
import za.co.tellalix.tools.LharLogger;

@XmlRootElement
public class TestDescriptor extends ItemInfo implements LharCloneable, Cloneable {
    private static LharLogger logger = new LharLogger(TestDescriptor.class);

    /**
     * Name of the library test this descriptor refers to; it appears in the error text when no
     * implementation is attached.
     */
    public String libraryTestName = null;
    public String description = "";
    public Integer nodeType;

    /**
     * Boxed flags: enabled false makes the mark methods return at once and leaves the test out of
     * getColumnFields and getEnabledTestsSize.
     */
    public Boolean allowDisable = false;
    public Boolean enabled = true;

    @XmlElement(name="Implementation")
    public Test implementation = null;

    /**
     * Null for a single test and a list for a group; the wrapper element keeps the children
     * together inside one TestDescriptors element.
     */
    @LharAnnoObjectEditorInfo(containerType = LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
    @XmlElementWrapper(name="TestDescriptors")
    @XmlElement(name="TestDescriptor")
    public ArrayList<TestDescriptor> testDescriptors = null; // only for group of tests.

    public boolean writeDiffuserTypeConfiguration = true;

    /**
     * No-argument constructor needed by JAXB; implementation and nodeType stay null until the
     * unmarshaller sets them.
     */
    public TestDescriptor() {

    }

    /**
     * Gives the new descriptor an empty Test, so callers can fill its lists straight away.
     */
    public TestDescriptor(String name, int nodeType)
    {
        this.name = name;
        this.nodeType = nodeType;
        implementation = new Test();
    }

    /**
     * selectedItem is not used; the result is always named "default" with node type 10, and
     * initObjectInScratch only chooses between the single-test and group shapes.
     */
    public <T> Object createNew(T selectedItem, boolean initObjectInScratch) {
        TestDescriptor newItem = new TestDescriptor("default", 10);
        // single test: start with empty field and function lists
        if (initObjectInScratch) {
            newItem.implementation.fields = new ArrayList<>();
            newItem.implementation.fieldsToWriteOnInit = new ArrayList<>();
            newItem.implementation.fieldsToWriteAtEnd = new ArrayList<>();
            newItem.implementation.functions = new ArrayList<>();
        }
        // group of tests: holds sub tests instead of fields
        else
        {
            newItem.testDescriptors = new ArrayList<>();
            // The four lists are set to null together; populateRefFields only guards fields, so
            // the other lists must be null or non-null along with it.
            newItem.implementation.fields = null;
            newItem.implementation.fieldsToWriteOnInit = null;
            newItem.implementation.fieldsToWriteAtEnd = null;
            newItem.implementation.functions = null;
        }
        return newItem;
    }


    /**
     * Leaves implementation and nodeType null; applyExcelParametersToInputFields reports
     * libraryTestName as not located while implementation stays null.
     */
    public TestDescriptor(String name, String testName, boolean allowDisable, boolean enabled) {
        this.name = name;
        this.libraryTestName = testName;
        this.allowDisable = allowDisable;
        this.enabled = enabled;
    }


    @Override
    public String toString() {
        return name;
    }
    @Override
    public String getHeaderText() {
        return "Tests To Run";
    }
    /**
     * Copies the children as ItemInfo; needs a group, because a null testDescriptors list throws
     * NullPointerException in the loop.
     */
    @Override
    public ArrayList<ItemInfo> getItems() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (TestDescriptor td : testDescriptors) {
            items.add(td);
        }
        return items;
    }


    /**
     * Sets parentTest on the given descriptor's main fields only, not on the reference lists;
     * populateRefFields passes the descriptor itself.
     */
    public void setFieldsParentTest(TestDescriptor ts) {
        if (ts.implementation != null)
            if (ts.implementation.fields != null)
                for (FieldDescriptor fd : ts.implementation.fields) {
                    fd.implementation.parentTest = ts;
                }
    }

    // This function should be called after unmarshal() - by the function itself if it is activated from unmarshal -
    // or after cloning.
    // Before saving the file call unpopulateRefFields().
    public static void populateRefFields(TestDescriptor td, boolean recursive) {
        // For each main field, every reference descriptor in the init, end and function lists goes
        // to Test.setField, with true for the init and end lists and false for function inputs and
        // outputs, so the work grows as main fields times reference fields. Once fields is
        // non-null, fieldsToWriteOnInit, fieldsToWriteAtEnd and functions must also be non-null or
        // the loops throw.
        td.setFieldsParentTest(td);
        if (td.implementation != null)
            if (td.implementation.fields != null) {
                for (FieldDescriptor fd : td.implementation.fields) {

                    // set each of the ref's for this field to point back to this field, so you can do update into this field
                    // coming from any of the ref fields
                    for (FieldDescriptor fdRef : td.implementation.fieldsToWriteOnInit) {
                        Test.setField(fd, fdRef, true);
                    }
                    for (FieldDescriptor fdRef : td.implementation.fieldsToWriteAtEnd) {
                        if (fdRef.name.equals("Position 2") && fd.name.equals("Position 2") && td.name.equals("Motor To Position 1 + Send Position 2")) {
                            int d = 6;
                        }

                        Test.setField(fd, fdRef, true);
                    }
                    for (Function function : td.implementation.functions) {
                        for (FieldDescriptor fdRef : function.inputFields) {
                            Test.setField(fd, fdRef, false);
                        }
                        for (FieldDescriptor fdRef : function.outputFields) {
                            Test.setField(fd, fdRef, false);
                        }
                    }
                }
            }
        // Only recurses when asked: afterUnmarshal passes false because JAXB runs the callback on
        // every TestDescriptor it builds, and clone passes false because each child's own clone
        // has already populated it.
        if (recursive && td.testDescriptors != null)
            for (TestDescriptor sib : td.testDescriptors) {
                populateRefFields(sib, recursive);
            }
    }
    /**
     * Clears implementation on the reference descriptors only (init, end, function inputs and
     * outputs); main fields keep theirs. Unlike populateRefFields it always recurses into every
     * child.
     */
    public static void unpopulateRefFields(TestDescriptor tn) {
        if (tn.implementation != null) {
            if (tn.implementation.fieldsToWriteOnInit != null)
            for (FieldDescriptor fd : tn.implementation.fieldsToWriteOnInit) {
                fd.implementation = null;
            }
            if (tn.implementation.fieldsToWriteAtEnd != null)
            for (FieldDescriptor fd : tn.implementation.fieldsToWriteAtEnd) {
                fd.implementation = null;
            }
            if (tn.implementation.functions != null)
            for (Function f : tn.implementation.functions) {
                for (FieldDescriptor fd : f.inputFields) {
                    fd.implementation = null;
                }
                for (FieldDescriptor fd : f.outputFields) {
                    fd.implementation = null;
                }
            }
        }
        if (tn.testDescriptors != null)
            for (TestDescriptor sib : tn.testDescriptors) {
                unpopulateRefFields(sib);
            }
    }
    /**
     * Drops implementation from every descendant but keeps the root's own. Methods that read
     * implementation on children, such as getColumnFields and the mark methods, need it put back
     * first.
     */
    public static void unPopulateTestDescriptorImplementations(TestDescriptor tn) {
        if (tn.testDescriptors != null)
            for (TestDescriptor sib : tn.testDescriptors) {
                sib.implementation = null;
                unPopulateTestDescriptorImplementations(sib);
            }
    }

    /**
     * JAXB calls this by name once this object's properties are set, so the reference links are
     * rebuilt for this descriptor alone.
     */
    public void afterUnmarshal(Unmarshaller u, Object parent) {
        populateRefFields(this, false);
    }

    // applied to groups of tests.
    public int  getEnabledTestsSize() {
        // Needs a non-null child list; enabled is unboxed per child, so children enabled true,
        // false, true give 2.
        int res = 0;
        for (TestDescriptor childTest : testDescriptors) {
            if (childTest.enabled) {
                res += 1;
            }
        }
        return res;
    }

    /**
     * The fields of the test page's columns after the node column: for a leaf its in-test output
     * fields, for a group the enabled children's log-display output fields in child order.
     */
    public ArrayList<FieldDescriptor> getColumnFields() {
        // if leaf
        if (testDescriptors == null || testDescriptors.size() == 0) {
            // An empty child list counts as a single test, the same rule containsSubTests uses.
            return implementation.getOutputFieldsInTestDisplay();
        }
        // Disabled children add no columns, so column indexes shift when a child is enabled or
        // disabled.
        ArrayList<FieldDescriptor> fields = new ArrayList<>();
        for (TestDescriptor td : testDescriptors) {
            if (td.enabled)
                fields.addAll(td.implementation.getOutputFieldsLogDisplay());
        }
        return fields;
    }

    public boolean isFieldsToReadAfterInitEditable(int index) {
        // The index counts the column fields; for example, a group whose enabled children have 2 and 3
        // such fields gives indexes 0 to 4. An index outside that range throws.
        FieldDescriptor fd = getColumnFields().get(index);
        if (fd.name.equals("Is motor at Max?"))
            fd = fd;
        // Only User-type fields flagged editable qualify; Xls and other types always give false.
        // The column list is rebuilt on every call.
        if (fd.implementation.type == Field.Type.User && fd.implementation.isEditable) {
            return true;
        }
        return false;
    }


    // returns error string, else null
    public String applyExcelParametersToInputFields(HashMap<String, Object> parameters) {
        // Keeps the error of the last child that failed; earlier child errors are overwritten,
        // while the children still all receive the parameters.
        String resultError = null;

        // if not found
        if (implementation == null) {
            // Returns before any child is visited, so a group with no implementation passes
            // nothing on.
            return String.format("Not able to locate library test '%s'", libraryTestName);
        }

        // apply each parameter to the matching Xls fields of this test, then to the sub tests
        for (String key : parameters.keySet()) {
            // Each key is compared case-sensitively with xlsFieldFullName in all four lists, and
            // every Xls field that matches gets the value. For example, key "Parameter.Speed" with
            // value 12 sets value 12 on each Xls field whose full name is exactly
            // "Parameter.Speed", wherever it sits.
            Object param = parameters.get(key);

            if (implementation.functions != null) {
                // test each function in this testDescriptor
                for (Function function : implementation.functions) {
                    // test for each parameter in each function
                    for (FieldDescriptor fd : function.inputFields) {
                        if (fd.implementation.type == Field.Type.Xls) {
                            if (key.equals(fd.implementation.xlsFieldFullName)) {
                                fd.value = param;
                            }
                        }
                    }
                }
            }
            if (implementation.fieldsToWriteOnInit != null) {
                for (FieldDescriptor fd : implementation.fieldsToWriteOnInit) {
                    if (fd.name.equals("Position 1 To Motor GoTo") && key.equalsIgnoreCase("Parameter.Position 1")) {
                        int a = 7;
                        a++;
                    }

                    if (fd.implementation.type == Field.Type.Xls) {
                        if (key.equals(fd.implementation.xlsFieldFullName)) {
                            fd.value = param;
                        }
                    }
                }
            }
            if (implementation.fieldsToWriteAtEnd != null) {
                for (FieldDescriptor fd : implementation.fieldsToWriteAtEnd) {
                    if (fd.implementation.type == Field.Type.Xls) {
                        if (key.equals(fd.implementation.xlsFieldFullName)) {
                            fd.value = param;
                        }
                    }
                }
            }
            if (implementation.fields != null) {
                for (FieldDescriptor fd : implementation.fields) {
                    if (fd.implementation.type == Field.Type.Xls) {
                        if (key.equals(fd.implementation.xlsFieldFullName)) {
                            fd.value = param;
                        }
                    }
                }
            }
        }
        // Recurses so that a group passes the same parameter map down to every sub test, enabled
        // or not.
        if (testDescriptors != null)
            for (TestDescriptor td : testDescriptors) {
                if (td.name.equals("Motor To Min + Go To Pos 3")) {
                    logger.writeWarning();
                }
                String res = td.applyExcelParametersToInputFields(parameters);
                if (res != null)
                    resultError = res;
            }
        return resultError;
    }

    public boolean containsSubTests() {
        if (testDescriptors == null || testDescriptors.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs a non-null implementation and ignores enabled and nodeType. It returns false for an
     * empty node list, so an empty run never counts as success.
     */
    public boolean isTestSuccess(List<Node> nodes) {
        if (nodes.size() == 0) {
            return false;
        }

        int x = 5;
        if ("Temp".equals(libraryTestName)) {
            x++;
        }


        // Checked fields are User type, not isOneOfEnum, and shown InTest or InTestAndLog. A
        // Boolean false or a null value on any node fails the whole test at once; any other
        // non-null value passes. For example, values true, 3 and null give false because of the
        // null.
        if (implementation.fields != null)
                for (FieldDescriptor fd : implementation.fields) {
                    if (fd.implementation.type == Field.Type.User && !fd.implementation.isOneOfEnum) {
                        if (fd.implementation.outputDisplayType == Field.OutputDisplayType.InTest ||
                                fd.implementation.outputDisplayType == Field.OutputDisplayType.InTestAndLog) {
                            // test for each node
                            for (Node node : nodes) {
                                Object res = fd.gextValue(node, true);
                                if (res instanceof Boolean) {
                                    if (((Boolean) res).booleanValue() == false) {
                                        return false;
                                    }
                                } else {
                                    if (res == null)
                                        return false;
                                }
                            }
                        }
                    }
                }
        return true;
    }

    /**
     * Records failures on each group's host node rather than on the node that was read. Unlike
     * markNodesThatDidNotPass it also checks isOneOfEnum fields.
     */
    public void markNodeGroupNodesThatDidNotPass(List<NodeGroupBase> nodeGroups) {

        int x = 5;
        if ("Temp".equals(libraryTestName)) {
            x++;
        }

        if (nodeGroups.size() == 0) {
            return;
        }
        if (enabled == false) {
            return;
        }
        if (implementation.fields != null) {
            for (FieldDescriptor fd : implementation.fields) {
                if (fd.implementation.type == Field.Type.User) {
                    if (fd.implementation.outputDisplayType == Field.OutputDisplayType.InTest ||
                            fd.implementation.outputDisplayType == Field.OutputDisplayType.InTestAndLog) {

                        if (fd.name.equals("Temp Valid") || fd.name.equals("Temp Sensor Working")) {
                            x++;
                        }


                        // test for each node
                        for (NodeGroupBase nodeGroup : nodeGroups) {
                            Node hostNode = nodeGroup.gextHostNode();
                            // The group's node whose type matches this test's nodeType supplies
                            // the value; a group without such a node fails the host.
                            Node node = nodeGroup.getNodeOfType(nodeType);
                            // A host that has already failed is skipped, so the flag never goes
                            // back to true here.
                            if (hostNode.passed == false)
                                continue;

                            if (node == null) {
                                hostNode.passed = false;
                            } else {
                                Object res = fd.gextValue(node, true);
                                if (res instanceof Boolean) {
                                    if (((Boolean) res).booleanValue() == false) {
                                        hostNode.passed = false;
                                    }
                                } else {
                                    if (res == null)
                                        hostNode.passed = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only nodes whose type code equals nodeType are judged; failures clear passed, and nothing
     * here sets it back.
     */
    public void markNodesThatDidNotPass(List<Node> nodes) {

        int x = 5;
        if ("Temp".equals(libraryTestName)) {
            x++;
        }

        if (nodes.size() == 0) {
            return;
        }
        if (enabled == false) {
            return;
        }
        if (implementation.fields != null) {
            for (FieldDescriptor fd : implementation.fields) {
                if (fd.implementation.type == Field.Type.User && !fd.implementation.isOneOfEnum) {
                    if (fd.implementation.outputDisplayType == Field.OutputDisplayType.InTest ||
                            fd.implementation.outputDisplayType == Field.OutputDisplayType.InTestAndLog) {

                        if (fd.name.equals("Temp Valid") || fd.name.equals("Temp Sensor Working")) {
                            x++;
                        }

                        // test for each node of this test's type that has not failed yet
                        for (Node node : nodes) {
                            // Skipping nodes that already failed saves reading their values, since
                            // a failed node stays failed until the caller resets it.
                            if (node.getTypeCode() != nodeType || node.passed == false)
                                continue;

                            Object res = fd.gextValue(node, true);
                            if (res instanceof Boolean) {
                                if (((Boolean) res).booleanValue() == false) {
                                    node.passed = false;
                                }
                            } else {
                                if (res == null)
                                    node.passed = false;
                            }
                        }
                    }
                }
            }
        }
    }




    /**
     * super.clone gives a shallow copy, so the implementation and the child list are replaced with
     * clones. Strings and boxed values stay shared, which is harmless because they are immutable.
     * Any exception is printed and null is returned.
     */
    @Override
    public TestDescriptor clone() {
        try {
            TestDescriptor cast = (TestDescriptor) super.clone();

            if (this.implementation != null)
                cast.implementation = this.implementation.clone();

            if (this.testDescriptors != null)
            {
                cast.testDescriptors = new ArrayList<>();
                for (TestDescriptor td : this.testDescriptors)
                {
                    // Each child clone has already run populateRefFields on itself, so only this
                    // level is populated below.
                    TestDescriptor newObj = td.clone();
                    cast.testDescriptors.add(newObj);
                }
            }

            // restore the field references of the copy
            populateRefFields(cast, false);
            return cast;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs a non-null child list; it returns at the first child whose allowDisable is true.
     */
    public boolean containsAllowDisableTrueTests() {
        for (TestDescriptor test : testDescriptors) {
            if (test.allowDisable == true)
                return true;
        }
        return false;
    }

    /**
     * Expects every host node to start with passed true. Each child marks failures in turn, the
     * hosts still passing are collected, and every flag is reset. For example, with three groups
     * where child A fails group 2 and child B fails group 3, the result is host 1 and all three
     * flags end as true.
     */
    public ArrayList<Node> getAllNodeGroupNodeSerialsThatPassedAllTests(List<NodeGroupBase> nodeGroups) {

        int x = 5;
        // Disabled children are called too; their mark method returns at once.
        for (TestDescriptor testDescriptor : testDescriptors) {
            testDescriptor.markNodeGroupNodesThatDidNotPass(nodeGroups);
        }

        ArrayList<Node> nodesPassedAllTests = new ArrayList<>();
        for (NodeGroupBase nodeGroup : nodeGroups) {
            Node hostNode = nodeGroup.gextHostNode();
            // collect the passed nodes and reset the flag afterwards
            if (hostNode.passed == true) {
                nodesPassedAllTests.add(hostNode);
            }

            // Reset for every host, passed or not, so the next evaluation starts clean.
            hostNode.passed = true;
        }

        return nodesPassedAllTests;
    }

    /**
     * Same mark, collect and reset cycle as the node-group version, applied to single nodes, so
     * all passed flags must be true on entry.
     */
    public ArrayList<Node> getAllNodeSerialsThatPassedAllTests(List<Node> nodes) {

        int x = 5;
        // Each child marks only the nodes of its own type, so a node is judged only by the tests
        // for its type.
        for (TestDescriptor testDescriptor : testDescriptors) {
            testDescriptor.markNodesThatDidNotPass(nodes);
        }

        ArrayList<Node> nodesPassedAllTests = new ArrayList<>();
        for (Node node : nodes) {
            // collect the passed nodes and reset the flag afterwards
            if (node.passed) {
                nodesPassedAllTests.add(node);
            }

            // Reset for every node, so a node that failed here starts the next evaluation as
            // passed.
            node.passed = true;
        }

        return nodesPassedAllTests;
    }

    /**
     * Lists at most three child names joined by ", ", adding "..." when more exist. Four children
     * A, B, C, D break after C, giving "A, B, C..."; exactly three give "A, B, C"; no children or
     * a null list give an empty string.
     */
    public String getSubTestString() {
        String res = "";
        if (testDescriptors != null) {
            int count = 0;
            for (TestDescriptor des : testDescriptors) {
                count++;
                res += des.name + ", ";
                if (count > 2)
                    break;
            }
            // drop the trailing separator
            if (res.endsWith(", "))
                res = res.substring(0, res.length() - 2);
            if (count < testDescriptors.size())
                res = res + "...";
        }
        return res;
    }

}
