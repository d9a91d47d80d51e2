/*
 * Builds ASN.1 encodings of nested constructed values (tag | 0x20) on a stack of nodes, where the
 * top node receives every write. When the stack is empty or its top node is direct, bytes go
 * straight to out. Otherwise they are buffered in BufferNode children of the open ConstructedNode.
 * addConstructedNode returns the new stack depth, and that depth is the handle later passed to
 * endOf. endOf pops the node and writes it out only when it is the root or its parent streams
 * directly. Definite-length nodes stay buffered until their length is known; indefinite nodes with
 * no buffered ancestor stream their header, their contents and then 00 00.
 */
package com.lordara.asn1;

import com.lordara.asn1.util.ASN1ByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

/**
 *  
 * Encoding Buffer.
 *
 */
public class EncBufTree
{
	/**
	 * Destination for every byte written directly, and for each buffered node when it is finally
	 * encoded.
	 */
	protected OutputStream out;
	/**
	 * Open constructed nodes, innermost on top; every entry is a ConstructedNode.
	 */
	protected Stack nodeStack;
	/**
	 * Stands in for the top node while the stack is empty, so writes then go straight to out.
	 */
	protected NullNode nullNode;
	protected EncSink rootNode; //the bottom node in stack.

    /**
     * A flag to signal this instance to close the OutputStream upon a 
     * call to finish().
     * If passed to the contructor an OutputStream to operate on this
     * flag will be set to false.
     */
    protected boolean closeOnFinish = false;
	
	/**
	 * getValidBytes and getBuffer cast out to ASN1ByteArrayOutputStream, so they work with this
	 * constructor but not necessarily with a caller's stream.
	 */
	public EncBufTree()
	{
        this( new ASN1ByteArrayOutputStream(), true);
	}
	
    public EncBufTree(OutputStream out)
    {
        this(out, false);
    }
	
    public EncBufTree(OutputStream out, boolean closeOnFinish)
    {
        this.out = out;
        nodeStack = new Stack();
        nullNode = new NullNode();
        rootNode = null;

        this.closeOnFinish = closeOnFinish;
    }

	protected int getValidBytes()
	{
		return ((ASN1ByteArrayOutputStream)out).getValidBytes();
	}
	
	/**
	 * Returns the previous stream so the caller can put it back. Buffered nodes are written to
	 * whatever out holds when endOf runs.
	 */
	protected OutputStream swapOutput(OutputStream newOut)
	{
		OutputStream ret = out;
		out = newOut;
		return ret;
	}
	
