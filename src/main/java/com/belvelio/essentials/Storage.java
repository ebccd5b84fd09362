package com.belvelio.essentials;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one text value per key, each in a record store of that name, so it survives a restart.
 */
public final class Storage {

  /**
   * Returns "" when nothing is stored under key.
   */
  public static String read(String key) {
    try {
      RecordStore store = RecordStore.openRecordStore(key, true);
      String value = store.getNumRecords() > 0 ? new String(store.getRecord(1)) : "";
      store.closeRecordStore();
      return value;
    }
    catch (RecordStoreException ex) {
      ex.printStackTrace();
      return "";
    }
  }

  public static void write(String key, String value) {
    try {
      RecordStore store = RecordStore.openRecordStore(key, true);
      byte[] data = value.getBytes();
      if (store.getNumRecords() > 0) {
        store.setRecord(1, data, 0, data.length);
      }
      else {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
  }
}
