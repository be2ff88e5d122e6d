/*
 * Holds the 12-byte headers of the 7411 requests and the length limits for identifiers and
 * passwords.
 */
package ru.solnovex.spo.camera.Model7411;

public class Protocol7411 {
	 final static public int MAX_ID_LEN = 5;
	 final static public int MAX_POLICE_ID_LEN = 6;
	 final static public int MAX_ID_STUB_LEN = 2;
	 final static public int ID_SEPARATOR_LEN = 1;
	 /**
	  * Equals MAX_ID_LEN + ID_SEPARATOR_LEN + MAX_POLICE_ID_LEN, that is 5 + 1 + 6, which is the
	  * width of a camera ID, separator and police ID together.
	  */
	 final static public int TOTAL_ID_LEN = 12;
	 final static public int MAX_PASSWORD_LEN = 6;
	 
	 final static public byte[] PACKET_GET_DATE = new byte[] {90,9,70 ,2,0,0,0,0, (byte) 0x80, (byte) 0x6C, (byte) 0x19,0};  
	 final static public byte[] PACKET_SET_DATE = new byte[] {90,3,0,0,0x24,0,0,0,0,(byte) 0x6C,0,0 };  
	 
	 final static public byte[] PACKET_LOGIN = new byte[] { 90,  1, 0, 0, 6, 0, 0, 0, 0, (byte) 0x6c, 0, 0 };

	 final static public byte[] PACKET_SET_ID = new byte[] { 90,   5, 72, 0, 14, 0, 0, 0, 0xC, (byte)0x6C, (byte)0x19, 0 };
	 
	 final static public byte[] PACKET_GET_ID = new byte[] { 84,   7, -116,  115, 14, 0, 0, 0,    5,  102,  (byte)-104, (byte)-123  };
	 
	 final static public byte[] PACKET_ENTER_UDISK = new byte[] { 90, (byte)0x4, 0, 0, 0, 0, 0, 0, 0, (byte)0x6c, 0, 0 };

}
