/*
 * Holds byte constants used as packet codes and field sizes, plus a lookup that turns a network
 * slot number and a key name into a field code. Most plain codes CODE_n have a CODE_n_SIZE
 * partner. Slots 0 to 5 each own a block of nine NETn_ codes running from 10(n+1) to 10(n+1)+8.
 * getCode is the only method, reads only NETn_ fields and keeps no state.
 */
package com.bradevan.mobile.android.net;

public final class PacketCodes {
		/**
		 * Every byte constant here lies in -128..127; values beyond that range, such as 1024 and
		 * 901, are declared short or int instead.
		 */
		public static final byte CODE_0 = 0;
		public static final byte CODE_1 = 1;
		/**
		 * CODE_1 carries two sizes, and CODE_8 and CODE_88 likewise carry numbered extra sizes;
		 * nothing in this class reads any size constant.
		 */
		public static final byte CODE_1_SIZE = 23;
		public static final byte CODE_1_SIZE2 = 12;
		public static final byte CODE_2 = 2;
		public static final byte CODE_2_SIZE = 16;
		public static final byte CODE_3 = 3;
		public static final byte CODE_3_SIZE = 20;
		public static final byte CODE_4 = 4;
		public static final byte CODE_4_SIZE = 26;
		public static final byte CODE_5 = 5;
		public static final byte CODE_5_SIZE = 20;
		public static final byte CODE_6 = 6;
		public static final byte CODE_6_SIZE = 16;
		public static final byte CODE_7 = 7;
		public static final byte CODE_7_SIZE = 3;
		public static final byte CODE_8 = 8;
		public static final byte CODE_8_SIZE = 1;
		public static final byte CODE_8_SIZE2 = 6;
		public static final byte CODE_8_SIZE3 = 16;
		public static final byte CODE_8_SIZE4 = 4;
		public static final byte CODE_8_SIZE5 = 16;
		public static final byte CODE_8_SIZE6 = 6;
		public static final byte CODE_8_SIZE7 = 1;
		public static final byte CODE_8_SIZE8 = 16;
		/**
		 * Within a block, the offset fixes the key: IFNAME 0, CLIENTIP 1, MAC 3, GATEWAYIP 4, DNS1
		 * 7, DNS2 8. Offsets 2, 5 and 6 are the NETn_CODE_ entries, which getCode never returns.
		 */
		public static final byte NET0_IFNAME = 10;
		public static final byte NET0_CLIENTIP = 11;
		public static final byte NET0_CODE_12 = 12;
		public static final byte NET0_MAC = 13;
		public static final byte NET0_GATEWAYIP = 14;
		public static final byte NET0_CODE_15 = 15;
		public static final byte NET0_CODE_16 = 16;
		public static final byte NET0_DNS1 = 17;
		public static final byte NET0_DNS2 = 18;
		/**
		 * Slot 1 repeats the slot 0 layout shifted by 10, so NET1_MAC is 13 + 10 = 23.
		 */
		public static final byte NET1_IFNAME = 20;
		public static final byte NET1_CLIENTIP = 21;
		public static final byte NET1_CODE_22 = 22;
		public static final byte NET1_MAC = 23;
		public static final byte NET1_GATEWAYIP = 24;
		public static final byte NET1_CODE_25 = 25;
		public static final byte NET1_CODE_26 = 26;
		public static final byte NET1_DNS1 = 27;
		public static final byte NET1_DNS2 = 28;
		public static final byte NET2_IFNAME = 30;
		public static final byte NET2_CLIENTIP = 31;
		public static final byte NET2_CODE_32 = 32;
		public static final byte NET2_MAC = 33;
		public static final byte NET2_GATEWAYIP = 34;
		public static final byte NET2_CODE_35 = 35;
		public static final byte NET2_CODE_36 = 36;
		public static final byte NET2_DNS1 = 37;
		public static final byte NET2_DNS2 = 38;
		public static final byte NET3_IFNAME = 40;
		public static final byte NET3_CLIENTIP = 41;
		public static final byte NET3_CODE_42 = 42;
		public static final byte NET3_MAC = 43;
		public static final byte NET3_GATEWAYIP = 44;
		public static final byte NET3_CODE_45 = 45;
		public static final byte NET3_CODE_46 = 46;
		public static final byte NET3_DNS1 = 47;
		public static final byte NET3_DNS2 = 48;
		public static final byte NET4_IFNAME = 50;
		public static final byte NET4_CLIENTIP = 51;
		public static final byte NET4_CODE_52 = 52;
		public static final byte NET4_MAC = 53;
		public static final byte NET4_GATEWAYIP = 54;
		public static final byte NET4_CODE_55 = 55;
		public static final byte NET4_CODE_56 = 56;
		public static final byte NET4_DNS1 = 57;
		public static final byte NET4_DNS2 = 58;
		/**
		 * Slot 5 ends at 68, so the code ranges 0-8, 10-68 and 70-92 never share a value.
		 */
		public static final byte NET5_IFNAME = 60;
		public static final byte NET5_CLIENTIP = 61;
		public static final byte NET5_CODE_62 = 62;
		public static final byte NET5_MAC = 63;
		public static final byte NET5_GATEWAYIP = 64;
		public static final byte NET5_CODE_65 = 65;
		public static final byte NET5_CODE_66 = 66;
		public static final byte NET5_DNS1 = 67;
		public static final byte NET5_DNS2 = 68;
		public static final byte CODE_70 = 70;
		public static final byte CODE_71 = 71;
		public static final byte CODE_72 = 72;
		public static final byte CODE_73 = 73;
		public static final byte CODE_74 = 74;
		public static final byte CODE_75 = 75;
		public static final byte CODE_76 = 76;
		public static final byte CODE_76_SIZE = 16;
		public static final byte CODE_77 = 77;
		public static final byte CODE_78 = 78;
		public static final byte CODE_79 = 79;
		public static final byte CODE_79_SIZE = 2;
		public static final byte CODE_80 = 80;
		public static final byte CODE_80_SIZE = 16;
		public static final byte CODE_81 = 81;
		public static final byte CODE_81_SIZE = 10;
		public static final byte CODE_82 = 82;
		public static final byte CODE_82_SIZE = 8;
		public static final byte CODE_83 = 83;
		public static final byte CODE_83_SIZE = 8;
		public static final byte CODE_84 = 84;
		public static final byte CODE_84_SIZE = 4;
		public static final byte CODE_85 = 85;
		public static final byte CODE_85_SIZE = 20;
		public static final byte CODE_86 = 86;
		public static final byte CODE_86_SIZE = 20;
		public static final byte CODE_87 = 87;
		public static final byte CODE_87_SIZE = 7;
		public static final byte CODE_88 = 88;
		public static final byte CODE_88_SIZE = 4;
		public static final byte CODE_88_SIZE2 = 46;
		public static final short BUFFER_SIZE = 1024;
		/**
		 * (byte) 255 wraps to -1 and (byte) 248 wraps to -8, so BYTE_FF compares equal to the -1
		 * that getCode returns for an unmatched slot or key.
		 */
		public static final byte BYTE_FF = (byte) 255;
		public static final byte BYTE_F8 = (byte) 248;

