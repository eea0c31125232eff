import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Reads the resources at the jar's root and keeps the record stores, each of which holds one
 * record.
 */
public final class ImageLoader
{
  static final ImageLoader archive = new ImageLoader();

  /**
   * The first length bytes of the resource, or all of it for -1.
   */
  final byte[] readBytes(String name, int length)
  {
    return readBytes(name, 0, length);
  }

  /**
   * length bytes from offset (to the end for -1); fewer if the resource ends first.
   */
  final byte[] readBytes(String name, int offset, int length)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      InputStream in = getClass().getResourceAsStream(name);
      int i = 0;
      while ((length < 0 || out.size() < length) && (i = in.read()) >= 0) {
        if (offset > 0) offset--; else
          out.write(i);
      }
      in.close();
    } catch (Exception e) {
    }
    return out.toByteArray();
  }

  static Image loadImage(String name) throws Exception
  {
    return Image.createImage(name);
  }

  /**
   * Copies the store's record into the buffer; with no record the buffer stays as it was.
   */
  static byte[] loadRecord(String store, byte[] buffer)
  {
    try {
      RecordStore records = RecordStore.openRecordStore(store, false);
      try {
        byte[] record = records.getRecord(1);
        System.arraycopy(record, 0, buffer, 0, Math.min(record.length, buffer.length));
      } finally {
        records.closeRecordStore();
      }
    } catch (Exception e) {
    }
    return buffer;
  }

  /**
   * Makes data the store's one record.
   */
  static void saveRecord(String store, byte[] data)
  {
    try {
      RecordStore records = RecordStore.openRecordStore(store, true);
      try {
        if (records.getNumRecords() == 0) records.addRecord(data, 0, data.length); else
          records.setRecord(1, data, 0, data.length);
      } finally {
        records.closeRecordStore();
      }
    } catch (Exception e) {
    }
  }
}
