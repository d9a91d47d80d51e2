/*
 * Writes a PKIMessage's encoded bytes to a file for debugging, only when the system property
 * CMPCLIENT_DUMP is "yes". CMPCLIENT_DUMP_DIR, if set, is the parent directory.
 */
package com.lordara.pkix.cmp.client.util;

import com.lordara.asn1.DEREncoder;
import com.lordara.pkix.cmp.PKIMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PKIMessageDump {

	public static void dumpFile(PKIMessage msg, String fileName) throws IOException {
		if ((System.getProperty("CMPCLIENT_DUMP") == null) || !System.getProperty("CMPCLIENT_DUMP").equals("yes"))
			return;

		DEREncoder encoder = new DEREncoder();
		msg.encode(encoder);

		File writeFile = null;

		String dmpDir = System.getProperty("CMPCLIENT_DUMP_DIR");
		if ( dmpDir == null) {
			writeFile = new File(fileName);
		} else {
			writeFile = new File(dmpDir, fileName);
		}
		
		// Removes any earlier dump of the same name before writing.
		if (writeFile.exists())
			writeFile.delete();

		FileOutputStream fos = new FileOutputStream(writeFile);
		fos.write(msg.getEncoded());
		fos.flush();
		fos.close();
	}

}
