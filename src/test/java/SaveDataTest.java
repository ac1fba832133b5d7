/*
 * Each start gives an empty record store, and the checks show that the stored best only rises: 30
 * is kept, 20 is ignored, 40 replaces it.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * SaveData's rules for the best score, in MicroEmulator's record store.
 */
public class SaveDataTest {

    @Test
    public void anEmptyStoreReadsZeroAndOnlyAHigherScoreBecomesTheOnlyRecord() throws Exception {
	Emulator.start();
	assertEquals("0", SaveData.readSavedValue());
	SaveData.storeProgress(30);
	assertEquals("30", SaveData.readSavedValue());
	SaveData.storeProgress(20);
	assertEquals("30", SaveData.readSavedValue());
	SaveData.storeProgress(40);
	assertEquals("40", SaveData.readSavedValue());
	// The store is opened without being created, and after these writes it must hold exactly one
	// record.
	RecordStore store = RecordStore.openRecordStore("BloodAndSweat", false);
	assertEquals(1, store.getNumRecords());
	store.closeRecordStore();
    }
}
