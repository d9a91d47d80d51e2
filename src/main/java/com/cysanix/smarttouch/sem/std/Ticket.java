/*
 * Reads ticket records from a smartcard applet and queues ticket issue and delete requests, as a
 * single shared component instance. Each public request first checks its arguments and the service
 * id, then calls checkPermissions, which runs checkComponentState to refresh the smartcard field
 * from the repository; checkAppletExists and readTickets use that field, so they must run after
 * it. readTickets drives the inner AppletCommands in a fixed order: connect, select the applet,
 * search for record numbers, then read each record and parse it into a MobileTouchTicket. Issue
 * and delete work is handed to WorkerPoolExecutor workers, which report back through the
 * OnWorkerListener callbacks. Those callbacks, and the early failures, reach the application's
 * connection by posting to handler.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteTicket;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTicket;

import java.util.HashMap;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * 공연 티켓 통합 컴포넌트
 */

public class Ticket extends AbstractSEM implements AppletFeatures, AbstractWorker.OnWorkerListener  {
	/**
	 * 컴포넌트 이름(COMPONENT ID)
	 */
	public static final String COMPONENT_ID = "STD_TKT";

	/**
	 * Lazily created by getInstance; once set it is returned to every later caller.
	 */
	private static Ticket instance;

	/**
	 * Builds and sends the applet commands over the shared smartcard field, so it only works after
	 * that field has been set.
	 */
	private AppletCommands commands = null;
	
	// *************************************************************************************************
	// constructor
	// *************************************************************************************************
	/**
	 * 생성자
	 * 
	 * @param context		Context 전달
	 * @param compId		컴포넌트 아이디 전달
	 */
	
