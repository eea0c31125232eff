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
  final byte[] readBytes(String paramString, int paramInt)
  {
    return readBytes(paramString, 0, paramInt);
  }

  /**
   * paramInt2 bytes from offset paramInt1 (to the end for -1); fewer if the resource ends first.
   */
  final byte[] readBytes(String paramString, int paramInt1, int paramInt2)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    try {
      InputStream localInputStream = getClass().getResourceAsStream(paramString);
      int i = 0;
      while ((paramInt2 < 0 || localByteArrayOutputStream.size() < paramInt2) && (i = localInputStream.read()) >= 0) {
        if (paramInt1 > 0) paramInt1--; else
          localByteArrayOutputStream.write(i);
      }
      localInputStream.close();
    } catch (Exception localException) {
    }
    return localByteArrayOutputStream.toByteArray();
  }

  static Image loadImage(String paramString) throws Exception
  {
    return Image.createImage(paramString);
  }

  /**
   * Copies the store's record into the buffer; with no record the buffer stays as it was.
   */
  static byte[] loadRecord(String paramString, byte[] paramArrayOfByte)
  {
    try {
      RecordStore localRecordStore = RecordStore.openRecordStore(paramString, false);
      try {
        byte[] arrayOfByte = localRecordStore.getRecord(1);
        System.arraycopy(arrayOfByte, 0, paramArrayOfByte, 0, Math.min(arrayOfByte.length, paramArrayOfByte.length));
      } finally {
        localRecordStore.closeRecordStore();
      }
    } catch (Exception localException) {
    }
    return paramArrayOfByte;
  }

  /**
   * Makes data the store's one record.
   */
  static void saveRecord(String paramString, byte[] paramArrayOfByte)
  {
    try {
      RecordStore localRecordStore = RecordStore.openRecordStore(paramString, true);
      try {
        if (localRecordStore.getNumRecords() == 0) localRecordStore.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length); else
          localRecordStore.setRecord(1, paramArrayOfByte, 0, paramArrayOfByte.length);
      } finally {
        localRecordStore.closeRecordStore();
      }
    } catch (Exception localException) {
    }
  }
}
