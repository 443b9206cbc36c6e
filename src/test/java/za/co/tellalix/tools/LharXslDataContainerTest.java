/*
 * Saves LharXslDataContainer columns to an .xls file in a temporary folder, loads them back, and
 * merges containers with update.
 */
package za.co.tellalix.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LharXslDataContainerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Column col(String header, Object... values) {
		// The values go into a growable ArrayList because update appends rows to these lists.
		return new Column(header, new ArrayList<Object>(Arrays.asList(values)));
	}

	@Test
	public void saveToDiskAndLoadKeepHeadersValuesAndTypes() {
		LharXslDataContainer c = new LharXslDataContainer();
		c.columns.add(col("Serial", "10000001", "10000002"));
		c.columns.add(col("Zone", 1, 2));
		c.columns.add(col("New Pressure Enabled", true, false));
		c.columns.add(col("New Min Flow", 12.5, 30.0));
		String ffn = new File(tmp.getRoot(), "A_B.xls").getPath();

		assertTrue(c.saveToDisk(null, ffn, "Setup"));
		// Loading must restore each header and cell type: the text serials stay String, while
		// ints, booleans and doubles keep their own types.
		LharXslDataContainer l = LharXslDataContainer.loadFromDisk(null, ffn);

		assertNotNull(l);
		assertEquals(4, l.columns.size());
		assertEquals("Serial", l.columns.get(0).header);
		assertEquals(Arrays.asList("10000001", "10000002"), l.columns.get(0).data);
		assertEquals(Arrays.asList(1, 2), l.columns.get(1).data);
		assertEquals(Arrays.asList(true, false), l.columns.get(2).data);
		assertEquals(12.5, (Double) l.columns.get(3).data.get(0), 0.0);
	}

	@Test
	public void loadRejectsEmptyCellAndMissingFile() {
		LharXslDataContainer c = new LharXslDataContainer();
		c.columns.add(col("Serial", "1", "2"));
		c.columns.add(col("Zone", 1, null));
		String ffn = new File(tmp.getRoot(), "gap.xls").getPath();
		assertTrue(c.saveToDisk(null, ffn, "Setup"));
		// A null cell still saves, but loading that file then gives null, and so does loading a
		// missing file.
		assertNull(LharXslDataContainer.loadFromDisk(null, ffn));
		assertNull(LharXslDataContainer.loadFromDisk(null, new File(tmp.getRoot(), "none.xls").getPath()));
	}

	@Test
	public void updateMatchesRowsOnFirstColumn() {
		LharXslDataContainer offline = new LharXslDataContainer();
		offline.columns.add(col("Serial", "1", "2"));
		offline.columns.add(col("New Min Flow", 10.0, 20.0));
		LharXslDataContainer online = new LharXslDataContainer();
		online.columns.add(col("Serial", "2", "3"));
		online.columns.add(col("New Min Flow", 99.0, 30.0));

		LharXslDataContainer kept = new LharXslDataContainer();
		// An empty container takes over the offline rows as they are.
		kept.update(offline, false);
		// With true, rows already kept stay as they are: serial 2 keeps 20.0, and only serial 3
		// with 30.0 is added.
		kept.update(online, true);
		assertEquals(Arrays.asList("1", "2", "3"), kept.columns.get(0).data);
		assertEquals(Arrays.asList(10.0, 20.0, 30.0), kept.columns.get(1).data);

		// With false, a matching row is overwritten: serial 2 takes 99.0, and serial 3 is appended
		// as before.
		offline.update(online, false);
		assertEquals(Arrays.asList(10.0, 99.0, 30.0), offline.columns.get(1).data);
	}
}
