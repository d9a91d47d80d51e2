package com.bradevan.mobile.android.net;

/**
 * ByteBuffer wrapper class
 * 소켓데이타를 받을목적의 패킷 버퍼 클래스임.
 *
 */
public final class PacketBuffer extends ByteBase {

    public static final int OPT_NONE  = 0;
    public static final int OPT_ONE   = 1;
    public static final int OPT_TWO   = 2;
    public static final int OPT_FOUR  = 4;
    public static final int OPT_SIX   = 6;
    public static final int OPT_EIGHT_BIT   = 8;
    public static final int OPT_SIXTEEN  = 16;

    public static final int OPT_ONE_BIT     = 1;
    public static final int OPT_TWO_BIT     = 2;
    public static final int OPT_FOUR_BIT    = 4;

    /** int 타입의 사이즈 */
	public static final int INT_SIZE = 4;
    /** short 타입의 사이즈 */
	public static final int SHORT_SIZE = 2;

    public static final byte NIBBLE_MASK = 0xf;

    /** byteOrder 설정 기본값은 Java Default 값은 BigEndian */
    private int byteOrder = 0; // Big Endian

    // member variables
    protected byte[] buffer = null;
    /**
     * limit bounds only reads. Writes are bounded only by the array length.
     */
    protected int limit = 0;
    protected int position = 0;
    protected int headerPos = 0;

    
    /**
     * 생성자
     */
    public PacketBuffer() {
        reset();
    }
    
    /**
     * 생성자
     * @param buf byte[] buffer
     */
    public PacketBuffer(byte[] buf) {
    	// A null buffer leaves buffer null and limit 0, so every read returns 0 and every write
    	// throws NullPointerException.
    	if (buf != null) {
    		buffer = buf;
    		limit = buf.length;
    	}
    	
    	reset();
    }
    
    /**
     * 생성자
     * @param buf byte[] buffer
     * @param flag byte 플래그
     */
    public PacketBuffer(byte[] buf, byte flag) {
    	if (buf != null) {
    		buffer = buf;
    		// limit is fixed at 1024 whatever buf's length, so a read past buf's end but within
    		// 1024 throws ArrayIndexOutOfBoundsException instead of returning 0.
    		limit = 1024;
    	}
    	
    	reset();
    }

    private int writeStringAt(byte target[], int posPtr, String value) {
        // The length prefix is the byte count from getBytes() in the default charset. For
        // non-ASCII text this differs from the char count: "é" is 1 char but 2 UTF-8 bytes.
        if (value == null)
            return writeBytesAt(target, posPtr, null, (short) 0);
        else {
            byte[] bytes = value.getBytes();
            return writeBytesAt(target, posPtr, bytes, (short) bytes.length);
        }
    }

    private int writeShortAt(byte target[], int posPtr, short value) {
        if (byteOrder == 0) { //BIG ENDIAN
            target[posPtr++] = (byte) ((value >> 8) & 0xff);
            target[posPtr++] = (byte) (value & 0xff);
        }
        else { //8086 
            target[posPtr++] = (byte) (value & 0xff);
            target[posPtr++] = (byte) ((value >> 8) & 0xff);
        }
        return posPtr;
    }

    /**
     * Layout is a 2-byte length followed by the bytes. A null value is written as length 1 and one
     * zero byte.
     */
    private int writeBytesAt(byte target[], int posPtr, byte value[], short length) {
        if (value == null) {
            value = new byte[] { (byte) 0x00 };
            length = 1;
        }

        posPtr = writeShortAt(target, posPtr, length);
        System.arraycopy(value, 0, target, posPtr, length);

        return posPtr + length;
    }
    
    private static short readShortAt(byte target[], int posPtr, int byteOrder) {
        short value = 0;
        // Example: bytes 0x12 0x34 give 0x1234 when byteOrder is 0 and 0x3412 otherwise.
        value = (byteOrder == 0) ?  
                (short) (((target[posPtr++] & 0xff) << 8) | (target[posPtr] & 0xff)) :
                (short) ((target[posPtr++] & 0xff) | ((target[posPtr] & 0xff) << 8));
        return value;
    }
    
    private static int readIntAt(byte target[], int posPtr, int byteOrder) {
        int value = 0;
        value = (byteOrder == 0) ?  
                ((target[posPtr++] & 0xff) << 24) | ((target[posPtr++] & 0xff) << 16)  | ((target[posPtr++] & 0xff) << 8)  | (target[posPtr] & 0xff) :
                (target[posPtr++] & 0xff) | ((target[posPtr++] & 0xff) << 8)  | ((target[posPtr++] & 0xff) << 16)  | ((target[posPtr] & 0xff) << 24);
        return value;
    }

    private void reset() {
        position = 0;
        // Integer.MAX_VALUE marks that no length slot is reserved; build() tests for it.
        headerPos = Integer.MAX_VALUE;
    }

    
    /**
     * 현재 버퍼위치를 리턴
     * @return current buffer position
     */
    public final int getPosition() {
    	return position;
    }
   
