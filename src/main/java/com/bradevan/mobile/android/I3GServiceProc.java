package com.bradevan.mobile.android;

import android.content.Context;
import android.os.RemoteException;

import com.bradevan.mobile.android.net.ResponseIpFetcher;
import com.bradevan.mobile.android.app.II3GService;
import com.bradevan.mobile.android.info.DeviceResult;
import com.bradevan.mobile.android.info.CollectionParams;
import com.bradevan.mobile.android.info.CollectionSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Front for device-information calls. Each method creates and binds its own I3GService. Where a
 * method checks delegate, a non-null delegate makes it run as an async task that reports through
 * the delegate.
 */
public class I3GServiceProc {
	public I3GAsyncResponse delegate=null;
    /**********************************************
	 내부 조회용 메소드
	 **********************************************/
	/**
	 * A함수  for i3GDeviceInfo
	 * @param context
	 * @return
	 */
	public String GetItem1(Context context) {
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
		// A RemoteException is swallowed, so the caller gets an empty string instead of an
		// exception; the other getters below do the same.
		try {
			res = service.getItem1();
		} catch (RemoteException e) {
		} 
		return res;
	}
	
	/**
	 * B함수  for i3GDeviceInfo
	 * @param context
	 * @param flag
	 * @return
	 */
	public String GetItem2(Context context, int flag) {
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
		try {
			res = service.getItem2(flag);
		} catch (RemoteException e) {
		}
		return res;
	}
	
	/**
	 * C함수  for i3GDeviceInfo
	 * @param context
	 * @return
	 */
	public String GetMAC(Context context) {
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
		try {
			res = service.getMAC();
		} catch (RemoteException e) {
		} 
		return res;
	}
	
	/**
	 * @param context
	 * @return
	 */
	public String GetMACHDD(Context context, String det, int csr, int device) {
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
		try {
			res = service.getMACHDD();
		} catch (RemoteException e) {
		} 
		return res;
	}
	
	/**
	 * @param context
	 * @return
	 */
	public String GetMACNormalString(Context context) {
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
		try {
			res = service.getMACNormalString();
		} catch (RemoteException e) {
		} 
		return res;
	}
	
	/**
	 * getMDUInfo for i3GDeviceInfo
	 * 
	 * @param nFlag 고객사코드 옵션 
	 * @return 장치정보 문자열
	 */
	public String GetMDUInfo(Context context, int nCustomerCode, int nFlag, int filterLevel) {
		CollectionInfoManager.getInstance().setCustomerCode(nFlag);
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
		try {
			res = service.getMDUInfo(nCustomerCode, nFlag, filterLevel);
		} catch (RemoteException e) {
		} 
		return res;
	}
	
	/**
	 * getProtocolString
	 * @param context
	 * @param nVersion
	 * @param appId
	 * @param customerId
	 * @param orderInfo
	 * @param address
	 * @return
	 */
	public String GetProtocolString(Context context, int nVersion, String appId, String customerId, String orderInfo, String address) {

		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		String res = "";
			try {
				// The return value is ignored; getInfoString reads back the string this call
				// builds, so the two calls must stay in this order.
				service.getProtocolString(nVersion, context.getPackageName(), appId, customerId, orderInfo, address);
				res = service.getInfoString();
			} catch (Exception e) {
				new StringBuilder("GetInfoString ").append(e.getMessage());
			}finally {
				// Runs after success or failure, so the bound service is destroyed before
				// returning.
				i3gService.onDestroy();
			}
		return res;
	}
	
	
	
	 /**********************************************
	 입력, 결과 모든 값을 강제로 전달
	 **********************************************/
	 
