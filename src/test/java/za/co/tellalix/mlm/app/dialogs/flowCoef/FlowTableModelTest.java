package za.co.tellalix.mlm.app.dialogs.flowCoef;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.NodeFirmwareUpgrader;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.ResourceManager;

/** C.flc as the program builds it at start (MlmFrame.setFlowCoefBytes) from the bundled flowTable.csv. */
public class FlowTableModelTest
{
	@BeforeClass
	public static void setUp()
	{
		NodeFirmwareUpgrader.initForStandAlone();
	}

	@Test
	public void flcFileFromBundledFlowTable()
	{
		FlowTableModel model = new FlowTableModel();
		String ver = model.insertFromCsv(ResourceManager.getInputStream(Workspace.getDiskFlowCsvCoefFileName()), ",", 100);
		assertEquals("1", ver);
		int rows = model.getRowCount();
		assertEquals("level", model.getValueAt(rows - 1, 0));

		ByteBuffer bb = ByteBuffer.wrap(model.saveToInputStream(Integer.parseInt(ver), 60, 1.0f, 0.5f, 1.0f));
		assertEquals(24 + rows * (2 + 28), bb.capacity());
		assertEquals(1, bb.getInt());
		assertEquals(rows, bb.getInt());
		assertEquals(60, bb.getInt());
		assertEquals(1.0f, bb.getFloat(), 0f);
		assertEquals(0.5f, bb.getFloat(), 0f);
		assertEquals(1.0f, bb.getFloat(), 0f);
		// "Round 150": type 1, then the index of 150mm in the data description's neck sizes
		assertEquals(1, bb.get());
		assertEquals(1, bb.get());
		// the level row: type 127, size 255 (not a neck size), every coefficient the height
		bb.position(24 + 2 * (rows - 1));
		assertEquals(127, bb.get());
		bb.position(24 + 2 * rows);
		assertEquals(((Number) model.getValueAt(0, 3)).floatValue(), bb.getFloat(), 0f);
		bb.position(24 + 2 * rows + 28 * (rows - 1));
		assertEquals(100f, bb.getFloat(), 0f);
	}

	/** CO2 ventilation with the legacy velocity calc: coefficients go to the MCU as scaled shorts. */
	@Test
	public void legacyCoefficientIsRoundedToItsShort()
	{
		Workspace ws = Workspace.workspace;
		DiffuserNode.DiffuserPrimaryControlLoopType loopType = ws.getDiffuserPrimaryControlLoopType();
		boolean legacy = ws.isEltaLegacyVelocityFlowCalc();
		ws.setDiffuserPrimaryControlLoopType(DiffuserNode.DiffuserPrimaryControlLoopType.VentilationCo2);
		ws.setEltaLegacyVelocityFlowCalc(true);
		try
		{
			FlowTableModel model = new FlowTableModel();
			String csv = "version,1\nName,Type,Size,a,b1,b2\nRound 150,1,150,60,0.0123,1.5\n";
			model.insertFromCsv(new ByteArrayInputStream(csv.getBytes()), ",", 100);
			assertEquals((short) 123, model.getValueAt(0, 4));
		}
		finally
		{
			ws.setDiffuserPrimaryControlLoopType(loopType);
			ws.setEltaLegacyVelocityFlowCalc(legacy);
		}
	}
}
