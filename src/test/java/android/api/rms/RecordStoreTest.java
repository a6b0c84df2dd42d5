/*
 * Checks RecordStore persistence under Robolectric, starting the TestCpp activity before each
 * test. Records survive closing and reopening, their ids start at 1 and new ones follow the
 * existing ones. The offset and length of addRecord and setRecord select a slice of the given
 * array. Opening a missing store, or using a closed one, throws.
 */
package android.api.rms;

import com.cyrivik.qsgkpb.kugou.TestCpp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Before
	public void startGame() {
		Robolectric.buildActivity(TestCpp.class).setup();
	}

	@Test
	public void addGetSetWithAnOffsetAndDelete() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("s", true);
		rs.getNumRecords();
		// Only the 2 bytes from offset 1 of {9, 1, 2} are stored, so record 1 holds {1, 2}.
		rs.addRecord(new byte[] {9, 1, 2}, 1, 2);
		rs.addRecord(new byte[] {-1}, 0, 1);
		// Replaces record 1 with the 2 bytes from offset 2 of {7, 7, 5, 6}, which is {5, 6}, as
		// the reopened store shows.
		rs.setRecord(1, new byte[] {7, 7, 5, 6}, 2, 2);
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("s", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {5, 6}, rs.getRecord(1));
		assertArrayEquals(new byte[] {-1}, rs.getRecord(2));
		rs.closeRecordStore();

		RecordStore.deleteRecordStore("s");
		// After deleteRecordStore, opening with createIfNecessary false still succeeds and gives
		// an empty store, while a store that never existed throws RecordStoreNotFoundException.
		assertEquals(0, RecordStore.openRecordStore("s", false).getNumRecords());
	}

	@Test
	public void aReopenedStoreAddsAfterItsRecords() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("r", true);
		rs.addRecord(new byte[] {1}, 0, 1);
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("r", false);
		rs.addRecord(new byte[] {2}, 0, 1);
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("r", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {1}, rs.getRecord(1));
		assertArrayEquals(new byte[] {2}, rs.getRecord(2));
	}

	@Test
	public void aRecordNeverWrittenIsNull() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("n", true);
		rs.addRecord(new byte[] {1}, 0, 1);
		// An id past the last record gives null, not an exception.
		assertNull(rs.getRecord(2));
	}

	@Test
	public void missingAndClosedStoresFail() throws Exception {
		try {
			RecordStore.openRecordStore("missing", false);
			fail();
		} catch (RecordStoreNotFoundException e) {
		}
		RecordStore rs = RecordStore.openRecordStore("t", true);
		rs.closeRecordStore();
		try {
			rs.getNumRecords();
			fail();
		} catch (RecordStoreNotOpenException e) {
		}
	}
}
