// Stand-in for the Zebra-style printer SDK's connection type (not served): open, write, close.
package com.velraria.comm.link;

import java.io.IOException;

public interface PrinterLog {
	void open() throws IOException;

	void write(byte[] data) throws IOException;

	void write(byte[] data, int offset, int length) throws IOException;

	void close() throws IOException;
}
