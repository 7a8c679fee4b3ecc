/*
 * Stores and reads byte arrays in one named RMS record store, addressed by 1-based record id. Each
 * method opens the store, does its one operation and closes it again.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 记录存储，用于存取游戏数据到RMS
 */
public final class RecordStorage {
   private RecordStore store;
   private String storeName;

   public RecordStorage(String storeName) {
      this.storeName = storeName;
   }

   /**
    * 保存记录到指定位置
    * 如果位置存在则覆盖，不存在则添加
    */
   public final boolean saveRecord(int pos, byte[] data) {
      boolean found = false;
      boolean saved = false;

      try {
         // Create is set to true, so the first save makes the store.
         store = RecordStore.openRecordStore(storeName, true);
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      if (store == null) {
         return false;
      } else {
         try {
            // A pos beyond the current record count appends a new record, and RMS assigns its id;
            // otherwise the record with id pos is overwritten.
            if (pos > store.getNumRecords()) {
               store.addRecord(data, 0, data.length);
               found = false;
            } else {
               for (int i = 1; i <= store.getNumRecords(); i++) {
                  if (i == pos) {
                     store.setRecord(i, data, 0, data.length);
                  }
               }
            }
            // saved becomes true only when the writes threw no RecordStoreException.
            saved = true;
         } catch (RecordStoreException ignore) {}

         // Closing is attempted even after a failed write.
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
         return saved;
      }
   }

   /**
    * 从指定位置加载记录
    */
   public final byte[] loadRecord(int pos) {
      byte[] data = null;
      boolean found = false;

      try {
         // Create is false, so a store that has never been saved to cannot be opened here.
         store = RecordStore.openRecordStore(storeName, false);
      } catch (RecordStoreException ignore) {}

      if (store == null) {
         return null;
      } else {
         try {
            for (int i = 1; i <= store.getNumRecords(); i++) {
               if (i == pos) {
                  data = store.getRecord(i);
                  found = true;
               }
            }
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }

         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }

         // null is returned when pos matches no record, such as 0 or a value above the record
         // count.
         if (found) {
            return data;
         } else {
            return null;
         }
      }
   }

   /**
    * 检查存储：无法打开（不存在）时返回true，能打开时返回false
    */
   public final boolean isMissing() {
      try {
         // Any RecordStoreException on open counts as missing and returns true; a store that opens
         // is closed at once.
         store = RecordStore.openRecordStore(storeName, false);

         try {
            store.closeRecordStore();
         } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }
      } catch (RecordStoreException e) {
         e.printStackTrace();
         return true;
      }

      store = null;
      return false;
   }
}
