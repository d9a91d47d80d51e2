/*
 * Collects device identification values by reading settings from a MoaSignPolicy, converting the
 * numeric ones to ints, and calling I3GServiceProc twice: i3GGetEXData for the device result and
 * GetMDUInfo for the MDU value. Both calls always run in that order, whatever the first one
 * returns. It returns a four-slot array. Slot 0 becomes SUCCESS only when the device result code
 * is "0" and the NAT IP, result string and MDU value are all non-empty. In every other case it
 * stays FAIL, and slots 1 to 3 may be null or partly filled.
 */
package com.lordara.moasign.client.plugin;

import android.content.Context;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.xsafe.util.mlog.IniSafeLog;
import com.bradevan.mobile.android.I3GServiceProc;
import com.bradevan.mobile.android.info.DeviceResult;

/** 인터리젠 단말식별 모듈 */
public class Bradevan {
	
	/** 결과값 성공 키워드 */
	public static final String RESULT_SUCCESS = "SUCCESS"; 
	/** 결과값 실패 키워드 */
	public static final String RESULT_FAIL = "FAIL";
	/** 식별값 NATIP */
	public static final String NATIP = "NATIP";
	/** 식별값 W_DATA */
	public static final String W_DATA = "W_DATA";
	/** 식별값 MAC_HDD */
	public static final String MAC_HDD = "MAC_HDD";
	