	private Ticket(Context context, String compId) {
		// The component id is passed to the superclass, which getCompID later reads back for the
		// component permission check.
		super(context, compId);
		
		LOG.info(">> Ticket()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);

		// The inner class instance holds no state of its own; each call reads the outer smartcard
		// field at the moment it runs.
		commands = new AppletCommands( );
	}
	
	
	// *************************************************************************************************
	// try load tickets
	// *************************************************************************************************
	
	private HashMap<Byte, MobileTouchTicket> readTickets( byte p2,  byte partnerID, byte affiliateID, byte status ) {			
		// Returns a map from the record number the card reported to the parsed ticket, or null
		// when a failure happens before the map is created.
		LOG.info(">> processGetTicket()");	
		LOG.info("++ p2 : [%s]",p2);	
		LOG.info("++ partnerID : [%s]", partnerID);	
		LOG.info("++ affiliateID : [%s]", affiliateID);	
		LOG.info("++ status : [%s]", status);	
		

		// Stays null if connect, select or search throws, and callers treat null the same as an
		// empty map.
		HashMap<Byte, MobileTouchTicket> list = null;
		try {
			// *****************************************************************
			// connect
			// *****************************************************************
			if( smartcard.connect( ) < 0 ) 
				throw new Exception( "[connect] failed" );
	
			// *****************************************************************
			// select applet
			// *****************************************************************
			
			commands.selectApplet( );
			
			// recordNumber
			byte[] selectRecList =  commands.searchRecord( (byte) 5, p2,  partnerID, status, affiliateID );
			
			// 
			// - 발급받은 티켓
			// 
			list = new HashMap<Byte, MobileTouchTicket>( );
			// The last two bytes of a card response are the status word, so the bytes before them
			// are one record number each; a 5-byte response gives three ids.
			byte[] ticketIds = new byte[ selectRecList.length -2 ];
			System.arraycopy( selectRecList , 0, ticketIds , 0, selectRecList.length -2);
			
			// Each id is sent back to the card as the P1 record number of a READ RECORD command.
			for( byte ticketID : ticketIds ) {
				
				// In search mode 0 an id byte of 0xFF is skipped without being read.
				if(  p2 == 0 && ticketID == -1 ) {
					continue;
				}

				// SFI 44 (0x2C) makes readRecord request up to 0x5E bytes of record data.
				if ( p2 == 0) {
					selectRecList = commands.readRecord( (byte) 44, ticketID );	
				}else {
					selectRecList = commands.readRecord( (byte) 44, ticketID );	
				}
                // The two status bytes are dropped again, so for a full 0x5E-byte record plus
                // status the record array holds 94 bytes.
                byte[] ticketRecord = new byte[ selectRecList.length -2 ];
                System.arraycopy( selectRecList , 0, ticketRecord , 0, ticketRecord.length );
                
                // The first data byte decides whether the record is parsed at all.
                byte flagInfo = ticketRecord[0];

                // Records that start with 0xFF are left out of the map.
                if (flagInfo != (byte)0xFF) { 
                
    				MobileTouchTicket info = MobileTouchTicket.getParsingTicketObject( ticketRecord );
                	
    				// A record that the parser rejects with null is also left out, so the map can
    				// be smaller than the id list.
    				if( info != null )
    					list.put( ticketID, info);
                }
			}
		} catch( Exception e ) {
			// A failure inside the loop keeps the tickets parsed so far, so the caller gets a
			// partial map and no exception.
			LOG.error( e );
		} finally {
			// The card is disconnected on every path, including after a failed connect, so the
			// next caller starts from a fresh connection.
			if ( smartcard != null ) 
				smartcard.disconnect( );
		}		
		return list;
	}
	
	// *************************************************************************************************
	// beforeExecute
	// *************************************************************************************************
	
	/**
	 * 사업자 권한 체크
	 * 
	 * @param ptcode 			전문코드
	 * @param partnerCode		제휴사코드
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarPartnerPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException 
	 */
	private void checkPermissions( String ptcode, String partnerCode ) 
		throws STIllegarCompPermissionException, STIllegarPartnerPermissionException, STIllegarSmartCardException, STIllegarStateException {
		

		// *****************************************************************
		// Logging
		// *****************************************************************
		LOG.info( ">> beforeExecute()" );

		// *****************************************************************
		// state
		// *****************************************************************
		checkComponentState( );

		// *****************************************************************
		// Check Partner Permission
		// *****************************************************************
		repository.checkPermissionPartners( ptcode, partnerCode );
		
	}
	
	/**
	 * 컴포넌트 상태 확인
	 */
	private void checkComponentState( )
		throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {

		// *****************************************************************
		// Logging
		// *****************************************************************
		LOG.info( ">> beforeExecute()" );
		
		// *****************************************************************
		// 레퍼지토리 검사
		// *****************************************************************
		if( repository == null )
			throw new STIllegarStateException( "***** component state is not connected !!" );
		
		// *****************************************************************
		// Smartcard
		// *****************************************************************
		smartcard = repository.getISmartcard( );
		// The state test runs before the smartcard null test, so a component in any state other
		// than 50 reports a state error even when no card was returned.
		if( getState( ) != 50 )
			throw new STIllegarStateException( "***** component state is not connected !!" );
		
		// The repository is asked for the card again on every check, so the field always matches
		// the repository's current card.
		if( smartcard == null )
			throw new STIllegarSmartCardException( "***** smartcard is not available !!" );
		
		// *****************************************************************
		// Check Componet Permission
		// *****************************************************************
		repository.checkPermissionComponents( getCompID( ) );
	}

	/**
	 * check applet exists
	 * @return
	 */

	private boolean checkAppletExists( ) {
		// Returns false without an exception when there is no card, the connect fails or the
		// applet select is rejected, so callers decide which error to raise.
		LOG.info(">> isExistApplet()");   	    		
	  	
		// The smartcard field is only filled by checkComponentState, so this returns false until a
		// permission check has run.
		if( smartcard == null ) {
			LOG.error("-- returned : [false]");
			return false;
		}
	
		// A negative connect result means failure, the same rule readTickets uses.
		int connection = smartcard.connect();
		if( connection < 0 ) {
	  		LOG.error("-- returned : [false]");
	  		return false;
	  	}
	  		

		// The select is only used as a presence test; the response data is discarded.
		byte[] response = smartcard.cmdSELECT( AID_MOBILETOUCH_SMARTPAY );
		boolean isExist = smartcard.isResponseSuccess(response);
		if( !isExist ) {
			smartcard.disconnect( );
	  		LOG.error("-- returned : [false]");
			return false;
		}
				
		// The connection is closed again here, so readTickets later opens its own connection and
		// selects the applet once more.
		smartcard.disconnect( );
	  		
		return true;
	}
	
	// *****************************************************************
	// instance method
	// *****************************************************************
	
	/**
	 * Ticket 컴포넌트 객체 얻기
	 * 
	 * @param context		Context 객체를 전달
	 * @return				컴포넌트 객체
	 */
	public static Ticket getInstance( Context context ) {			
		// Once created, the instance keeps the context from the first call; contexts passed later
		// are only logged.
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		if( instance == null )
			instance = new Ticket( context, COMPONENT_ID );
		
		return instance;
	}

	/**
	 * 종료자
	 */
	@Override
	public void finalize( ) {
		LOG.info(">> finalize()");
		
		// Any cleanup is left to the superclass.
		super.finalize( );
	}	
	

	/**
	 * Mobile Touch 용 Ticket 정보 조회
	 * 
	 * @param partnerID		제휴사의 partnerID
	 * @param ticketNumber	제휴사의 발급번호
	 * @return				MobileTouchTicket 객체 리턴
	 * @throws STIllegarPartnerPermissionException	
	 * 
	 */
	public MobileTouchTicket getTicket( byte partnerID, String ticketNumber ) 
	throws STIllegarPartnerPermissionException {
		// Returns the card ticket whose partner id and ticket number both match, or null when a
		// check fails, the card is busy, nothing is stored or nothing matches.
		LOG.info(">> getTicket()");
		LOG.info("++ partnerId : [%s]", partnerID);
		LOG.info("++ bookingNo : [%s]", ticketNumber);

		// Only STIllegarPartnerPermissionException reaches the caller; every other failure is
		// logged and ends in the null return.
		try {
			// *****************************************************************
			// 파라미터 유효성 검사 
			// *****************************************************************
			if( ticketNumber == null || ticketNumber.length( ) < 1 )
				throw new IllegalArgumentException( "***** bookingNo is invalid !!" );
			
			// *****************************************************************
			// 조작 유저 검사
			// *****************************************************************
			if( serviceId == null || serviceId.length( ) < 1 )
				throw new STIllegarNopKeyException( "***** invalid nopkey" );

			// *****************************************************************
			// Before Execute
			// *****************************************************************
			checkPermissions( "TKT", Util.getHexChar( partnerID ) );
			
			// *****************************************************************
			// Worker Status
			// *****************************************************************
			if( WorkerPoolExecutor.getInstance( ).isWorking( ) )
				throw new Exception( "***** smartcard is working" );
			
			// *****************************************************************
			// Check Applet
			// *****************************************************************	
			if( !checkAppletExists( ) )
				throw new Exception( "[ Applet not exist ]" );

			// Search mode 2 sends only the status byte (0x00 here) to the card, so the partner
			// value 0xFF is not used in the search.
			byte p2 = (byte)0x02;
			byte p3_partentID = (byte)0xFF;
			byte p4_status = (byte)0x00;
			byte p5_testDriveYN = (byte)0xFF;
			
			// The arguments line up as partner, affiliate, status, which readTickets passes on to
			// searchRecord as p3, p5 and p4.
			HashMap<Byte, MobileTouchTicket> tickets = readTickets( p2, p3_partentID, p5_testDriveYN, p4_status );
			
			// An empty or null map is turned into an exception so that it ends in the same null
			// return as other failures.
			if( tickets == null || tickets.size( ) < 1 )
				throw new Exception( "[ tickets is empty ]" );
			
			// The partner filter is applied here in Java because search mode 2 does not include
			// the partner id.
			for( byte key : tickets.keySet( ) ) {
				MobileTouchTicket t = tickets.get( key );
				// The ticket number is compared with equals, so case matters here, unlike the
				// delete lookup.
				if( t.getPartnerID( ) == partnerID && t.getTicketNumber( ).equals( ticketNumber ) )
					return t;
			}

		} catch( STIllegarPartnerPermissionException e ) { 
			LOG.error( e );

			// The exception is thrown again as a new, empty instance, so the caller does not see
			// the original message.
			throw new STIllegarPartnerPermissionException( );

		} catch( Exception e ) {
			LOG.error( e );
		} 

		// Reached when the loop finds no match or after any non-permission failure.
		return null;
	}

	/**
	 * Applet 발행 여부 조회
	 * 
	 * @return		발행 여부 결과값
	 */
	public boolean isAppletIssued( ) {

		// Reports on whatever card the last permission check stored; it runs no state or
		// permission check of its own.
		return checkAppletExists( );
	}

	@Override
	public void onDispatchFromWorker( final APITypeCode type, final String status, final String message) {

		LOG.info(">> onDispatchFromWorker()");	
		LOG.info("++ api : [%s]", type);	
		LOG.info("++ status : [%s]", status);	
		LOG.info("++ message : [%s]", message);	
		
		
		// Progress is dropped when no connection is registered; otherwise the callback runs later
		// on the handler's thread rather than on the worker's.
		if( connection != null ) {
			// The parameters are final so the posted Runnable can capture them.
			handler.post( new Runnable() {					
				@Override
				public void run() {
					SEMDispatchData data = SEMDispatchData.getInstance( );
					data.setType(type);
					data.setStatus(status);
					data.setMessage(message);
					
					connection.onDispatchAPI(data);
				}
			});
		}
		
		
	}
	
	/**
	 * 모바일 터치 컴포넌트에서 하나 이상의 비동기 요청 끝난 후 컴포넌트에서 응답 결과를 애플리케이션으로 전달하기 위해 호출된다.
	 */
	@Override
	public void onTerminateFromWorker( final APITypeCode type, final APIResultCode result, final Object resultData ) {

		// The result is always forwarded from the finally block, so the application is told even
		// when reading the result data fails.
		LOG.info(">> onTerminateFromWorker()");	
		LOG.info("++ api : [%s]", type);	
		LOG.info("++ result : [%s]", result);	
		LOG.info("++ resultData : [%s]", resultData);	
		
		try {
			String strPartnerId = null;
			int nParterId = 0;
			// For an issue request the result data is expected to be a String, and for a delete
			// request an Integer; both values are only logged.
			if( APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET.equals( type ) ) {
				strPartnerId = (String) resultData;
				LOG.info( "++ strPartnerId : [%s]", strPartnerId );

			} else if( APITypeCode.STD_TKT_REQUEST_DELETE_TICKET.equals( type ) ) {
				// A wrong type here throws a ClassCastException, which the catch logs while the
				// original resultData is still forwarded unchanged.
				nParterId = (Integer) resultData;
				LOG.info( "++ nParterId : [%s]", nParterId );
			}

		} catch(Exception e) {
			LOG.error(e);

		} finally {
			// As with progress events, the result is dropped when no connection is registered.
			if( connection != null ) {
				handler.post( new Runnable() {					
					@Override
					public void run() {
						SEMResultData data = SEMResultData.getInstance( );
						data.setType( type );
						data.setResultCode( result );
						data.setData( resultData );

						// The application gets the raw resultData object, not the logged partner
						// value.
						connection.onResultAPI( data );
					}
				});
			}
		}
	}
	

	/**
	 * 티켓 삭제 요청
	 * 
	 * @param partnerID			제휴사의 partnerID
	 * @param ticketNumber		공연 발권 번호
	 * @param ticketId			스마트카드 내부 티켓 ID
	 */
	public void requestDeleteTicket( byte partnerID, String ticketNumber, String ticketId ) {

		// Checks run in this order: arguments, service id, component state and permissions, busy
		// pool, applet presence, then card records. A failure found here is posted as a result at once.
		LOG.info(">> requestDeleteTicket()");
		LOG.info("++ partnerId : [%s]", BinaryUtil.toHexString(partnerID) );
		LOG.info("++ bookingNo : [%s]", ticketNumber);
		LOG.info("++ ticketId : [%s]", ticketId);

		// Stays SUCCESS only when a delete worker was queued; any failure replaces it with an
		// error code.
		APIResultCode ret = APIResultCode.SUCCESS;

		// Handled failures end in the finally block below, where a non-SUCCESS code is posted to
		// the application.
		try {
			// *****************************************************************
			// 파라미터 유효성 검사
			// *****************************************************************
			if( ticketNumber == null || ticketNumber.length( ) < 1 )
				throw new IllegalArgumentException( "***** bookingNo is invalid !!" );

			if( ticketId == null || ticketId.length( ) < 1 )
				throw new IllegalArgumentException( "***** ticketId is invalid !!" );

			// *****************************************************************
			// 조작 유저 검사
			// *****************************************************************
			if( serviceId == null || serviceId.length( ) < 1 )
				throw new STIllegarNopKeyException( "***** invalid nopkey" );

			// *****************************************************************
			// Before Execute
			// *****************************************************************
			checkPermissions( "TKT", Util.getHexChar( partnerID ) );

			// *****************************************************************
			// Worker Status
			// *****************************************************************
			if( WorkerPoolExecutor.getInstance( ).isWorking( ) )
				throw new Exception( "***** smartcard is working" );

			// *****************************************************************
			// Check Applet
			// *****************************************************************
			if( !checkAppletExists( ) )
				throw new Exception( "[ Applet not exist ]" ); 

			// *****************************************************************
			// Read tickets of the partner
			// *****************************************************************
			byte p2 = (byte)0x03;
			// Search mode 3 sends both the partner id and the status byte, so the card itself
			// returns only this partner's tickets.
			byte p3_partentID = partnerID;
			byte p4_status = (byte)0x00;
			byte p5_testDriveYN = (byte)0xFF;

			// The arguments line up as partner, affiliate, status, which readTickets passes on to
			// searchRecord as p3, p5 and p4.
			HashMap<Byte, MobileTouchTicket> tickets = this.readTickets( p2, p3_partentID, p5_testDriveYN, p4_status );
			
			// A null map (a card failure) and an empty map both end as ERROR_UNKNOWN.
			if( tickets == null || tickets.size( ) < 1 )
				throw new Exception( "[ no exist tickets ]" );
			
			// The package name sent with the delete request is the one stored for this component
			// id.
			SEMAppInfo info = repository.getAppInfo( COMPONENT_ID );

			WorkerPoolExecutor pool = WorkerPoolExecutor.getInstance( );
			for( byte key : tickets.keySet( ) ) {
				MobileTouchTicket t = tickets.get( key );
				LOG.info( "++ t.getTicketID() : [%s]", t.getTicketID( )  );
				LOG.info( "++ t.getPartnerID() : [%s]", BinaryUtil.toHexString(t.getPartnerID( ))  );
				LOG.info( "++ t.getTicketNumber() : [%s]", t.getTicketNumber( )  );
				// The ticket id and ticket number are compared ignoring case, while the partner id
				// must match exactly.
				if( ticketId.equalsIgnoreCase(t.getTicketID( )) && partnerID == t.getPartnerID( ) && ticketNumber.equalsIgnoreCase( t.getTicketNumber( ) ) ) {
					// The worker gets the card record number (the map key), not the ticketId
					// string, along with the service id and the card's ICCID.
					pool.execute( new WorkerToRequestDeleteTicket( context, smartcard, null, this.serviceId, this.readIccid( ), info.getPkgName( ), COMPONENT_ID, key, this  ) );
					// Returning inside the try still runs the finally block, but ret is still
					// SUCCESS there, so nothing is posted until the worker reports back.
					return;
				}
			}
			// Reached only when no stored ticket matches all three values; it ends as
			// ERROR_UNKNOWN.
			throw new Exception( "[ no matching ticket ]" );
		} catch( IllegalArgumentException e ) {
			// The catches run from the specific types to the general one, so each known failure
			// gets its own result code and anything else becomes ERROR_UNKNOWN.
			LOG.error( e );
			ret = APIResultCode.ERROR_INVALID_PARAM;

		} catch(STIllegarNopKeyException e) {
			LOG.error( e );
			ret = APIResultCode.ERROR_INVALID_NOPKEY;

		} catch( STIllegarStateException e ) {
			LOG.error(e);
			ret = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

		} catch( STIllegarSmartCardException e ) {
			LOG.error( e );
			ret = APIResultCode.ERROR_INVALID_SMARTCARD;

		} catch( STIllegarCompPermissionException e ) {
			LOG.error( e );
			ret = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

		} catch( STIllegarPartnerPermissionException e ) {
			LOG.error( e );
			ret = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;

		} catch( Exception e ) {
			LOG.error( e );
			ret = APIResultCode.ERROR_UNKNOWN;

		} finally {

			// When no connection is registered, a failure is only logged and the application gets
			// no result.
			if( !APIResultCode.SUCCESS.equals( ret ) && connection != null ) {
				// Early failures carry no data, so the application sees only the type and the
				// error code.
				final SEMResultData resultData = SEMResultData.getInstance( APITypeCode.STD_TKT_REQUEST_DELETE_TICKET, ret, null );
				handler.post( new Runnable() {					
					@Override
					public void run() {
						connection.onResultAPI( resultData );
					}
				});
			}
		}
	}
	
	/**
	 * 티켓 발권 요청
	 * 
	 * @param ticketInfo		발권할 티켓 정보
	 */
	public void requestIssueTicket( TicketIssueData ticketInfo ) {
		LOG.info(">> requestIssueTicket()");
		LOG.info("++ ticket : [%s]", ticketInfo);

		// Stays SUCCESS only when the issue worker was queued, in which case the worker's own
		// callback delivers the result.
		APIResultCode ret = APIResultCode.SUCCESS;

		try {
			// *****************************************************************
			// 파라미터 유효성 검사
			// *****************************************************************
			if( ticketInfo == null )
				throw new IllegalArgumentException( "***** ticket is invalid !!" );

			// Six text fields must each be non-null and non-empty; the first one that fails ends
			// the request with ERROR_INVALID_PARAM.
			if( ticketInfo.getPtcode( ) == null || ticketInfo.getPtcode( ).length( ) < 1 )
				throw new IllegalArgumentException( "***** ticket.getPtcode() is invalid !!" );

			if( ticketInfo.getFsercode( ) == null || ticketInfo.getFsercode( ).length( ) < 1 )
				throw new IllegalArgumentException( "***** ticket.getFsercode() is invalid !!" );

			if( ticketInfo.getBookingno( ) == null || ticketInfo.getBookingno( ).length( ) < 1 )
				throw new IllegalArgumentException( "***** ticket.getBookingno() is invalid !!" );

			if( ticketInfo.getRunningtime( ) == null || ticketInfo.getRunningtime( ).length( ) < 1 )
				throw new IllegalArgumentException( "***** ticket.getRunningtime() is invalid !!" );

			if( ticketInfo.getTicketid( ) == null || ticketInfo.getTicketid( ).length( ) < 1 )
				throw new IllegalArgumentException( "***** ticket.getTicketid() is invalid !!" );

			if( ticketInfo.getAuthcode( ) == null || ticketInfo.getAuthcode( ).length( ) < 1 )
				throw new IllegalArgumentException( "***** ticket.getAuthcode() is invalid !!" );
			
			// *****************************************************************
			// 조작 유저 검사
			// *****************************************************************
			if( serviceId == null || serviceId.length( ) < 1 )
				throw new STIllegarNopKeyException( "***** invalid nopkey" );

			// *****************************************************************
			// Before Execute
			// *****************************************************************
			checkPermissions( "TKT", ticketInfo.getPtcode( ) );	// 사업자 권한 확인 파라미터 (전문 코드)

			// *****************************************************************
			// Check Applet
			// *****************************************************************
			if( !checkAppletExists( ) )
				throw new Exception( "[ Applet not exist ]" );

			// *****************************************************************
			// Issue request
			// *****************************************************************
			SEMAppInfo info = repository.getAppInfo( COMPONENT_ID );			

			// The ticket data is passed whole to the worker, which runs on the pool and answers
			// through onTerminateFromWorker.
			WorkerPoolExecutor pool = WorkerPoolExecutor.getInstance( );
			pool.execute( new WorkerToRequestIssueTicket( context, smartcard, null, this.serviceId, this.readIccid( ), info.getPkgName( ), COMPONENT_ID, ticketInfo, this  ) );

		} catch( IllegalArgumentException e ) {
			// The mapping from exception to result code is the same as in requestDeleteTicket.
			LOG.error( e );
			ret = APIResultCode.ERROR_INVALID_PARAM;

		} catch(STIllegarNopKeyException e) {
			LOG.error( e );
			ret = APIResultCode.ERROR_INVALID_NOPKEY;

		} catch( STIllegarStateException e ) {
			LOG.error(e);
			ret = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

		} catch( STIllegarSmartCardException e ) {
			LOG.error(e);
			ret = APIResultCode.ERROR_INVALID_SMARTCARD;

		} catch( STIllegarCompPermissionException e ) {
			LOG.error(e);
			ret = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

		} catch( STIllegarPartnerPermissionException e ) {
			LOG.error(e);
			ret = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;

		} catch( Exception e ) {
			LOG.error( e );
			ret = APIResultCode.ERROR_UNKNOWN;

		} finally {

			// A failure is posted only when a connection is registered; after a successful queue
			// nothing is posted here.
			if( !APIResultCode.SUCCESS.equals( ret ) && connection != null ) {
				// Early failures carry no data, so the application sees only the type and the
				// error code.
				final SEMResultData resultData = SEMResultData.getInstance( APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET, ret, null );
				handler.post( new Runnable() {					
					@Override
					public void run() {
						connection.onResultAPI( resultData );
					}
				});
			}
		}
	}

	// *************************************************************************************************
	// inner class
	// *************************************************************************************************
	
	/**
	 * 스마트카드 명령어 객체
	 */
	private class AppletCommands {

		/**
		 * Returns the raw select response and throws when isResponseSuccess rejects it, so
		 * readTickets stops before any search.
		 */
		public byte[] selectApplet( ) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");

			byte[] response = smartcard.cmdSELECT( AID_MOBILETOUCH_SMARTPAY );
			LOG.info("++ response : [%s]", Util.byteArrayToHexString( response ) );

			if( !smartcard.isResponseSuccess( response ) )
				throw new Exception( "[select] failed" );

			return response;
		}

		// ******************************************************************************
		// Read Record
		// ******************************************************************************	
		public byte[] readRecord( byte sfi, byte selectRecord ) throws Exception {
			// Builds a READ RECORD command as CLA, INS, P1 = record number, P2 = the given value,
			// and Le, the maximum length to read.
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");

			byte[] command = new byte[5]; 
			command[0] = (byte) 0x00;             // CLA 
			command[1] = (byte) 0xB2;             // INS: Read Record 
			command[2] = selectRecord;            // P1:: record number
			command[3] = sfi;                     // P2
			// Only the three values 0x0C, 0x14 and 0x2C are accepted, each with its own expected
			// length; any other value throws before anything is sent.
			if ( sfi == 0x0C ) {
				command[4] = (byte) 0x2C;			  //	 최대길이 ( 0x2C )
			}
			else if (sfi == 0x14 ) {
				command[4] = (byte) 0x45;			  //   최대길이 ( 0x45 )
			}
			else if (sfi == 0x2C ) {
				command[4] = (byte) 0x5E;			  //	 최대길이 ( 0x5E )
			}
			else {
				throw new Exception( "##### sfi is invalidate #####" );
			}

			// The response returned still ends with its two status bytes, which the caller strips.
			byte[] response = smartcard.transmit( command );

			if( !smartcard.isResponseSuccess( response ) )
				throw new Exception( "[readRecord] failed" );

			return response;
		}
		// ******************************************************************************
				// searchRecord
				// ******************************************************************************
				public byte[] searchRecord( byte recordNumber, byte p2, byte p3 , byte p4, byte p5 ) throws Exception {
					// Sends a search command of class 0xA0 and instruction 0xA2; p2 picks which
					// filter bytes follow the record number.
					LOG.info("###########################################################");
					LOG.info("## searchRecord ");
					LOG.info("###########################################################");

					// The fifth byte of each command gives how many filter bytes follow it, for
					// example 0x02 then p3 and p4 in mode 3.
					byte[] command = null;

					switch (p2) {
						case (byte)0x00:
							 // Mode 0 sends no filter and ends after the mode byte.
							 command = new byte[] { (byte) 0xA0, (byte) 0xA2, recordNumber, (byte) 0x00 };
							break;
						case (byte)0x01:
							 // Mode 1 filters on p3 alone, mode 2 on p4 alone.
							 command = new byte[] { (byte) 0xA0, (byte) 0xA2, recordNumber, (byte) 0x01, (byte) 0x01, p3 };
							break;
						case (byte)0x02:
							 command = new byte[] { (byte) 0xA0, (byte) 0xA2, recordNumber, (byte) 0x02, (byte) 0x01, p4 };
							break;
						case (byte)0x03:
							 // Mode 3 filters on p3 then p4, and mode 4 on p3 then p5.
							 command = new byte[] { (byte) 0xA0, (byte) 0xA2, recordNumber, (byte) 0x03, (byte) 0x02, p3 , p4};
							break;
						case (byte)0x04:
							 command = new byte[] { (byte) 0xA0, (byte) 0xA2, recordNumber, (byte) 0x04, (byte) 0x02, p3 , p5};
							break;
						case (byte)0x05:
							 // Mode 5 sends all three filters, in the order p3, p5, p4.
							 command = new byte[] { (byte) 0xA0, (byte) 0xA2, recordNumber, (byte) 0x05, (byte) 0x03, p3, p5, p4 };
							 break;
						default:
							break;
					}
				
					// The response is returned with its status bytes, so the caller drops the last
					// two bytes to get the record numbers.
					byte[] response = smartcard.transmit( command );

					if( !smartcard.isResponseSuccess( response ) )
						throw new Exception( "[searchRecord] failed" );

					return response;
				}
	}
}