	/**
	 * 장치정보 수집 및 전송 기능 with AttachFile
	 */
	public DeviceResult i3GAFData(Context context, String ip, int port, int timeout, String appId, int customerCode, String customerId, String orderInfo, String address, String dummy) {
		
		new StringBuilder().append(ip);
		
		DeviceResult result = new DeviceResult();
		// "0" is the default. On the async path it is all the caller gets back; the real outcome
		// arrives through the delegate.
		result.setResult("0");
		CollectionInfoManager.getInstance().setCustomerCode(customerCode);
		CollectionParams param = new CollectionParams(context, customerCode, customerId, appId, orderInfo, address, dummy);
		
		String sURL = String.format("http://%s:%s/", ip, Integer.valueOf(port));
		// 서버 정보 설정.
		param.timeout = timeout;

		try {
			if (delegate != null) 
			{
				/**
				 *	비동기식 호출	Caller에서 결과 처리.
				 */
				I3GAFAsyncTask task = new I3GAFAsyncTask();
				task.setCollUrl(sURL);
				task.setTimeout(timeout);
				task.setDelegate(delegate);
				//execute호출(param전달)
				task.execute(param); 
			} 
			else 
			{
				/**
				 * 동기식 호출.
				 */
				ResponseIpFetcher responseIpFetcher = new ResponseIpFetcher(sURL, (0 == timeout) ? 1000 : timeout); // 타임아웃 0 일 경우 기본 1초 설정.
				
				// fetchResponseIp must run before resultCode is read, because it sets that field:
				// "0" found, "1" no header, "2" exception.
				result.setNatip(responseIpFetcher.fetchResponseIp());
				result.setResult(responseIpFetcher.resultCode);
				param.natIp = result.getNatip();
				String res = param.collect();
				result.setResultStr(res);
				// The storage is a process-wide singleton, so a WAS URL stored by any earlier call
				// still applies here. When one is present, the send outcome replaces the fetch
				// result code.
				if(SharableStorage.getInstance().containsKey("WASUrl")) {
					boolean rtnFlag = param.sendToWas(res);
					if(rtnFlag) {
						result.setResult("0");
					} else {
						result.setResult("1");
					}
				}
			}
		} catch (Exception e) {
			// The exception message becomes the result code and may be null.
			result.setResult(e.getMessage());
		}
		return result;
	}
	

	/**
	 * 장치정보 수집 및 전송 기능 with AttachFile and WAS url and ExtraParams
	 */
	public DeviceResult i3GAFData(Context context, String ip, int port, int timeout, String appId, int customerCode, String customerId, String orderInfo, String address, String dummy, String wasUrl, HashMap<String, String> extraParams) {
		// These values stay in the shared storage after this call, so later calls to the shorter
		// overload also send to this WAS URL.
		SharableStorage.getInstance().put("WASUrl", wasUrl);
		SharableStorage.getInstance().put("ExtraParams", extraParams);
		return i3GAFData(context, ip, port, timeout, appId, customerCode, customerId, orderInfo, address, dummy);
	}
	
