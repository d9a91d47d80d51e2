package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.cpv.vfsvf.VFSVRClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * VFSVR 프로토콜을 이용해서 인증서 폐지여부를 확인하는 클래스.
 *
 */
public class VFSVRCertStatusManager extends CertStatusManagerSpi {

	/**
	 * Stays null until the second constructor sets it or loadConfiguration fills it.
	 */
	private Properties properties = null;
	private VFSVRCertStatusManagerParameters parameters;
	//-------------------------------
	// Constructor
	//-------------------------------
	public VFSVRCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);
		if (params instanceof VFSVRCertStatusManagerParameters) {
			parameters = (VFSVRCertStatusManagerParameters) params;
		} else {
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		}
		// Reads the settings file at parameters.propertiesPath on every construction.
		loadConfiguration();
	}

	public VFSVRCertStatusManager(CertStatusManagerParameters params, Properties properties) throws InvalidAlgorithmParameterException {
		super(params);
		if (params instanceof VFSVRCertStatusManagerParameters) {
			parameters = (VFSVRCertStatusManagerParameters) params;
		} else {
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		}
		// A null argument falls back to reading the file, as in the first constructor.
		if (properties != null){
			this.properties = properties;
		}
		loadConfiguration();
	}
	//-------------------------------
	// Function Impl
	//-------------------------------
	private void loadConfiguration() {
	    if (properties == null) {
	        properties = new Properties();
	        FileInputStream fin = null;
	        try {
	            // A missing or unreadable file only prints a stack trace. properties stays empty
	            // and every default below applies.
	            fin = new FileInputStream(parameters.propertiesPath);
	            properties.load(fin);
	        }
	        catch (FileNotFoundException fe) {
	            fe.printStackTrace();
	        }
	        catch (IOException ie) {
	            ie.printStackTrace();
	        }
	        finally {
	            if (fin != null)
	                try {
	                    fin.close();
	                }
	                catch (Exception e) {}
	        }
	    }

	    // These values go into static fields, so each new manager overwrites version, host and
	    // port for all instances. A value that fails to parse is logged, and the previous static
	    // value is kept.
	    String vers = properties.getProperty("VFSVR.Version", "2");

	    try {
	        VFSVRCertStatusManagerParameters.version = Integer.parseInt(vers);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        INISAFECore.CoreLogger(
	            4,
	            "VFSVR 버전 형식이 잘못되었습니다. 입력정보(VFSVR.Version) : " + vers);
	    }
	    VFSVRCertStatusManagerParameters.host = properties.getProperty("VFSVR.IP", "127.0.0.1").trim();

	    String temp = properties.getProperty("VFSVR.Port", "4200");

	    try {
	        VFSVRCertStatusManagerParameters.port = Integer.parseInt(temp);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        INISAFECore.CoreLogger(
	            4,
	            "VFSVR 포트 형식이 잘못되었습니다. 입력정보(VFSVR.Port) : " + temp);
	    }

	    // The label is removed before it is added again, so the registration carries the host and
	    // port just loaded.
	    SocketManager.removeHost("VFSVR Client");
	    SocketManager.addHost(
	        VFSVRCertStatusManagerParameters.host,
	        VFSVRCertStatusManagerParameters.port,
	"VFSVR Client");        
	}

    /**
     * 지정된 인증서의 상태를 확인한다.
     *
     * @param cert - 상태를 검증할 인증서
     * @return 인증서가 유효하면 true, 아니면 false을 리턴함
     * @exception UndeterminedCertStatusException
     *              해당 인증서의 상태를 확인할 수 없는 경우
     */
	@Override
	protected boolean checkCertStatus(X509Certificate cert) throws UndeterminedCertStatusException {
		try {
			// Any exception from the call becomes UndeterminedCertStatusException, and its text is
			// kept in statusMessage.
			String code = VFSVRClient.verify(clientInfo, req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);

			if (code == null) { //내재된 오류
				statusMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				// 내재된 오류이므로 initialized 변경 불필요!
				return false;
			} else if (code.equals("10")) { //'유효하다'
				statusMessage = null;
				return true;
			} else if (code.equals("30")) { //'폐지되었다'
				// Only codes "30" and "40" change initialized, setting it to false and true
				// respectively.
				initialized = false;
				statusMessage = null;
				return false;
			} else if (code.equals("40")) { //'유효하지 않다'
				initialized = true;
				statusMessage = null;
				return false;
			} else { //알수 없는 오류
				statusMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
				// 알수없는 오류이므로 initialized 변경 불필요!
				return false;
			}
		} catch (Exception e) {
			statusMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	}

    /**
     * 상태확인 프로토콜의 지원 유무를 알려줍니다. 프로토콜을 지원하지 않더라도 다른 정보원을 통해 취소목록을
     * 얻는 방법이 존재하기 때문에 매니저를 생성할 때 예외를 발생시키지는 않습니다.
     *
     * @return 상태확인 프로토콜의 지원유무
     */
	@Override
	protected boolean isSupported() {
		return true;
	}

    /**
     *  인증서의 상태를 검증한다.
     *
     * @return 인증서가 유효하면 true, 아니면 false을 리턴함
     * @exception UndeterminedCertStatusException
     *              해당 인증서의 상태를 확인할 수 없는 경우 (선언 없이 던져짐)
     */
	@Override
	protected boolean verifyStatus() {

		// Uses the same code mapping as checkCertStatus, applied to currentCertificate. The
		// undetermined exception here is thrown undeclared.
		try {
			String code = VFSVRClient.verify(clientInfo, req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, currentCertificate);

			if (code == null) { //내재된 오류
				statusMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				// 내재된 오류이므로 initialized 변경 불필요!
				return false;
			} else if (code.equals("10")) { //'유효하다'
				statusMessage = null;
				return true;
			} else if (code.equals("30")) { //'폐지되었다'
				initialized = false;
				statusMessage = null;
				return false;
			} else if (code.equals("40")) { //'유효하지 않다'
				initialized = true;
				statusMessage = null;
				return false;
			} else { //알수 없는 오류
				statusMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
				// 알수없는 오류이므로 initialized 변경 불필요!
				return false;
			}

		} catch (Exception e) {
			statusMessage = e.toString();
			throw sneakyThrow(new UndeterminedCertStatusException(e));
		}
	}

	// 검사 예외를 선언 없이 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the exception passes through unchanged.
		throw (T) thrown;
	}
}
