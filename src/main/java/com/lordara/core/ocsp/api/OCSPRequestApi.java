package com.lordara.core.ocsp.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * This class defines OCSP request Api.
 */
public class OCSPRequestApi {

    /**
     * Number of certificates sent in the last request, counting the one passed to requestRAW.
     */
    private int recordNumber;
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    private Vector certificates = null;
    /**
     * Stays null until a reply with status "000" has been fully parsed.
     */
    private OCSPResMsg[] responses = null ;
    private String responseCode = null;
    private Socket socket = null;
    private String host;
    private int port;

    /**
     * Constructor. Stores the responder address; the connection is opened by initialize().
     */
    public OCSPRequestApi(String host, int port) {
        this.host = host;
        this.port = port;
        // Queue shared by the setters and requestRAW; requestRAW appends to it, sends
        // everything in it and empties it.
        certificates = new Vector();
    }

    /**
     * This method closes the streams and the connection to the responder.
     */
    public void close() throws OCSPRequestApiSystemException
    {
        try
        {
            // Closing a socket stream also closes the socket, so the later closes only finish off
            // what is already shut.
            outputStream.close();
            inputStream.close();
            socket.close();
        }
        catch(IOException e)
        {
            throw new OCSPRequestApiSystemException(e.toString());
        }
    }

    /**
     * This method return OCSPResMsg for validation results.
     */
    public OCSPResMsg[] getOCSPResMsg()
    {
        return responses;
    }


    /**
     * Get request Cert Record Number.
     * @return int request Cert Record Number.
     */
    public int getRecordNumber()
    {
        return recordNumber;
    }

    /**
     * Get responseCode information.
     * @return String responseCode information
     */
    public String getResponseCode()
    {
        return responseCode;
    }

    /**
     * Connects to the responder (127.0.0.1 if no host was given) and opens
     * the streams. Must be called before requestRAW.
     * @exception OCSPRequestApiSystemException system error has occured.
     */
    public void initialize ()
        throws OCSPRequestApiSystemException
    {
        if(host == null)
        {
            host = "127.0.0.1";
        }
        try {
            // A failed connect raises the connect exception, kept apart from failures while
            // setting up the streams below.
            socket = new Socket(host, port);
        } catch (IOException e) {
            throw new OCSPRequestApiConnectException(e.toString());
        }
        try
        {
            // Blocking reads give up after 300000 ms (five minutes) with a SocketTimeoutException,
            // which requestRAW reports as a read exception.
            socket.setSoTimeout(300000);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(
                               socket.getOutputStream());
        }
        catch (IOException e)
        {
            throw new OCSPRequestApiSystemException(e.toString());
        }
    }