    /**
     * int 를 기록하고 버퍼위치를 이동
     * 이동한 버퍼위치를 반환한다.
     * @param data int 값
     * @return 이동한 버퍼위치
     */
    public final int writeInt(int data) {
        byte target[] = buffer;
        int posPtr = position;
        
        // Example: 0x01020304 is written as 01 02 03 04 when byteOrder is 0.
        if (byteOrder == 0) { //BIG ENDIAN
            target[posPtr++] = (byte)((data >> 24) & 0xff);
            target[posPtr++] = (byte)((data >> 16) & 0xff);
            target[posPtr++] = (byte)((data >>  8) & 0xff);
            target[posPtr++] = (byte) (data & 0xff);
        }
        else { // 8086 
            target[posPtr++] = (byte) (data & 0xff);
            target[posPtr++] = (byte)((data >>  8) & 0xff);
            target[posPtr++] = (byte)((data >> 16) & 0xff);
            target[posPtr++] = (byte)((data >> 24) & 0xff);
        }

        position = posPtr;

        return posPtr;
    }

    /**
     * string 을 기록하고 버퍼위치를 이동
     * 이동한 버퍼위치를 반환한다.
     * @param value string 값
     * @return 이동한 버퍼위치
     */
    public final int writeString(String value) {
        position = writeStringAt(this.buffer, position, value);

        return position;
    }

    /**
     * short 을 기록하고 버퍼위치를 이동
     * 이동한 버퍼위치를 반환한다.
     * @param value short 값
     * @return 이동한 버퍼위치
     */
    public final int writeShort(short value) {
        position = writeShortAt(this.buffer, position, value);

        return position;
    }

    /**
     * byte[] 을 기록하고 버퍼위치를 이동
     * 이동한 버퍼위치를 반환한다.
     * @param value byte[]
     * @param length byte[] 길이
     * @return 이동한 버퍼위치
     */
    public final int writeBytes(final byte value[], short length) {
        position = writeBytesAt(this.buffer, position, value, length);

        return position;
    }
    
    /**
     * byte 를 기록하고 버퍼위치를 이동
     * 이동한 버퍼위치를 반환한다.
     * @param data byte 값
     * @return 이동한 버퍼위치
     */
    public final int writeByte(byte data) {
		byte target[] = buffer;
		int posPtr = position;

		target[posPtr++] = data;

		position = posPtr;

		return posPtr;
	} 


    /**
     * byte[] 을 build 한다.
     * 현재 버퍼위치를 길이 필드에 기록하고 buffer 를 반환한다.
     * @return byte[] build 된 buffer
     */
    public final byte[] build() {
        // Stores position as the total length, either at the reserved slot or at offset 4. A
        // position above 32767 wraps negative when cast to short.
        if (headerPos != Integer.MAX_VALUE) {
            writeShortAt(this.buffer, headerPos, (short) position);
        }
        else {
            writeShortAt(this.buffer, 4, (short) (position));
        }
 
        return this.buffer;
    }

    /**
     * byte[] buffer 를 반환한다.
     * @return byte[] 받은 buffer
     */
    public final byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * 버퍼의 위치를 저장한다.
     * @return 버퍼의 위치
     */
    public final int reserveLength() {
        // Records the current position as the length slot and moves 2 bytes past it. Only the
        // latest reservation is kept.
        this.position = headerPos = position;
        this.position += SHORT_SIZE;

        return this.position;
    }

    /**
     * byte[] buffer 에서 2 byte 를 구분자 타입에 알맞게 읽어서 short 로 변경하고 버퍼위치를 이동
     * @return short buffer 값
     */
    public final short readShort() {
    	int byteOrderLocal = this.byteOrder;
    	// Position advances even when the read fails, so once past limit every later read returns
    	// 0. A returned 0 looks the same as real data.
    	this.position += 2;
    	
    	// The >= 0 check catches position wrapping negative on int overflow.
    	if (this.position <= this.limit && this.position >= 0) {
    		return readShortAt(this.buffer, this.position - 2, byteOrderLocal);
    	} else {
    		return 0;
    	}
    }
    
    /**
     * byte[] buffer 에서 1 byte 를 읽어서 byte 로 변경
     * @return byte buffer 값
     */
    public final byte readByte() {
    	this.position++;
    	
    	if (this.position <= this.limit && this.position >= 0) {
    		return this.buffer[this.position - 1];
    	} else {
    		return 0;
    	}
    }

    @Override
    public final void finalize() {
        buffer = null;
    }
    
    /**
     * byte[] buffer 에서 4 byte 를 구분자 타입에 알맞게 읽어서 int 로 변경하고 버퍼위치를 이동
     * @return int buffer 값
     */
    public final int readInt() {
    	int byteOrderLocal = this.byteOrder;
    	
    	this.position += INT_SIZE;
    	
    	if (this.position <= this.limit && this.position >= 0) {
    		return readIntAt(this.buffer, this.position - INT_SIZE, byteOrderLocal);
    	} else {
    		return 0;
    	}
    }
}
