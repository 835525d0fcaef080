package it.eng.spago.io.os400;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scrittura di file sull'IFS dell'OS/400; fuori dall'IBM i il percorso e' un file normale.
 */
public class OS400FileIO {

	public static void writeAsciiFile(byte[] data, String fileName) throws IOException {
		// Creates or truncates the file and writes the bytes as given, with no character
		// conversion.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			out.write(data);
		}
	}
}