    /**
     * This method sends the queued certificates together with the given one
     * and stores the responder's validation results.
     * @param	cert	X509Certificate to request.
     */
    public void requestRAW(X509Certificate cert)
        throws OCSPRequestApiReadException
    {
        int shortMessageLength;
        int length;
        int responseCount;
        byte[] statusData = new byte[3];
        int i = 0;

        try
        {
            // Certificates queued by the setters go along with this one; the queue is emptied once
            // the request is written.
            certificates.add(certificates.size(), cert);
            recordNumber = certificates.size();
            int certLengthLength = 0;

            for(i = 0; i < recordNumber; i++)
            {
                certLengthLength += ((X509Certificate)certificates.get(i)).getEncoded().length;
            }

            // Length counts the record-count int, a 4-byte length prefix per certificate and the
            // encoded bytes, but not this length field itself. Two certificates of 1000 and 1200
            // bytes give 4 + 8 + 2200 = 2212.
            shortMessageLength= 4 + (certificates.size() * 4) + certLengthLength;
            outputStream.writeInt(shortMessageLength);

            outputStream.writeInt(recordNumber);

            for(i = 0; i < recordNumber; i++)
            {
                X509Certificate dest = (X509Certificate)certificates.get(i);
                outputStream.writeInt(dest.getEncoded().length);
                outputStream.write(dest.getEncoded());
            }
            // Flush so the whole request has left the buffer before blocking on the reply.
            outputStream.flush();
            certificates.clear();

            // The reply's leading length is read and discarded; the body is parsed field by field
            // instead.
            inputStream.readInt();
            // Three-byte status code; a negative count means the stream ended first.
            statusData = readMessage(3);
            length = (statusData == null) ? -1 : statusData.length;

            if(length <0)
                {
                    throw new OCSPRequestApiIllegalFormatException(
                              "Invalid Message Received");
                }

            responseCode = new String(statusData);
            try
            {
                responseCount = inputStream.readInt();
            }
            catch(Exception readError)
            {
                throw new OCSPRequestApiIllegalFormatException(
                          "Invalid Message Received");
            }
            if(responseCount < 0)
            {
                throw new OCSPRequestApiReadException();
            }
            // Only status "000" carries results; on any other status, responses keeps the value
            // from an earlier call.
            if(responseCode.equals("000"))
            {
                Vector received = new Vector();
                OCSPResMsg response;
                int resLength;
                byte[] messageBuffer;

                for(i = 0; i < responseCount; i++)
                {
                    response = new OCSPResMsg();
                    received.add(response);
                    try
                    {
                        resLength = inputStream.readInt();
                    }
                    catch(Exception readError)
                    {
                        throw new OCSPRequestApiIllegalFormatException(
                                  "Invalid Message Received");
                    }
                    if(resLength < 0)
                    {
                        throw new OCSPRequestApiReadException();
                    }
                    response.putLength(Integer.toString(resLength));
                    // Loops until resLength bytes have arrived; null means the stream ended early.
                    messageBuffer = readMessage(resLength);

                    if(messageBuffer == null)
                    {
                        throw new OCSPRequestApiIllegalFormatException(
                                  "Invalid Message Received");
                    }

                    String messageString = new String(messageBuffer);

                    // Entry layout: 2 characters of status, 14 of revocation date, then the
                    // reason. With resLength 20 the reason is characters 16 to 20. Fewer than 16
                    // makes substring throw, and that is reported as a read exception.
                    response.putStatus((String) messageString.substring(0, 2));
                    response.putRevokeDate((String) messageString.substring(2, 16));
                    response.putRevokeReason((String) messageString.substring(16, resLength));
                }
                // Published only after every entry parsed, so a failure partway leaves the earlier
                // results in place.
                responses = (OCSPResMsg[]) received.toArray(new OCSPResMsg[received.size()]);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new OCSPRequestApiReadException(e.toString());
        }
        catch(Exception e)
        {
            // Every failure above, including the format exceptions thrown in this block, ends up
            // as a read exception carrying the original text.
            e.printStackTrace();
            throw new OCSPRequestApiReadException(e.toString());
        }
    }


    /**
     * Reads in chunks of at most 8192 bytes until messageLength bytes are collected, e.g. 20000
     * comes as 8192, 8192 and 3616. Zero gives an empty array; returns null if the stream ends
     * first.
     */
    private byte[] readMessage(int messageLength) throws IOException
    {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int total = 0;
        while(total < messageLength)
        {
            int count = inputStream.read(chunk, 0,
                            Math.min(chunk.length, messageLength - total));
            if(count < 0)
            {
                return null;
            }
            message.write(chunk, 0, count);
            total += count;
        }
        return message.toByteArray();
    }

    /**
	 * Set Request X509 Certificate.
	 * @param check X509 Certificate To Check.
	 */
	public void setX509Certificate(X509Certificate check)
	{
		certificates.add(certificates.size(), check);
	}

    /**
	 * Set Request X509 Certificates.
	 * @param check X509 Certificates To Check.
	 */
	public void setX509Certificates(X509Certificate[] check)
	{
        for(int i = 0; i < check.length; i++)
		{
			// Inserts at index i, so the array goes in front of certificates already queued,
			// keeping its order: queue [A] plus [B, C] becomes [B, C, A]. A null array throws.
			certificates.add(i, check[i]);
		}
	}
}