	/**
	 * 인터리젠 단말식별 프로세스 실행
	 * @return [0] 결과 키워드, [1] NATIP, [2] W_DATA, [3] MAC_HDD
	 */
	public static String[] start(Context context, final MoaSignPolicy policy) {
		// Slot 0 starts as FAIL, and slots 1 to 3 stay null unless the success branch below fills
		// them.
		String[] result = new String[4];
		result[0] = RESULT_FAIL;
		
		String i3gCollAddr = policy.getString("I3GCollAddr");
		String i3gWCollAddr = policy.getString("I3GWCollAddr");
		String i3gWCollUrl = policy.getString("I3GWCollUrl");
		String strI3gCollPort = policy.getString("I3GCollPort","0");
		String strI3gWCollPort = policy.getString("I3GWCollPort","0");
		/* 소켓 타임아웃 시간 */
		String strI3gSockTimeout = policy.getString("I3GSockTimeOut", "5000");
		/* 에이전트 코드 */
		String strI3gAgentCode = policy.getString("I3GAgentCode", "0");
		/* 고객사 코드 */
		String strI3gCustomerCode = policy.getString("I3GCustomerCode","0");
		/* Mac주소 정보 수집여부 */
		String strI3gMacInfoDataFlag = policy.getString("I3GMacInfoDataFlag","0");
		// 변환에 실패한 값과 그 이후의 값은 0으로 남는다
		int i3gCollPort = 0, i3gWCollPort = 0, i3gSockTimeout = 0, i3gAgentCode = 0, i3gCustomerCode = 0, i3gMacInfoDataFlag = 0;
		
		// The conversions run in sequence inside one try. If I3GSockTimeOut is "abc", both ports
		// keep their parsed values while the timeout, agent code, customer code and MAC flag all
		// stay 0.
		try {
			i3gCollPort = Integer.valueOf(strI3gCollPort);
			i3gWCollPort = Integer.valueOf(strI3gWCollPort);
			i3gSockTimeout = Integer.valueOf(strI3gSockTimeout);
			i3gAgentCode = Integer.valueOf(strI3gAgentCode);
			i3gCustomerCode = Integer.valueOf(strI3gCustomerCode);
			i3gMacInfoDataFlag = Integer.valueOf(strI3gMacInfoDataFlag);
		} catch (Exception e) {
			// A conversion failure is only logged, and processing continues with the zero values.
			// The raw strings are logged so the bad entry can be identified.
			IniSafeLog.warn("인터리젠 설정값 정수 변환 실패 :\n"
					+ "I3GCollPort : " + strI3gCollPort + "\n"
					+ "I3GWCollPort : " + strI3gWCollPort + "\n"
					+ "I3GSockTimeOut : " + strI3gSockTimeout + "\n"
					+ "I3GAgentCode : " + strI3gAgentCode + "\n"
					+ "I3gCustomerCode : " + strI3gCustomerCode + "\n"
					+ "I3gMacInfoDataFlag : " + strI3gMacInfoDataFlag);
		}
		
		String i3gUserId = policy.getString("I3GUserId"); 
		String i3gVersion = policy.getString("I3GI3Gversion");
		String i3gService_No = policy.getString("I3GService_No");
		String i3gSucc_flag = policy.getString("I3GSucc_flag");
		String i3gMData = policy.getString("I3GMData");
		
		// This log shows the parsed ints, so a failed conversion appears here as 0 rather than as
		// the configured text.
		IniSafeLog.debug("인터리젠 파라미터 값 : \n"
				+ "i3GCollAddr : " + i3gCollAddr + "\n"
				+ "i3GWCollAddr : " + i3gWCollAddr + "\n"
				+ "i3GWCollUrl : " + i3gWCollUrl + "\n"
				+ "i3GCollPort : " + i3gCollPort + "\n"
				+ "i3GWCollPort : " + i3gWCollPort + "\n"
				+ "i3GSockTimeOut : " + i3gSockTimeout + "\n"
				+ "i3GUesrId : " + i3gUserId + "\n"
				+ "i3GAgentCode : " + i3gAgentCode + "\n"
				+ "i3GI3GVersion : " + i3gVersion + "\n"
				+ "i3GService_No : " + i3gService_No + "\n"
				+ "i3GSucc_Flag : " + i3gSucc_flag + "\n"
				+ "i3GMData : " + i3gMData + "\n"
				+ "i3gCustomerCode : " + i3gCustomerCode + "\n"
				+ "i3gMacInfoDataFlag : " + i3gMacInfoDataFlag);
		
		I3GServiceProc i3gServiceProc = new I3GServiceProc();
		IniSafeLog.debug("인터리젠 실행 중...");
		// Only the first collector address, port and timeout are passed here. The returned
		// DeviceResult is treated as usable only when getResult() is "0".
		DeviceResult dr = i3gServiceProc.i3GGetEXData(
				context
				, i3gCollAddr
				, i3gCollPort
				, i3gSockTimeout
				, i3gUserId
				, i3gAgentCode
				, i3gVersion
				, i3gService_No
				, i3gSucc_flag
				, i3gMData
		);
		
		// This call runs even when the first call failed or returned null. A null or empty return
		// alone is enough to keep the result FAIL.
		String macHdd = i3gServiceProc.GetMDUInfo(context, 400, i3gCustomerCode, i3gMacInfoDataFlag);
		if(dr != null && "0".equals(dr.getResult()) && macHdd != null && !"".equals(macHdd)) {
			IniSafeLog.debug("인터리젠 결과 값 받아오기 성공");
			
			result[1] = dr.getNatip();
			result[2] = dr.getResultStr();
			result[3] = macHdd;

			IniSafeLog.debug("인터리젠 NAT_IP 결과값 : " + result[1]);
			IniSafeLog.debug("인터리젠 W_DATA 결과값 : " + result[2]);
			IniSafeLog.debug("인터리젠 MDU 결과값 : " + result[3]);	
			
			// A result code of "0" is not enough on its own. An empty NAT IP or result string
			// still leaves slot 0 as FAIL, while the other slots keep whatever was copied.
			if( result[1] != null && !"".equals(result[1])
					&& result[2] != null && !"".equals(result[2])
					&& result[3] != null && !"".equals(result[3]) ){
				result[0] = RESULT_SUCCESS;	
			}
		}
		
		// Callers must check slot 0 before trusting the other slots.
		return result;
	}
}
