/*
 * Keeps save data in a MIDP record store. Record 1 holds the nine GameConfig.saveLabels strings,
 * written as UTF in row order, and each save slot's bytes go in the record two above its slot
 * number. loadOrCreate must run first, because readRecord and writeRecord open the store without
 * creating it. Every method opens the store into the shared recordStore field and closes it again
 * before returning.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
    private static String storeName = "rpg001";
    private static RecordStore recordStore = null;

    public static void loadOrCreate() {
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            // Opening without create makes a missing store throw, which sends control to the catch
            // block that builds the store.
            recordStore = RecordStore.openRecordStore(storeName, false);
            byte[] data = recordStore.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(data));
            // Labels are read in the same row-by-row order in which writeRecord and the catch
            // block write them.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    GameConfig.saveLabels[row][col] = dis.readUTF();
                }
            }
        } catch (Exception e) {
            try {
                // The store may already be open if reading the record failed, so it is closed
                // before being reopened with create enabled.
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                recordStore = RecordStore.openRecordStore(storeName, true);
                // Defaults for all three rows: a no-record label followed by two dash
                // placeholders.
                GameConfig.saveLabels[0][0] = "无记录";
                GameConfig.saveLabels[0][1] = "-/-/-";
                GameConfig.saveLabels[0][2] = "-:-:-";
                GameConfig.saveLabels[1][0] = "无记录";
                GameConfig.saveLabels[1][1] = "-/-/-";
                GameConfig.saveLabels[1][2] = "-:-:-";
                GameConfig.saveLabels[2][0] = "无记录";
                GameConfig.saveLabels[2][1] = "-/-/-";
                GameConfig.saveLabels[2][2] = "-:-:-";
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                dos = new DataOutputStream(buffer);
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        dos.writeUTF(GameConfig.saveLabels[row][col]);
                    }
                }
                byte[] bytes = buffer.toByteArray();
                // An existing store whose label record could not be read only has record 1 reset.
                // The finally block still closes the store after this return.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                    return;
                }
                // A new store numbers its records from 1, so the labels get id 1 and four
                // zero-filled records get ids 2 to 5, each as long as the label data.
                recordStore.addRecord(bytes, 0, bytes.length);
                recordStore.addRecord(new byte[bytes.length], 0, bytes.length);
                recordStore.addRecord(new byte[bytes.length], 0, bytes.length);
                recordStore.addRecord(new byte[bytes.length], 0, bytes.length);
                recordStore.addRecord(new byte[bytes.length], 0, bytes.length);
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (dis != null) {
                    dis.close();
                }
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the store or the record cannot be read.
     */
    public static byte[] readRecord(int recordId) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            return recordStore.getRecord(recordId);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Slot 0 is written to record 2 and slot 2 to record 4. Record 1 is then rewritten from
     * GameConfig.saveLabels, so labels changed before the call are saved with it. Any failure,
     * including null data, returns false.
     */
    public static boolean writeRecord(int recordId, byte[] data) {
        DataOutputStream dos = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            dos = new DataOutputStream(buffer);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    dos.writeUTF(GameConfig.saveLabels[row][col]);
                }
            }
            byte[] labels = buffer.toByteArray();
            recordStore.setRecord(recordId + 2, data, 0, data.length);
            recordStore.setRecord(1, labels, 0, labels.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