	/**
	 *  i3GGetEXData 수집 기능
	 * @param context  Context
	 * @param strIp String
	 * @param nPort int
	 * @param nTimeout int
	 * @param appid String
	 * @param customerCode int
	 * @param custname String
	 * @param goodsname String
	 * @param buyername String
	 * @param custurl String
	 * @return DeviceResult
	 */
	@SuppressWarnings("unchecked")
	public DeviceResult i3GGetEXData(Context context, String strIp, int nPort, int nTimeout, String appid, int customerCode, String custname, String goodsname, String buyername, String custurl) {
		DeviceResult result = new DeviceResult();
		result.setResult("0");
		
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		CollectionInfoManager.getInstance().setCustomerCode(customerCode);
		try {
			service.setCollServerInfo(strIp, nPort, nTimeout);
			service.setWasServerInfo("", 0, "");

			// Must run before getInfoString, which returns the string built here. The same order
			// holds in the methods below.
			service.getProtocolString(customerCode, context.getPackageName(), appid, goodsname, buyername, custurl);
			// 장치정보 수집 해 두기 위함.
			result.setsDeviceInfo(service.getInfoString());
			service.getI3GAndVersion();
			
			if (delegate != null) { 
				/**
				 * 비동기 호출
				 */
				I3GGetExAsyncTask task = new I3GGetExAsyncTask();
				task.delegate = this.delegate;
				// The bound service itself is handed to the task, which runs collection off the
				// calling thread.
				task.execute(service);
				
			} else {
				/**
				 * 동기 호출
				 */
				Map<String, String> resultMap = service.runi3GGetEXData(true);
			
				// Keys missing from the map leave these fields null.
				result.setNatip(resultMap.get("natIP"));
				result.setResultStr(resultMap.get("sProtocolString"));
				result.setResult(resultMap.get("result"));
			}
		} catch (RemoteException e) {
			result.setResult(e.getMessage());
		}
		return result;
	}

	
	/**
	 * i3GGetEXData2 수집 기능
	 * @param context  Context
	 * @param strIp String
	 * @param nPort int
	 * @param nTimeout int
	 * @param appid String
	 * @param customerCode int
	 * @param custname String
	 * @param goodsname String
	 * @param buyername String
	 * @param custurl String
	 * @return DeviceResult
	 */
	public DeviceResult i3GGetEXData2(Context context, String strIp, int nPort, int nTimeout, String appid, int customerCode, String custname, String goodsname, String buyername, String custurl) {
		DeviceResult result = new DeviceResult();
		result.setResult("0");
		
		// Uses a plain CollectionSession instead of the bound service, so there is no async path
		// and delegate is ignored.
		CollectionSession session = new CollectionSession();
		
		try {
			session.setCollServerInfo(strIp, nPort, nTimeout);
			session.setWasServerInfo("", 0, "");
			session.buildProtocolString(context, customerCode, context.getPackageName(), appid, goodsname, buyername, custurl);
			// 장치정보 수집 해 두기 위함.
			result.setsDeviceInfo(session.infoString);
			session.getI3GAndVersion();
			HashMap<String, String> resultMap = new HashMap<String, String>();
			// Results are written into the map passed in, so it is read only after this returns.
			session.runI3GGetEXData(context, resultMap, true);
				
			result.setNatip(resultMap.get("natIP"));
			result.setResultStr(resultMap.get("sProtocolString"));
			result.setResult(resultMap.get("result"));
			
		} catch (Exception e) {
			result.setResult(e.getMessage());
		} finally{
			System.gc();
		}
		return result;
	}
	
	
	/*
	 * i3GGetEXData3 수집 기능.
	 */
	@SuppressWarnings("unchecked")
	public DeviceResult i3GGetEXData3(Context context, String strIp, int nPort, int nTimeout, String appid,
			int customerCode, String custname, String goodsname, String buyername, String custurl) {

		// Always synchronous whatever delegate holds. It passes false to runi3GGetEXData where
		// i3GGetEXData passes true.
		DeviceResult result = new DeviceResult();
		result.setResult("0");

		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		try {
			service.setCollServerInfo(strIp, nPort, nTimeout);
			service.setWasServerInfo("", 0, "");

			service.getProtocolString(customerCode, context.getPackageName(), appid, goodsname, buyername, custurl);
			// 장치정보 수집 해 두기 위함.
			result.setsDeviceInfo(service.getInfoString());
			service.getI3GAndVersion();
			/**
			 * 동기 호출
			 */
			Map<String, String> resultMap = service.runi3GGetEXData(false);

			result.setNatip(resultMap.get("natIP"));
			result.setResultStr(resultMap.get("sProtocolString"));
			result.setResult(resultMap.get("result"));
			
		} catch (RemoteException e) {
			result.setResult(e.getMessage());
		}

		return result;
	}

	
	
