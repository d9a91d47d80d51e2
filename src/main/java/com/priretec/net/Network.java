package com.priretec.net;

import com.priretec.ks.KSException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP/IP Packet을 전송한다.
 */
public class Network {
  /**
   * Timeout 시간(밀리초).
   */
  public static final int TIMEOUT = 10 * 1000;

  /**
   * 소켓 생성. 이 소켓을 이용하여 데이터를 주고 받으며 소켓의 연결을 해제한다.
   */
  protected Socket socket = null;

  /**
   * 데이터를 보낼 때 사용하는 출력 스트림.
   */
  protected DataOutputStream outputStream = null;

  /**
   * 데이터를 받을 때 사용하는 입력 스트림.
   */
  protected DataInputStream inputStream = null;

  /**
   * 소켓 연결 해제. 입출력 스트림을 닫은 후 소켓을 닫는다.
   */
  public void netClose() throws KSException {
    try {
      // Streams are closed before the socket. Any IOException stops the remaining closes and is
      // rethrown as KSException.
      if (inputStream != null) {
        inputStream.close();
      }
      if (outputStream != null) {
        outputStream.close();
      }
      if (socket != null) {
        socket.close();
      }
    } catch (IOException ie) {
      throw new KSException(new StringBuffer().append("netClose error : ").append(ie.getMessage()).toString());
    }
  }

  /**
   * 클라이언트 소켓을 생성한다. 전달된 주소와 포트로 클라이언트 소켓을 생성하고, 생성된 소켓으로
   * 사용할 스트림을 생성한다.
   */
  public void netOpen(String addr, int port) throws KSException {
    try {
      // Connect to the remote system
      InetAddress remoteMachine = InetAddress.getByName(addr);
      socket = new Socket(remoteMachine, port);
      outputStream = new DataOutputStream(socket.getOutputStream());
      inputStream = new DataInputStream(socket.getInputStream());
    } catch (IOException e) {
      throw new KSException(new StringBuffer().append("netOpen error").append(e.getMessage()).toString());
    }
  }

  /**
   * 지정된 길이만큼 데이터를 받는다.
   */
  public byte[] read(int length) throws KSException {
    // readFully blocks until exactly length bytes arrive. If the stream ends first, the
    // EOFException becomes a KSException. A negative length throws before any read.
    byte[] data = new byte[length];

    try {
      inputStream.readFully(data);
    } catch (IOException e) {
      throw new KSException(new StringBuffer().append("readToken error ").append(e.getMessage()).toString());
    }

    return data;
  }

  /**
   * TLV 데이터를 읽는다.<br>
   * 데이터는 TLV(1 byte 데이터 종류 + 2 bytes 데이터 길이 + 데이터)로 구성되어 있다.
   */
  public byte[] readToken() throws KSException {
    // 1 byte 데이터 종류 + 2 bytes 데이터 길이 + 데이터
    byte[] header = new byte[3];
    byte flag;
    int length;
    byte[] data;

    try {
      inputStream.readFully(header);

      // The flag byte is read so the header is fully consumed, but only the payload is returned.
      flag = header[0];
      // The length is big-endian and unsigned across two bytes. For example, 0x01 0x2C gives 300.
      length = (header[1] & 0xFF) * 256 + (header[2] & 0xFF);

      // A zero-length token is rejected, so every returned array has at least one byte.
      if (length <= 0 || length > 64 * 1024)
        throw new KSException(new StringBuffer().append("Invalid data length : ").append(length).toString());

      data = new byte[length];
      inputStream.readFully(data);
    } catch (IOException e) {
      throw new KSException("readToken error ");
    }

    return data;
  }

  /**
   * 지정된 데이터를 전송한다.
   */
  public void write(byte[] packet) throws KSException {
    try {
      outputStream.write(packet);
      outputStream.flush();
    } catch (IOException e) {
      throw new KSException(new StringBuffer().append("writeToken error ").append(e.getMessage()).toString());
    }
  }

  /**
   * 지정된 데이터를 보낸다.<br>
   * 지정된 데이터와 데이터 종류와 데이터 길이를 포함한 TLV 데이터를 전송한다.
   */
  public void writeToken(byte[] packet, byte flag) throws KSException {
    byte[] tokenData;

    try {
      tokenData = new byte[3 + packet.length];

      tokenData[0] = flag;
      // Writes the length big-endian in two bytes to match readToken. For example, 300 becomes
      // 0x01 0x2C. Only the low 16 bits of the length fit in this header.
      tokenData[1] = (byte) (((packet.length) >> 8) & 0xFF);
      tokenData[2] = (byte) ((packet.length) & 0xFF);

      System.arraycopy(packet, 0, tokenData, 3, packet.length);

      // Unlike write, this does not flush, so the token may stay buffered until a later flush or
      // close.
      outputStream.write(tokenData);
    } catch (IOException e) {
      throw new KSException("writeToken error ");
    }
  }
}