	/**
	 * A direct top node means nothing around the byte is buffered, so it can go to out at once.
	 */
	protected void writeByte(int b)
	{
		EncSink curNode;
		
		if (nodeStack.empty())
			curNode = nullNode;
		else
			curNode = (EncSink)nodeStack.peek();
		
		if (curNode.isDirect()){
			try {
				out.write(b);
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
		}
		else {
			curNode.writeByte(b);
			
		}
	}
	
	protected void writeBytes(byte[] bytes, int offset, int len)
	{
		EncSink curNode;
		
		if (nodeStack.empty())
			curNode = nullNode;
		else
			curNode = (EncSink)nodeStack.peek();
		
		if (curNode.isDirect()){
			try {
				out.write(bytes, offset, len);
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
		}
		else {
			curNode.writeBytes(bytes, offset, len);
			
		}
	}
	
	/**
	 * Call endOf with the returned depth to close the node. For example, a root returns 1 and a
	 * node nested inside it returns 2.
	 */
	public int addConstructedNode(int tag, boolean isIndefinite)
	{
		ConstructedNode newNode = new ConstructedNode(tag, isIndefinite);
		
		if (nodeStack.empty()) {
			rootNode = newNode;
		}
		else {
			ConstructedNode parent = (ConstructedNode)nodeStack.peek(); 
			parent.addChild(newNode);
			// Inside a buffered (definite) node an indefinite node is buffered too.
			newNode.direct = isIndefinite && parent.isDirect();
		}
		
		// Pushed before the header is written, so later writes are routed to this node.
		nodeStack.push(newNode);
		
		// An indefinite header is written at once, with 0x80 as the indefinite length octet,
		// when nothing around it is buffered. Definite headers wait until endOf knows the length.
		if (newNode.direct){
			int newTag = tag | 0x20; // constructed bit
			try {
				out.write(newTag);
				out.write(0x80);
			} catch (IOException e) {
				throw new ASN1Exception(e);
			}
		}
		
		return nodeStack.size();
	}
	
	protected OutputStream getOutputStream()
	{
		return out;
	}
	
	protected byte[] getBuffer()
	{
		return ((ASN1ByteArrayOutputStream)out).getBuffer();
	}
    
    /**
     * Signals the end of the current SEQUENCE/SET encoding.
     * @param i the finished level.
     */
	public void endOf(int i)
	{
		// A level other than the current depth is ignored, so a stale or repeated endOf does
		// nothing.
		if (nodeStack.size() != i)
			return;
		
		ConstructedNode node = (ConstructedNode)nodeStack.pop();
		// Computed while the node is complete, before any parent sums it or it is encoded.
		node.computeLength();
		
		ConstructedNode parent;
		
		// The root was the stack's last entry, so after the pop there is no parent to peek.
		if (node != rootNode){
			parent = (ConstructedNode)nodeStack.peek();
		}
		else
			parent = null;

		try {
			// A node is written only when it is the root or its parent streams directly. Under a
			// buffered parent it stays a child and is emitted with the parent. A direct node
			// only needs its end-of-contents octets 00 00 here.
			if (parent == null || parent.isDirect()){
				if (node.isDirect()){
					out.write(0x00);
					out.write(0x00);
				}
				else
					node.encodeTo(out);
			}
			else if (parent != null)
				if (parent.indefinite)
					;
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
		
		// Once the outermost node closes, the next addConstructedNode starts a new root.
		if (nodeStack.empty())
			rootNode = null;
	}
	
	/**
	 * Open nodes are dropped without being written. out is closed only when closeOnFinish was set,
	 * and a close failure is ignored.
	 */
	public void finish()
	{
		nodeStack.removeAllElements();
		rootNode = null;
        if (closeOnFinish)
            try {out.close(); }catch(IOException ioe) { }
	}
	
	/**
	 * Buffered output is cleared only when out is a ByteArrayOutputStream; other streams keep what
	 * was already written.
	 */
	public void reset()
	{
		nodeStack.removeAllElements();
		rootNode = null;

        if(out instanceof ByteArrayOutputStream)
            ((ByteArrayOutputStream)out).reset();
	}

	interface EncSink
	{
		public int encodeTo(OutputStream out) throws IOException;
		public void writeByte(int b);
		public void writeBytes(byte[] bytes, int offset, int length) throws ASN1Exception;
		public boolean isDirect();
	}
	
	/**
	 * isDirect is true, so writeByte and writeBytes on the tree bypass this node and write to out
	 * instead.
	 */
	class NullNode implements EncSink
	{
		public int encodeTo(OutputStream out)
		{
			return 0;
		}
		
		public void writeByte(int b)
		{
			return;
		}
        
        public void writeBytes(byte[] bytes, int offset, int len)
		{
			return;
		}
		
		public boolean isDirect()
		{
			return true;
		}
	}
	
	
	/**
	 * Raw content bytes of a constructed node, kept until the node's length is known.
	 */
	class BufferNode implements EncSink
	{
		byte[] data;
		int length;
		
		protected BufferNode()
		{
			this(1024);
		}
		
		protected BufferNode(int length)
		{
			data = new byte[length];
			this.length = 0;
		}
		
		public int encodeTo(OutputStream out) throws IOException
		{
			out.write(data, 0, length);
			return length;
		}
		
		public void writeByte(int b)
		{
			int newLen = length + 1;
			if (data.length < newLen){
				// Grows to at least double the capacity. For example, a full 1024-byte array
				// becomes 2048 on the next byte.
				byte[] newData = new byte[Math.max((data.length << 1), newLen)];
				System.arraycopy(data, 0, newData, 0, length);
				data = newData;
			}
			data[length] = (byte)b;
			length = newLen;
		}
        
		public void writeBytes(byte[] bytes, int off, int cnt) throws ASN1Exception
		{
			if (off < 0 || off > bytes.length || cnt < 0
					|| off + cnt > bytes.length || off + cnt < 0)
				throw new ASN1Exception(new IndexOutOfBoundsException());
			if (cnt == 0) return;

			int newLen = length + cnt;
			if (data.length < newLen){
				// Doubling may not be enough for a big block: with length 1000, capacity 1024 and
				// cnt 3000, newLen is 4000, and max(2048, 4000) gives 4000.
				byte[] newData = new byte[Math.max((data.length << 1), newLen)];
				System.arraycopy(data, 0, newData, 0, length);
				data = newData;
			}
			System.arraycopy(bytes, off, data, length, cnt);
			length = newLen;
		}
		
		public boolean isDirect()
		{
			return false;
		}
		
		public int getLength()
		{
			return length;
		}
	}
	
	/**
	 * Children are BufferNode runs of raw bytes and nested ConstructedNodes, kept in the order
	 * they were written.
	 */
	class ConstructedNode implements EncSink
	{
		Vector children;
		boolean indefinite;
		/** Its header went straight to out and its contents follow there. */
		boolean direct;
		int tag;
		int contentLength;
		boolean lengthComputed;
		
		protected ConstructedNode(int tag, boolean indefinite) {
			children = new Vector();
			this.indefinite = indefinite;
			this.direct = indefinite;
			// The stored tag already carries the constructed bit, so writeHeader writes it
			// unchanged.
			this.tag = tag | 0x20; // constructed bit
			this.contentLength = 0;
			this.lengthComputed = false;
		}
		
		private void writeHeader(OutputStream out) throws IOException
		{
			out.write(tag);
			if (indefinite){
				out.write(0x80);
			}
			else {
				// Short form for lengths under 128, otherwise long form. For example, 200 becomes
				// 0x81 0xC8 and 300 becomes 0x82 0x01 0x2C.
				int len = contentLength;
				if (len == 0){
					out.write(0x00);
				}
				else if (len < 128){
					out.write(len);
				}
				else {
					String len1 = Integer.toString(len);
					byte[] lenB = new BigInteger(len1).toByteArray();
					int numBytes;
					int offset;
					
					// BigInteger adds a leading zero byte when the top bit is set, as in 200,
					// which gives [0x00, 0xC8]. That byte is skipped so only the magnitude bytes
					// are counted and written.
					if (lenB[0] == 0){
						numBytes = lenB.length -1;
						offset = 1;
					}
					else {
						numBytes = lenB.length;
						offset = 0;
					}
					out.write(0x80 | numBytes);
					out.write(lenB, offset, numBytes);
				}
			}
		}
		
		private EncSink newChildBuffer()
		{
			EncSink newChild = new BufferNode();
			children.addElement(newChild);
		
			return newChild;
		}
		
		public int encodeTo(OutputStream out) throws IOException
		{
			if (!lengthComputed) computeLength();
				
			writeHeader(out);

			Enumeration e = children.elements();
			EncSink child;
			
			while (e.hasMoreElements()){
				child = (EncSink)e.nextElement();
				child.encodeTo(out);
			}
			if (indefinite){
				out.write(0x00);
				out.write(0x00);
			}

			return computeEncodedLength();
		}

		/**
		 * A nested node closes off the current run of bytes: later bytes go into a new buffer
		 * after it, which keeps the encoding in write order.
		 */
		public void writeByte(int b)
		{
			EncSink lastChild;
			try {
				lastChild = (EncSink)children.lastElement();
				if (lastChild instanceof ConstructedNode){//if it is constructed newChild.
					lastChild = newChildBuffer();
				}
			}
			catch (NoSuchElementException nee){//empty children.
				lastChild = newChildBuffer();
			}

			lastChild.writeByte(b);
		}
		
		public void addChild(EncSink child)
		{
			children.addElement(child);
		}

		public void writeBytes(byte[] bytes, int off, int len) throws ASN1Exception
		{
			EncSink lastChild;
			try {
				lastChild = (EncSink)children.lastElement();
				if (lastChild instanceof ConstructedNode){//if it is constructed newChild.
					lastChild = newChildBuffer();
				}
			}
			catch (NoSuchElementException nee){//empty children.
				lastChild = newChildBuffer();
			}

			lastChild.writeBytes(bytes, off, len);
		}

		public boolean isDirect()
		{
			return direct;
		}
		
		public void computeLength()
		{
			Enumeration e;
			Object child;
			
			contentLength = 0;
			// A direct node has already streamed its contents, so its contentLength stays 0.
			if (!direct){
				e = children.elements();

				while (e.hasMoreElements()){
					child = e.nextElement();
					// The content length of a buffered node sums the buffered bytes and the full
					// encodings of nested nodes.
					contentLength +=
						(child instanceof BufferNode) ?
								((BufferNode)child).getLength()
								: ((ConstructedNode)child).computeEncodedLength();
				}
			}
			
			lengthComputed = true;
		}
		
		/**
		 * The result matches what writeHeader and encodeTo emit. For example, definite content of
		 * 200 gives 1 + 200 + 2 = 203, since 0x81 0xC8 takes two length bytes.
		 */
		public int computeEncodedLength()
		{
			int lengthBytes;

			if (indefinite){
				lengthBytes = 1;
				lengthBytes += 1;
				// Indefinite form is tag, 0x80, the contents and 00 00, so it is contentLength +
				// 4.
				return 1+1+contentLength+lengthBytes;
			}
			else {
				int len = contentLength;
				if (len > 127){
					if (len > 255){
						if (len > 65535){
							if (len > 16777215){
								lengthBytes = 5;
							}
							else lengthBytes = 4;
						}
						else lengthBytes = 3;
					}
					else lengthBytes = 2;
				}
				else lengthBytes = 1;
			}
			
			return 1+contentLength+lengthBytes;
		}
	}
}
