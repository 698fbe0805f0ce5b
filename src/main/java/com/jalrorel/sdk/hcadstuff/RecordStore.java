package com.jalrorel.sdk.hcadstuff;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A header file holds numRecords, version and lastModified, and each record i from 1 to numRecords
 * lives in name+suffix+"_"+i. One shared, reference-counted instance exists per open name.
 */
public final class RecordStore
{
    private static final Hashtable openStores   = new Hashtable();
	private static String          fileSuffix   = ".datrms";
	private static String          logTag       = "RS";
	private String                 name         = null;
	private int                    numRecords   = 0;
	private int                    version      = 0;
	private long                   lastModified = 0;
	private int                    openCount    = 0;
	private final Vector           listeners    = new Vector();

	/**
	 * Reopening a name returns the same instance and increments openCount, so each open needs a
	 * matching close.
	 */
	public static RecordStore openRecordStore(String recordstoreName, boolean createIfNecessary) throws RecordStoreException, RecordStoreNotFoundException
	{
		return openOrCreate(recordstoreName, createIfNecessary, 0);
	}

	/**
	 * Fails with RecordStoreNotFoundException when no header exists. Record files are deleted and
	 * the header is rewritten after each one. openCount is then forced to 1 so a single close
	 * removes the instance whatever other holders remain, and the header file goes last.
	 */
	public static void deleteRecordStore(String storeName) throws RecordStoreException, RecordStoreNotFoundException
	{
		synchronized (openStores)
		{
			openStores.get(storeName);
			RecordStore recordStore = openOrCreate(storeName, false, 0);
			int n = recordStore.getNumRecords();
			for (int i = 1; i <= n; i++)
			{
				if (recordStore.openCount <= 0) throw new RecordStoreNotOpenException();
				if (i <= 0 || i > recordStore.numRecords) throw new InvalidRecordIdException();
				synchronized (openStores)
				{
					AppHost.activity.deleteFile(recordStore.name + fileSuffix + "_" + i);
					recordStore.version++;
					recordStore.lastModified = System.currentTimeMillis();
					recordStore.writeHeader();
					recordStore.notifyListeners(2, i);
				}
			}
			recordStore.openCount = 1;
			recordStore.closeRecordStore();
			AppHost.activity.deleteFile(storeName + fileSuffix);
		}
	}

	/**
	 * An existing header is read and returned at once. A missing one throws unless
	 * createIfNecessary, in which case a zero-record header is written. Inner failures are
	 * rewrapped with the "constr " prefix by the outer catch.
	 */
	private RecordStore(String storeName, boolean createIfNecessary) throws RecordStoreException, RecordStoreNotFoundException
	{
		name = null;
		numRecords = 0;
		version = 0;
		lastModified = 0;
		openCount = 0;
		name = storeName;
		numRecords = 0;
		version = 0;
		lastModified = System.currentTimeMillis();
		DataInputStream datainputstream = null;
		try
		{
			try
			{
				datainputstream = new DataInputStream(AppHost.activity.openFileInput(name + fileSuffix));
				numRecords = datainputstream.readInt();
				version = datainputstream.readInt();
				lastModified = datainputstream.readLong();
				return;
			}
			catch (FileNotFoundException filenotfoundexception)
			{
				// no header file yet; creation is handled below
			}
			catch (IOException ioexception)
			{
				throw new RecordStoreException("" + ioexception);
			}
			finally
			{
				CryptoUtil.close(datainputstream);
			}
		}
		catch (Exception exception)
		{
			throw new RecordStoreException("constr " + exception);
		}
		if (!createIfNecessary)
		{
			throw new RecordStoreNotFoundException();
		}
		writeHeader();
	}

	private static RecordStore openOrCreate(String name, boolean createIfNecessary, int minRecordCount) throws RecordStoreException, RecordStoreNotFoundException
	{
		// Names must be 1 to 32 characters, checked before taking the lock.
		if (name == null || name.length() <= 0 || name.length() > 32) throw new IllegalArgumentException();
		
		synchronized (openStores)
		{
			Object obj = openStores.get(name);
			if (obj == null)
			{
				// If construction throws, nothing is registered.
				obj = new RecordStore(name, createIfNecessary);
				((RecordStore)obj).openCount = 1;
				openStores.put(name, obj);
			}
			else
			{
				((RecordStore)obj).openCount++;
			}
			return (RecordStore)obj;
		}
	}

