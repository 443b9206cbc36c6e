package za.co.tellalix.mlm.app.wizards.factoryTester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import za.co.tellalix.bacs.net.data.MlmDataDescription;
import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.tools.LharOperatorRunner;
import za.co.tellalix.tools.LharSchema;
import za.co.tellalix.tools.LharObjectListEditorDialog;
import za.co.tellalix.tools.LharXmlLoadAndSaver;
import za.co.tellalix.tools.ResourceManager;

/** The bundled factory tests: as the factory test wizard checks, loads and links them, and as the test designer verifies them. */
public class AllTestsTest
{
	/** As the program sets them at start: the misc path, then the nodes' data description. */
	@BeforeClass
	public static void setMiscPath() throws Exception
	{
		ResourceManager.miscAbsPath = "/za/co/tellalix/mlm/app/resources/misc/";
		SdoHelper.setMlmDataDescription(MlmDataDescription.load(ResourceManager.getURL("mlmDataDescription.xml")));
	}

	private static String path(String fileName) throws Exception
	{
		return new File(ResourceManager.getURL(fileName).toURI()).getPath();
	}

	private static AllTests loadBundled()
	{
		AllTests allTests = new AllTests();
		allTests.library = LharXmlLoadAndSaver.loadFromApp(AllTests.strLibraryFileName, TestsLibrary.class);
		allTests.testDescriptors = LharXmlLoadAndSaver.loadFromApp(AllTests.strTestsFileName, TestsUser.class);
		return allTests;
	}

	/** The factory test wizard: both files match Tests.xsd, and the user test's inner test takes the library test's implementation. */
	@Test
	public void wizardTestsMatchSchemaAndTakeLibraryImplementations() throws Exception
	{
		String xsd = path("Tests.xsd");
		assertNull(LharSchema.validateXML(AllTests.class, path(AllTests.strLibraryFileName), xsd));
		assertNull(LharSchema.validateXML(AllTests.class, path(AllTests.strTestsFileName), xsd));

		AllTests allTests = loadBundled();
		TestDescriptor inner = allTests.testDescriptors.list.get(0).testDescriptors.get(0);
		assertNull(inner.implementation);
		allTests.populateTestsImplementations();
		assertNotNull(inner.implementation);
		assertEquals(60, (int) inner.implementation.timeOut);
	}

	/** The test designer: its verifier passes the bundled tests and names a user test whose library test is gone. */
	@Test
	public void designerVerifiesTestsAndReportsMissingLibraryTest()
	{
		AllTests allTests = loadBundled();
		TestVerify verify = new TestVerify(allTests);
		assertTrue(String.valueOf(TestVerify.errorMsgList), verify.verify());

		allTests.library.list.clear();
		assertFalse(verify.verify());
		assertEquals("There is no 'Test Library' called: \"Communication\"", TestVerify.errorMsgList.get(0));
	}

	/** The test designer: OK in its list editor keeps a test's diffuser types (Integers, which have no copy constructor). */
	@Test
	public void designerListEditorKeepsDiffuserTypesOnOk() throws Exception
	{
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		TestDescriptor test = loadBundled().library.list.get(0);
		test.supportedDiffuserTypes.addAll(Arrays.asList(1, 2));
		LharObjectListEditorDialog dialog = new LharObjectListEditorDialog(new JFrame(), test, TestDescriptor.class.getField("supportedDiffuserTypes"), false);
		dialog.getRootPane().getDefaultButton().doClick();
		dialog.dispose();
		assertEquals(Arrays.asList(1, 2), test.supportedDiffuserTypes);
	}

	/**
	 * The factory test wizard's results page: the whole test (the user test, a group) is judged by its inner
	 * tests. A diffuser whose serial number was read passes the Communication test and is printed,
	 * one that never answered (serial 00) fails.
	 */
	@Test
	public void wholeTestIsJudgedByItsInnerTestsOnTheResultsPage() throws Exception
	{
		assertJudgedByInnerTests(false);
	}

	/**
	 * The factory test wizard's test page and results page, for a whole test made in the test designer: it has no
	 * library test name (TestDescriptor.createNew leaves it null), nor has an inner test taken over from a
	 * library group (AllTests.populateRefTests). They are judged as the bundled ones.
	 */
	@Test
	public void testWithoutLibraryTestNameIsJudgedOnTheTestAndResultsPages() throws Exception
	{
		assertJudgedByInnerTests(true);
	}

	private void assertJudgedByInnerTests(boolean withoutLibraryTestName) throws Exception
	{
		AllTests allTests = loadBundled();
		allTests.populateTestsImplementations();
		TestDescriptor whole = allTests.testDescriptors.list.get(0).clone();
		TestDescriptor communication = whole.testDescriptors.get(0);
		if (withoutLibraryTestName)
		{
			whole.libraryTestName = null;
			communication.libraryTestName = null;
		}
		Node answered = new DiffuserNode(0, 1, new int[] {});
		answered.getSdo(1).setFieldValueAtIndex(1, "20000001");
		Node silent = new DiffuserNode(0, 2, new int[] {});
		for (Function function : communication.implementation.functions)
		{
			function.execute(null, answered, false);
			function.execute(null, silent, false);
		}
		List<Node> nodes = Arrays.asList(answered, silent);

		assertTrue(communication.isTestSuccess(Arrays.asList(answered)));
		assertFalse(communication.isTestSuccess(nodes));
		assertTrue(whole.isTestSuccess(nodes));
		assertEquals(Arrays.asList(answered), whole.getAllNodeSerialsThatPassedAllTests(nodes));
	}

	/**
	 * The factory test wizard's configuration write: an output whose field the node does not hold (its value is
	 * null) stops neither the function nor the write of the next output.
	 */
	@Test
	public void functionGoesOnPastAnOutputTheNodeDoesNotHold() throws Exception
	{
		final List<String> writes = new ArrayList<>();
		MasterController controller = new MasterController()
		{
			@Override
			public void requestSdoRequestSingleWrite(int typeCode, String serial, int sdoIndex, int dataFieldIndex, Object value)
			{
				writes.add(sdoIndex + "." + dataFieldIndex + "=" + value);
			}
		};
		ArrayList<FieldDescriptor> outputs = new ArrayList<>();
		outputs.add(FieldDescriptor.createConfigureWriteField("Absent", 6, 1, null));
		outputs.add(FieldDescriptor.createConfigureWriteField("Type", 8, 1, null));
		Function function = new Function(LharOperatorRunner.OperatorCmd.Equal, 0, new ArrayList<FieldDescriptor>(), outputs, new ArrayList<>(Arrays.asList("3")));
		Node node = new DiffuserNode(0, 1, new int[] {});

		assertNotNull(function.execute(controller, node, true));
		assertTrue(writes.toString(), writes.contains("8.1=3"));
	}
}
