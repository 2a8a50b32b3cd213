package com.alrero.mobile.backup2;

import com.codename1.g.s;

import java.io.IOException;

public class TempStorage {
	/**
	 * Check if the object exists
	 * 
	 * @param storageName
	 *            name of the object
	 * @return true if it exists false otherwise
	 */
	public static boolean exists(String storageName) {
		boolean readSuccess = s.a().d(storageName);
		if (!readSuccess) {
			if (loadObject(storageName) != null)
				readSuccess = true;
		}
		return readSuccess;
	}
	
	public static void saveObject(String storageName, Object object) throws IOException {
		boolean writeObjectResult = false;
		if (object != null) {
			writeObjectResult = s.a().a("tmp_" + storageName, object);
		}
		else
			// if object is null, just send false for the writeResult checking
			writeObjectResult = false;

		if (!writeObjectResult)
			throw new IOException("[WriteObjectForTempCopy] Failed to writeObject");
		
		writeObjectResult = s.a().a(storageName, object);
		
		if (!writeObjectResult)
			throw new IOException("[WriteObjectForTempCopy] Failed to writeObject");
		else {
			s.a().a("tmp_" + storageName);
		}
	}
	
	public static Object loadObject(String storageName) {
		Object object = s.a().f(storageName);

		if (object == null) {
			// restore from the temporary copy left by an interrupted save
			if (s.a().d("tmp_" + storageName)) {
				object = s.a().f("tmp_" + storageName);
				s.a().a(storageName, object);
				s.a().a("tmp_" + storageName);
			}
		}
		return object;
	}
}
