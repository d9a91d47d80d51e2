package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.util.Stack;

/**
 * Pushback stream that, while digesting is on, feeds each byte read from the underlying stream to
 * every MessageDigest array on the stack. Bytes served from the push-back buffer are never
 * digested in read().
 */
public class DigestedInputStream
    extends PushbackInputStream
{
    private int digestCount;
    private boolean digesting;
    /**
     * Pushed-back bytes sit in buffer[bufferPos..length). bufferPos == buffer.length means empty,
     * and bufferPos == 0 means full.
     */
    protected byte[] buffer;
    protected int bufferPos;

    /**
     * MessageDigest arrays used in message digesting.
     * They are handled in push, pop operation pattern.
     * Every array in the stack is updated with the data read
     * while digesting.
     * 
     * WARNING! This is not thread safe. 
     */
    private Stack digestStack;

    /**
     * Creates a digested input stream to read data from the specified input
     * stream with a size 1 buffer. 
     * 
     *  See JavaDoc of java.io.PushbackInputStream for detail.
     *  
     * @param in the input stream to read from.
     */
    public DigestedInputStream( InputStream in )
    {
        this( in, 1 );
    }

    /**
     * Creates a digested input stream to read data from the specified input
     * stream with the specified buffer size. 
     * 
     * @param in the input stream to read from.
     * @param size the size of the push-back buffer.
     * @throws IllegalArgumentException if size <= 0.
     */
    public DigestedInputStream( InputStream in, int size )
    {
        super( in );
        if ( size <= 0 )
            throw new IllegalArgumentException( "size <= 0" );

        buffer = new byte[size];
        // Starting at size marks the buffer empty.
        bufferPos = size;
        digestStack = new Stack();
        digesting = false;
    }


    /**
     * Checks to make sure that the stream has not been closed
     */
    private void ensureOpen() throws IOException
    {
        if ( in == null )
            throw new IOException( "Stream closed" );
    }

    /**
     * Returns the number of bytes available before this stream will block.
     */
    public int available() throws IOException
    {
        ensureOpen();
        // Counts pushed-back bytes plus what the underlying stream reports. For example, size 4
        // with bufferPos 1 adds 3.
        return buffer.length - bufferPos + super.available();
    }

    /**
     * Closes this input stream and releases system resource it may be using.
     * 
     * @exception IOException if an I/O error occurs.
     */
    public synchronized void close() throws IOException
    {
        if ( in == null )  // already closed.
            return;

        in.close();
        in = null;
        // With in set to null, ensureOpen rejects every later call.
        buffer = null;
    }

    /**
     * Start Digesting.
     * From now all data read by this DigestInputStream will be updated to 
     * all MessageDigest in digestStack, until digestStop() is called.
     * Bytes still in the push-back buffer are digested at once.
     * 
     * @return true always.
     */
    public boolean digestStart()
    {
        try {
        // Bytes pushed back before digesting starts are digested once here, because read() hands
        // them out without updating the digests.
        int available = buffer.length - bufferPos;
        if (available > 0){
            try {
                MessageDigest[] digests;
                for (int i=0; i < digestStack.size(); i++){
                    digests = (MessageDigest[])digestStack.elementAt(i);
                    for(int j=0; j< digests.length; j++){
                        digests[j].update(buffer, bufferPos, available);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.toString());
            }
        }
        } catch(Exception e){}

        // Only sets the flag. Every array on the stack now, and any pushed later, gets updated on
        // later reads.
        digesting = true;
        return true;
    }

    /**
     * Stop Digesting. 
     */
    public void digestStop()
    {
        digestCount--;
        
        digesting = false;
    }

    /**
     * Tests whether the mark and reset methods are currently supported.
     * 
     * @return false always.
     */
    public boolean markSupported()
    {
        return false;
    }

    /**
     * Pops the top MessageDigest array from digestStack.
     * 
     * @return the top MessageDigest array among pushed ones.  
     */
    public MessageDigest[] popMessageDigest()
    {
        // java.util.Stack throws EmptyStackException when nothing was pushed.
        return (MessageDigest[])digestStack.pop();
    }

    /**
     * Pushes MessageDigest instanace to internal digestStack.
     * 
     * @param digests MessageDigest objects to record data.
     */
    public void pushMessageDigest( MessageDigest[] digests )
    {
        // The pushed array receives bytes from the next read onward, but only while digesting.
        digestStack.push( digests );
    }

    /**
     * Reads the next byte of data from this digested input stream. The value
     * byte is returned as an <code>int</code> in the range 0 to 255. If no
     * byte is available because the end of the stream has been reached,
     * -1 is returned. The digested data is updated by this method. 
     *         
     * @exception IOException if an I/O error occurs.
     */
    public int read() throws IOException
    {
        int ret;

        ensureOpen();
        // Push-back bytes are returned without a digest update.
        if ( bufferPos < buffer.length )
            ret = buffer[ bufferPos++ ] & 0xff;
        else
        {
            ret = super.read();
            
            // Only bytes from the underlying stream reach the digests, never the -1 end marker.
            // Arrays are updated from the bottom of the stack to the top.
            if (digesting && ret >= 0){
                try {
                    //update all digest.
                    MessageDigest[] digests;
                    for (int i=0; i < digestStack.size(); i++){
                        digests = (MessageDigest[])digestStack.elementAt(i);
                        for(int j=0; j< digests.length; j++){
                            digests[j].update((byte)(ret & 0xFF));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A digest failure surfaces to callers as an IOException.
                    throw new IOException(e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Reads up to len bytes of data from the input stream into an array of
     * bytes. An attempt is made to read as many as <code>len</code> bytes,
     * but a smaller number may be read, possibly zero. The number of bytes
     * actually read is returned as an integer. The digested data
     * <code>b</code> are  updated by this method. 
     *         
     * @exception IOException if an I/O error occurs.
     */
    public int read( byte[] b, int off, int len ) throws IOException
    {
        ensureOpen();
        // The off + len < 0 test catches int overflow of the sum.
        if ( off < 0 || off > b.length || len < 0
                || off + len > b.length || off + len < 0 )
        {
            throw new IndexOutOfBoundsException();
        }
        else if ( len == 0 )
            return 0;

        int avail = buffer.length - bufferPos;

        if ( avail > 0 )
        {
            // The push-back buffer is drained first, and only the rest goes to the underlying
            // stream. For example, 2 buffered bytes with len 5 copies 2 and requests 3.
            if ( len < avail )
                avail = len;
            System.arraycopy( buffer, bufferPos, b, off, avail );
            bufferPos += avail;
            off += avail;
            len -= avail;
        }

        if ( len > 0 )  
        {
            int buflen = super.read( b, off, len );
            if (digesting && buflen > 0){
                try {
                    //update all digest.
                    MessageDigest[] digests;
                    for (int i=0; i < digestStack.size(); i++){
                        digests = (MessageDigest[])digestStack.elementAt(i);
                        for(int j=0; j< digests.length; j++){
                            // Only the freshly read range at the advanced off is digested, not the
                            // bytes copied from the push-back buffer.
                            digests[j].update(b, off, buflen);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e.toString());
                }
            }

            // At end of stream, the bytes already copied from the buffer are still reported. -1 is
            // returned only if none were copied.
            if ( buflen == -1 )
                return avail != 0 ? avail : -1;
            else
                avail += buflen;
        }
        return avail;
    }

    /**
     * Skips up to the given number of bytes.
     * 
     * @exception IOException if an I/O error occurs.
     */
    public long skip( long n ) throws IOException
    {
        ensureOpen();
        if (n <= 0)
        {
            return 0;
        }

        // Pushed-back bytes are skipped first. Skipped bytes never reach the digests on either
        // path.
        long skipped = buffer.length - bufferPos;

        if (skipped > 0)
        {
            if (n < skipped)
                skipped = n;
            bufferPos += skipped;
            n -= skipped;
        }

        if (n > 0)
            return skipped + super.skip(n);

        return skipped;
    }
    
    
    /**
     * Pushes back a single byte.  
     * 
     * @param   b   the byte to be pushed back.
     * @exception IOException  if there is not enough room in the pushback
     *              buffer.
     */
    public void unread(int b) throws IOException
    {
        ensureOpen();
        if (bufferPos == 0)
        {
            throw new IOException("Push back buffer is full");
        }
        // Fills downward, so the byte unread last is read first.
        buffer[--bufferPos] = (byte)b;
    }

    /**
     * Pushes back an array of bytes.  
     * 
     * @param   b   the byte array to be pushed back.
     * @exception IOException  if there is not enough room in the pushback
     *              buffer.
     */
    public void unread(byte[] b) throws IOException
    {
        unread(b, 0, b.length);
    }
    
    /**
     * Pushes back an array of bytes.  
     * 
     * @param   b   the byte array to be pushed back.
     * @param   off the start offset of the bytes to push back.
     * @param   len the number of bytes to push back.
     * @exception IOException  if there is not enough room in the pushback
     *              buffer.
     */
    public void unread(byte[] b, int off, int len) throws IOException
    {
        ensureOpen();
        // len must fit in the free space below bufferPos.
        if (len > bufferPos) 
        {
            throw new IOException("Push back buffer is full");
        }
        bufferPos -= len;
        // Keeps order, so b[off] is the next byte read.
        System.arraycopy(b, off, buffer, bufferPos, len);
    }
}
