/*
 * Saves and loads game progress in device record stores. saveSlot builds a byte array with
 * serializeSlot and stores it as record number id through writeRecordStore. loadSlot fetches that
 * record with readRecordStore and hands it to deserializeSlot. Only the store named "XZ_GAME_TL"
 * has real fields; its write order and read order must match field for field. The other known
 * names write an empty record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public class RecordStore2 {
    /**
     * Keeps the first 16 bytes of the latest "XZ_GAME_TL" save for slot 1 at index 0 and for slot
     * 2 at index 1.
     */
    public static byte[][] slotBuffers = new byte[2][16];

    public static boolean[] slotFlags = new boolean[2];

    /**
     * Writes the game state into the given stream and returns the buffer's bytes. For most store
     * names nothing is written, so the result is an empty array.
     */
    private static byte[] serializeSlot(String storeName, int slot, ByteArrayOutputStream baos, DataOutputStream dataOutputStream) throws Exception {
        byte[] byteArray;

        if (storeName.equals("XZ_GAME_RL")) {
            byteArray = baos.toByteArray();
        } else if (storeName.equals("XZ_GAME_TL")) {
            System.out.println("-------write DB_NAME_GAME--------");
            // The order here is progress, the variables map, level flags, item amounts, best
            // scores, unlocked levels, then five trailing values; deserializeSlot reads in exactly
            // this order.
            dataOutputStream.writeInt(GameState.progress);
            Enumeration keys = GameState.variables.keys();
            dataOutputStream.writeShort(GameState.variables.size());
            short[] values = null;
            String str = null;
            while (keys.hasMoreElements()) {
                str = (String) keys.nextElement();
                values = (short[]) GameState.variables.get(str);
                dataOutputStream.writeUTF(str);
                Gfx.writeShorts(values, dataOutputStream);
            }

            Gfx.writeShorts(LevelData.flags, dataOutputStream);

            // The full table length is written, but amounts are written only for entries that are
            // not null. Loading only works if the same entries are null then.
            dataOutputStream.writeInt(ItemDef.table.length);
            for (int i = 0; i < ItemDef.table.length; ++i) {
                if (ItemDef.table[i] != null) {
                    dataOutputStream.writeShort(ItemDef.table[i].amount);
                }

            }
            for (int i = 0; i < GameState.bestScores.length; ++i) {
                for (int j = 0; j < GameState.bestScores[i].length; ++j) {
                    dataOutputStream.writeInt(GameState.bestScores[i][j]);
                }

            }
            for (int k = 0; k < GameState.unlockedLevels.length; ++k) {
                for (int m = 0; m < GameState.unlockedLevels[k].length; ++m) {
                    dataOutputStream.writeInt(GameState.unlockedLevels[k][m]);
                }

            }
            dataOutputStream.writeBoolean(GameState.savedFlag);
            dataOutputStream.writeInt(GameLevel.mapIndex);
            dataOutputStream.writeInt(GameLevel.entryIndex);
            dataOutputStream.writeInt(GameState.level.stateValue);
            dataOutputStream.writeInt(GameState.level.extraValue);

            System.out.println("-------write rms end--------");
            byteArray = baos.toByteArray();

            // Slot must be 1 or 2 here, because any other value indexes past slotBuffers.
            System.arraycopy(byteArray, 0, slotBuffers[slot - 1], 0, slotBuffers[slot - 1].length);
        } else if (storeName.equals("XZ_GAME_CF")) {
            byteArray = baos.toByteArray();
        } else if (storeName.equals("XZ_GAME_CLEAR")) {
            byteArray = baos.toByteArray();
        } else if (storeName.equals("XZ_GAME_JS")) {
            byteArray = baos.toByteArray();
        } else {
            // An unknown store name gives null, which makes the later write fail and saveSlot
            // return false.
            byteArray = null;
        }
        return byteArray;
    }

    /**
     * Restores the fields written by serializeSlot for "XZ_GAME_TL"; other names read nothing. It
     * returns true in every case where it returns at all, and reports failure only by throwing.
     */
    private static boolean deserializeSlot(String storeName, int slot, DataInputStream dataInputStream) throws Exception {
        if (storeName.equals("XZ_GAME_TL")) {
            System.out.println("-------read DB_NAME_GAME--------");
            GameState.progress = dataInputStream.readInt();
            // The map is cleared first, so the loaded entries replace the current ones instead of
            // merging with them.
            GameState.variables.clear();
            short entryCount = dataInputStream.readShort();
            String s = null;
            for (int i = 0; i < entryCount; ++i) {
                s = dataInputStream.readUTF();
                short[] values = Gfx.readShorts(dataInputStream);
                GameState.variables.put(s, values);
            }

            LevelData.flags = Gfx.readShorts(dataInputStream);
            int count = dataInputStream.readInt();
            // count comes from the record, so a record with more items than ItemDef.table would
            // index past the table.
            for (int i = 0; i < count; ++i) {
                if (ItemDef.table[i] != null) {
                    ItemDef.table[i].amount = dataInputStream.readShort();
                }
            }

            for (int i = 0; i < GameState.bestScores.length; ++i) {
                for (int j = 0; j < GameState.bestScores[i].length; ++j) {
                    GameState.bestScores[i][j] = dataInputStream.readInt();
                }

            }
            for (int k = 0; k < GameState.unlockedLevels.length; ++k) {
                for (int m = 0; m < GameState.unlockedLevels[k].length; ++m) {
                    GameState.unlockedLevels[k][m] = dataInputStream.readInt();
                }

            }
            GameState.savedFlag = dataInputStream.readBoolean();
            GameLevel.mapIndex = dataInputStream.readInt();
            GameLevel.entryIndex = dataInputStream.readInt();
            GameState.level.stateValue = dataInputStream.readInt();
            GameState.level.extraValue = dataInputStream.readInt();

            System.out.println("-------read rms end--------");
        }
        return true;
    }

    /**
     * Opens the store without creating it; a missing store throws and is reported as false, and an
     * existing store counts as a save only if it holds at least one record.
     */
    public static boolean hasSavedGame() {
        try {
            RecordStore rs1 = RecordStore.openRecordStore("XZ_GAME_TL", false);
            if (rs1 != null && rs1.getNumRecords() > 0) {
                rs1.closeRecordStore();
                return true;
            }
            rs1.closeRecordStore();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * id is both the record number and, for "XZ_GAME_TL", the slotBuffers slot; it returns false
     * on any exception.
     */
    public static boolean saveSlot(String command, int id) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(stream);
            boolean written = writeRecordStore(command, id, serializeSlot(command, id, stream, dataOutputStream));
            stream.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the store if needed and overwrites record recordNo; returns false after an
     * exception, with a best-effort close.
     */
    private static boolean writeRecordStore(String recordStoreName, int recordNo, byte[] byteArray) {
        RecordStore rs1 = null;
        try {
            rs1 = RecordStore.openRecordStore(recordStoreName, true);
            if (rs1 == null) {
                rs1.closeRecordStore();
                return false;
            }

            // Pad the store with one-byte records until the requested record exists.
            while (rs1.getNumRecords() < recordNo) {
                rs1.addRecord(new byte[1], 0, 1);
            }

            // Example: an empty store with recordNo 2 gets padding records 1 and 2, and record 2
            // is then overwritten with the save data.
            rs1.setRecord(recordNo, byteArray, 0, byteArray.length);
            rs1.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                rs1.closeRecordStore();
            } catch (Exception closed) {
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a record was found and parsed without an exception. A record that
     * ends early throws after some fields have already been overwritten.
     */
    public static boolean loadSlot(String command, int slot) {
        boolean flag;

        try {
            byte[] byteArray = readRecordStore(command, slot);
            if (byteArray == null) {
                flag = false;
            } else {
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(byteArray));
                deserializeSlot(command, slot, dataStream);
                dataStream.close();
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Opening with create set to true makes a missing store exist, but empty; for example a store
     * with one record and recordNo 2 returns null.
     */
    private static byte[] readRecordStore(String recordStoreName, int recordNo) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs != null && rs.getNumRecords() >= recordNo) {
                byte[] record = rs.getRecord(recordNo);
                rs.closeRecordStore();
                return record;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception closed) {
            }
        }
        return null;
    }

}