	private void notifyListeners(int changeType, int recordId)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.elementAt(i);
			}
		}
	}

	/**
	 * Overwrites the 16-byte header: two ints then a long.
	 */
	private void writeHeader() throws RecordStoreException
	{
		DataOutputStream dataoutputstream = null;

		try
		{
			try
			{
				dataoutputstream = new DataOutputStream(AppHost.activity.openFileOutput(name + fileSuffix, Context.MODE_PRIVATE));
				dataoutputstream.writeInt(numRecords);
				dataoutputstream.writeInt(version);
				dataoutputstream.writeLong(lastModified);
				dataoutputstream.flush();
			}
			catch (IOException ioexception)
			{
				Log.e(logTag, "sRSI '" + name + "' w error!");
				throw new RecordStoreException("" + ioexception.getMessage());
			}
		}
		finally
		{
			CryptoUtil.close(dataoutputstream);
		}
	}

	/**
	 * The new id is numRecords+1, so an empty store returns 1. The count only grows after the file
	 * is written.
	 */
	public final int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, RecordStoreException
	{
		FileOutputStream fileoutputstream = null;
		if (openCount <= 0) throw new RecordStoreNotOpenException();
		synchronized (openStores)
		{
			byte[] ret = null;
			try
			{
				ret = new byte[numBytes];
				System.arraycopy(data, offset, ret, 0, numBytes);
				fileoutputstream = AppHost.activity.openFileOutput(name + fileSuffix + "_" + (numRecords + 1), Context.MODE_PRIVATE);
				fileoutputstream.write(ret);
				fileoutputstream.flush();
				numRecords++;
				version++;
				lastModified = System.currentTimeMillis();
				writeHeader();
				notifyListeners(0, numRecords);
			}
			catch (Exception exception)
			{
				throw new RecordStoreException("aR " + exception.getMessage());
			}
			finally
			{
				CryptoUtil.close(fileoutputstream);
			}
			return numRecords;
		}
	}

	/**
	 * At zero, the instance and its listeners are dropped, so the next open rereads the header
	 * from disk.
	 */
	public final void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException
	{
		synchronized (openStores)
		{
			if (openCount <= 0) throw new RecordStoreNotOpenException();
			openCount--;
			if (openCount <= 0)
			{
				openStores.remove(name);
				listeners.removeAllElements();
			}
		}
	}

	public final void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIdException, RecordStoreException
	{
		FileOutputStream fileoutputstream = null;
		if (openCount <= 0) throw new RecordStoreNotOpenException();
		// Requires at least one record.
		if (numRecords <= 0) throw new InvalidRecordIdException();
		synchronized (openStores)
		{
			try
			{
				fileoutputstream = AppHost.activity.openFileOutput(name + fileSuffix + "_" + recordId, Context.MODE_PRIVATE);
				fileoutputstream.write(newData, offset, numBytes);
				fileoutputstream.flush();
				version++;
				lastModified = System.currentTimeMillis();
				writeHeader();
				notifyListeners(1, recordId);
			}
			catch (Exception exception)
			{
				throw new RecordStoreException("sR " + exception);
			}
			finally
			{
				CryptoUtil.close(fileoutputstream);
			}
		}
	}

	public final byte[] getRecord(final int recordId) throws RecordStoreNotOpenException, InvalidRecordIdException, RecordStoreException
	{
		DataInputStream datainputstream = null;
		if (openCount <= 0) throw new RecordStoreNotOpenException();
		if (numRecords <= 0) throw new InvalidRecordIdException();
		synchronized (openStores)
		{
			try
			{
				byte[] data = null;
				try
				{
					datainputstream = new DataInputStream(AppHost.activity.openFileInput(name + fileSuffix + "_" + recordId));
					// The buffer is sized by available() and then filled completely.
					data = new byte[datainputstream.available()];
					datainputstream.readFully(data);
				}
				catch (FileNotFoundException filenotfoundexception)
				{
					filenotfoundexception.printStackTrace();
					throw new RecordStoreException("gR FNF " + filenotfoundexception.getMessage());
				}
				catch (Exception exception)
				{
					throw new RecordStoreException("gR " + exception.getMessage());
				}
				return data;
			}
			finally
			{
				CryptoUtil.close(datainputstream);
			}
		}
	}

	/**
	 * Throws unless the store is open.
	 */
	public final int getNumRecords() throws RecordStoreNotOpenException
	{
		if (openCount <= 0) throw new RecordStoreNotOpenException();
		return numRecords;
	}
}
