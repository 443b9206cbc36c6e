/*
 * Holds two XML-backed sets of test descriptors, a library of reusable test definitions and the
 * user's own tests, each kept in its own file. load1 either reads both files from disk, when
 * custom configurations are in use, or backs up and deletes any disk copies and loads the versions
 * bundled with the application. After loading, each user test that names a library test gets that
 * test's implementation linked in, and its children too when it has none, walking all nested
 * descriptors. save clears the library reference fields before writing both files.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import java.io.File;
import java.util.ArrayList;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharCloneable;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharXmlLoadAndSaver;

@XmlRootElement
public class AllTests extends LharXmlLoadAndSaver implements LharCloneable, Cloneable
{
	/**
	 * save appends these names directly to its dir argument, so that dir must already end with a
	 * separator, whereas load1 inserts one itself.
	 */
	public static final String strLibraryFileName="TestsLibrary.xml";
	public static final String strTestsFileName="TestsUser.xml";
	
	public TestsLibrary library=new TestsLibrary();
	public TestsUser testDescriptors= new TestsUser();
	
	public AllTests()
	{
	}

	/**
	 * save calls this before writing, and nothing in save restores the fields afterwards.
	 */
	public void unPopulateLibraryRefFields()
	{
		for (TestDescriptor td:library.list)
		{
			TestDescriptor.unpopulateRefFields(td);
		}
	}
	
	public void populateLibraryRefFields()
	{
		for (TestDescriptor td:library.list)
		{
			TestDescriptor.populateRefFields(td, true);
		}
	}

	public void unPopulateTestsImplementations()
	{
		for (TestDescriptor td:testDescriptors.list)
		{
			TestDescriptor.unPopulateTestDescriptorImplementations(td);
		}
	}

	/**
	 * After this runs, the library reference fields stay cleared, so a caller that still needs
	 * them must call populateLibraryRefFields again.
	 */
	public void save(String dir) 
	{
		unPopulateLibraryRefFields();
		int x=5;
		String library = dir+strLibraryFileName;
		String user = dir+strTestsFileName;
		TestsLibrary tmp=new TestsLibrary();
		tmp.list=null;
		
		tmp.list=this.library.list;
		LharXmlLoadAndSaver.save(library, this.library);
		LharXmlLoadAndSaver.save(user, testDescriptors);
	}
	private static LharLogger logger = new LharLogger(AllTests.class);
	
	/**
	 * Builds a fresh AllTests, so the result never shares lists with an existing instance.
	 */
	public static AllTests load1(String dir)
	{
		String libraryFileName=dir+LharSystemProperty.getSep()+strLibraryFileName;
		String userFileName=dir+LharSystemProperty.getSep()+strTestsFileName;
		
		AllTests retVal=new AllTests();
		if(Workspace.workspace.isCustomConfigurationsInUse())
		{
			// The check looks at the file under dir, but the copy goes into
			// Program.getSettingsDirectory().
			if(!(new File(libraryFileName).exists()))
				LharFile.copyFileFromUrl(strLibraryFileName, Program.getSettingsDirectory());
			retVal.library= LharXmlLoadAndSaver.loadFromDisk(libraryFileName, TestsLibrary.class);
			if(!(new File(userFileName).exists()))
				LharFile.copyFileFromUrl(strTestsFileName, Program.getSettingsDirectory());
			retVal.testDescriptors= LharXmlLoadAndSaver.loadFromDisk(userFileName, TestsUser.class);
		}
		else
		{
			// Any existing disk copy is backed up and then deleted, so the bundled defaults are
			// the ones used.
			File file=new File(libraryFileName);
			if(file.exists())
			{
				LharFile.backupFileIntoBackupFolder(libraryFileName);
				file.delete();
			}
			retVal.library= LharXmlLoadAndSaver.loadFromApp(strLibraryFileName, TestsLibrary.class);
			file=new File(userFileName);
			if(file.exists())
			{
				LharFile.backupFileIntoBackupFolder(userFileName);
				file.delete();
			}
			retVal.testDescriptors= LharXmlLoadAndSaver.loadFromApp(strTestsFileName, TestsUser.class);
		}
		return retVal;
	}
	
	private void superSave(String dir)
	{
		super.save(dir);
	}
	
	/**
	 * Clones the library and the user set separately on top of the shallow copy, and returns null
	 * if any step throws.
	 */
	@Override
	public AllTests clone()
	{
		try
		{
			AllTests cloned = (AllTests) super.clone();
			cloned.library = library.clone();
			cloned.testDescriptors = testDescriptors.clone();
			return cloned;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JAXB calls this after it unmarshals the object, so the implementations are linked as soon as
	 * loading finishes.
	 */
	public void afterUnmarshal(Unmarshaller m, Object parent)
	{
		populateRefTests(library.list, testDescriptors.list);
	}
	
	/**
	 * Depth-first search that checks each descriptor before its children and returns a clone of
	 * the first one whose name matches. For example, with A{B, C} and D, a search for "C" checks
	 * A, B, then C, and returns C before it reaches D.
	 */
	public static TestDescriptor getTestImplementation(ArrayList<TestDescriptor> tds, String name)
	{
		if (tds != null)
		{
			for (TestDescriptor tdCheck : tds)
			{
				if (tdCheck.name.equals(name))
				{
					int x = 5;
					return tdCheck.clone();
				}
				TestDescriptor retVal = getTestImplementation(tdCheck.testDescriptors, name);
				if (retVal != null)
					return retVal;
			}
		}
		return null;
	}

	/**
	 * Only a user test with a non-empty libraryTestName and no implementation yet takes one from
	 * the library, so an implementation it already has is kept.
	 */
	public static void populateRefTests(ArrayList<TestDescriptor> libraryTds, ArrayList<TestDescriptor> userTds)
	{
		int x = 5;
		for (TestDescriptor tdUser : userTds)
		{
			if (tdUser.libraryTestName != null && !tdUser.libraryTestName.equals(""))
			{
				if (tdUser.name.equals("Motor To Position 1"))
					x = 5;
				
				logger.writeInfo(tdUser.name);
				if (tdUser.implementation == null)
				{
					TestDescriptor libTest = getTestImplementation(libraryTds, tdUser.libraryTestName);
					if (libTest != null)
					{
						tdUser.implementation = libTest.implementation;
						// Library children are adopted only when the user test has a null or empty
						// child list.
						if (tdUser.testDescriptors == null || tdUser.testDescriptors.size() == 0)
							tdUser.testDescriptors = libTest.testDescriptors;
					}
				}
			}
			// Recursion covers every user test, including ones with no library name, and it also
			// walks any children adopted just above.
			if (tdUser.testDescriptors != null)
			{
				populateRefTests(libraryTds, tdUser.testDescriptors);
			}
		}
	}
	

	public void populateTestsImplementations()
	{
		populateRefTests(library.list, testDescriptors.list);
	}

	/**
	 * Always returns null.
	 */
	public <T> Object createNew(T ob,  boolean fromTest)
	{
		return null;
	}



}