	/**
	 * i3GServiceCall 수집 기능
	 * @param context Context
	 * @param strIp String
	 * @param strWASIp String
	 * @param strRet String
	 * @param nPort int
	 * @param nWASPort int
	 * @param nTimeout int
	 * @param version String
	 * @param customerCode int
	 * @param custname String
	 * @param goodsname String
	 * @param buyername String
	 * @param custurl String
	 * @return DeviceResult
	 */
	public DeviceResult i3GServiceCall(Context context, String strIp, String strWASIp, String strRet, int nPort, int nWASPort, int nTimeout, String version,
			int customerCode, String custname, String goodsname, String buyername, String custurl) {

		DeviceResult result = new DeviceResult();
		result.setResult("0");
		
		/**
		 * 서비스 Binder 생성 및 클라이언트 연결
		 */
		I3GService i3gService = new I3GService();
		II3GService service = (II3GService) i3gService.onBindo(context);
		try {
			service.setCollServerInfo(strIp, nPort , nTimeout);
			// This is the only shown caller that passes a WAS host and port.
			service.setWasServerInfo(strWASIp, nWASPort, strRet);

			service.getProtocolString(customerCode, context.getPackageName(), version, goodsname,
					buyername, custurl);

			// 장치정보 수집 해 두기 위함.
			result.setsDeviceInfo(service.getInfoString());

			service.getI3GAndVersion();
			if (delegate != null) {
				/**
				 *	비동기식 호출	Caller에서 결과 처리.
				 */
				I3GServiceCallAsyncTask task = new I3GServiceCallAsyncTask();
				task.delegate = this.delegate;
				//execute호출(service 전달.)
				task.execute(service); 
			} else {
				/**
				 * 동기식 호출.
				 */
				service.runI3GMobile();
				// The result is "0" whenever runI3GMobile returns without throwing; nothing it
				// produces is read.
				result.setResult("0");
			}
		} catch (Exception e) 
		{
			result.setResult(e.getMessage());
		}
		return result;
	}
	
	 /**********************************************
	 외부에서 전달 받은 입력 값만을 사용한 서비스
	 **********************************************/
	
	/**
	 * sendDeviceInfoWithParams
	 * @param context
	 * @param strWASIp
	 * @param strIp
	 * @param nPort
	 * @param nTimeout
	 * @param strRet
	 * @param customerCode
	 * @param custname
	 * @param goodsname
	 * @param buyername
	 * @param custurl
	 * @param additionalJsonParams
	 * @return
	 */
	public DeviceResult i3GSendDeviceInfoWithParams(Context context, String strWASIp, String strIp, int nPort, int nTimeout, String strRet,
			int customerCode, String custname, String goodsname, String buyername, String custurl,JSONObject additionalJsonParams) {
		
		DeviceResult result = new DeviceResult();
		result.setResult("0");
		I3GService i3gService = new I3GService();
		i3gService.setExternalParams(additionalJsonParams);
		II3GService service = (II3GService) i3gService.onBindo(context);
		try {
			service.setCollServerInfo(strIp, nPort, nTimeout);
			// strWASIp goes into the third argument, the slot strRet fills in i3GServiceCall, and
			// strRet is passed where that method passes version.
			service.setWasServerInfo("", 0, strWASIp);

			service.getProtocolString(customerCode, context.getPackageName(), strRet, goodsname, buyername, custurl);
			// 장치정보 수집 해 두기 위함.
			result.setsDeviceInfo(service.getInfoString());
			service.getI3GAndVersion();
			if (delegate != null) 
			{
				/**
				 *	비동기식 호출	Caller에서 결과 처리.
				 */
				I3GServiceCallAsyncTask task = new I3GServiceCallAsyncTask();
				task.delegate = this.delegate;
				//execute호출(service 전달.)
				task.execute(service); 
			} else 
			{
				/**
				 * 동기식 호출.
				 */
				service.runI3GMobile();
				result.setResult("0");
			}
			
		} catch (Exception e) {
			result.setResult(e.getMessage());
		}
		return result;
	}

	
	/*
	 * 기능별 플래그 설정
	 */
	public void setAllowGPSLocation(boolean allowGPS) {
		CollectionInfoManager.getInstance().setbAllowGPS(allowGPS);
	}

	public void setForceWifiMAC(boolean force) {
		CollectionInfoManager.getInstance().setbForceWifi(force);
	}
}