		public static final byte CODE_89 = 89;
		public static final byte CODE_89_SIZE = 10;
		public static final byte CODE_90 = 90;
		public static final byte CODE_90_SIZE = 10;
		public static final byte CODE_91 = 91;
		public static final byte CODE_91_SIZE = 10;
		public static final byte CODE_92 = 92;
		public static final byte CODE_92_SIZE = 1;
		
		/**
		 * 901 to 903 do not fit in a byte, so these are ints and need a narrowing cast to be
		 * stored alongside the byte codes.
		 */
		public static final int CODE_901 = 901;
		
		public static final int CODE_902 = 902;
		
		public static final int CODE_903 = 903;
		

		
		/**
		 * Maps slot nCode (0 to 5) and a key name to that slot's NETn_ code; for example,
		 * getCode(2, "MAC") returns 33 and getCode(0, "DNS2") returns 18. Matching is exact and
		 * case-sensitive, so a null or unknown keyname, or a slot outside 0 to 5, falls through to
		 * -1. Only six of the nine codes in each block can be reached this way.
		 */
		public static final byte getCode(int nCode, String keyname) {
			// Every branch holds the same six-key chain; because the codes are named constants
			// rather than computed, a new slot needs its own branch and its own nine constants.
			if( nCode == 0){
				if("IFNAME".equals(keyname)){
					return NET0_IFNAME;
				}else if("CLIENTIP".equals(keyname)){
					return NET0_CLIENTIP;
				}else if("MAC".equals(keyname)){
					return NET0_MAC;
				}else if("GATEWAYIP".equals(keyname)){
					return NET0_GATEWAYIP;
				}else if("DNS1".equals(keyname)){
					return NET0_DNS1;
				}else if("DNS2".equals(keyname)){
					return NET0_DNS2;
				}
			}else if( nCode == 1){
				if("IFNAME".equals(keyname)){
					return NET1_IFNAME;
				}else if("CLIENTIP".equals(keyname)){
					return NET1_CLIENTIP;
				}else if("MAC".equals(keyname)){
					return NET1_MAC;
				}else if("GATEWAYIP".equals(keyname)){
					return NET1_GATEWAYIP;
				}else if("DNS1".equals(keyname)){
					return NET1_DNS1;
				}else if("DNS2".equals(keyname)){
					return NET1_DNS2;
				}
			}else if( nCode == 2){
				if("IFNAME".equals(keyname)){
					return NET2_IFNAME;
				}else if("CLIENTIP".equals(keyname)){
					return NET2_CLIENTIP;
				}else if("MAC".equals(keyname)){
					return NET2_MAC;
				}else if("GATEWAYIP".equals(keyname)){
					return NET2_GATEWAYIP;
				}else if("DNS1".equals(keyname)){
					return NET2_DNS1;
				}else if("DNS2".equals(keyname)){
					return NET2_DNS2;
				}
			}else if( nCode == 3){
				if("IFNAME".equals(keyname)){
					return NET3_IFNAME;
				}else if("CLIENTIP".equals(keyname)){
					return NET3_CLIENTIP;
				}else if("MAC".equals(keyname)){
					return NET3_MAC;
				}else if("GATEWAYIP".equals(keyname)){
					return NET3_GATEWAYIP;
				}else if("DNS1".equals(keyname)){
					return NET3_DNS1;
				}else if("DNS2".equals(keyname)){
					return NET3_DNS2;
				}
			}else if( nCode == 4){
				if("IFNAME".equals(keyname)){
					return NET4_IFNAME;
				}else if("CLIENTIP".equals(keyname)){
					return NET4_CLIENTIP;
				}else if("MAC".equals(keyname)){
					return NET4_MAC;
				}else if("GATEWAYIP".equals(keyname)){
					return NET4_GATEWAYIP;
				}else if("DNS1".equals(keyname)){
					return NET4_DNS1;
				}else if("DNS2".equals(keyname)){
					return NET4_DNS2;
				}
			}else if( nCode == 5){
				if("IFNAME".equals(keyname)){
					return NET5_IFNAME;
				}else if("CLIENTIP".equals(keyname)){
					return NET5_CLIENTIP;
				}else if("MAC".equals(keyname)){
					return NET5_MAC;
				}else if("GATEWAYIP".equals(keyname)){
					return NET5_GATEWAYIP;
				}else if("DNS1".equals(keyname)){
					return NET5_DNS1;
				}else if("DNS2".equals(keyname)){
					return NET5_DNS2;
				}
			}
			// Reached by any unmatched input, including a valid slot with a near-miss key such as
			// "IFNAME " with a trailing space.
			return -1;
		}
	
}
