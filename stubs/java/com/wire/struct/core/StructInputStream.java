/*
 * Stand-in for the outside wire-codec library, written for this project: the byte source a Struct is read from.
 */
package com.wire.struct.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class StructInputStream extends DataInputStream {
    public StructInputStream(byte[] data) {
        super(new ByteArrayInputStream(data));
    }
}
