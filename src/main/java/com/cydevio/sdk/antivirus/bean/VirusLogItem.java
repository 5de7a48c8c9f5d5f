/*
 * Holds one virus-log record as a mutable bean. It stores file name, path and type, a scan time, a
 * delete marker and a virus name, plus two reserved int/string pairs. Its public fields are also
 * reached through plain Get/Set accessors that store values unchecked.
 */
package com.cydevio.sdk.antivirus.bean;

@Deprecated
public class VirusLogItem {
	public int	m_iID;
	public String	m_strFileName;
	public String	m_strFilePath;
	/**
	 * The scan time is a long that defaults to 0; nothing here fixes its unit or epoch, so whoever
	 * writes it and whoever reads it must agree on one.
	 */
	public long	m_lScanTime;
	public String	m_strFileType;
	/**
	 * The delete marker is an int, not a boolean, and GetIsDelete/SetIsDelete pass any int
	 * through, so values other than 0 and 1 are kept as they are.
	 */
	public int	m_iDelete;
	public String	m_strVirusName;
	public int	m_iReservedInt1;
	public String	m_strReservedStr1;
	public int	m_iReservedInt2;
	public String	m_strReservedStr2;

	/**
	 * Numbers default to zero and text to the empty string, so getters return non-null values
	 * until a setter stores null.
	 */
	public VirusLogItem()
	{
		m_iID = 0;
		m_strFileName = "";
		m_strFilePath = "";
		m_lScanTime = 0;
		m_strFileType = "";
		m_iDelete = 0;
		m_strVirusName = "";
		m_iReservedInt1 = 0;
		m_strReservedStr1 = "";
		m_iReservedInt2 = 0;
		m_strReservedStr2 = "";
	}

	public String GetFileName(){
		return m_strFileName;
	}
	
	public String GetFilePath(){
		return m_strFilePath;
	}

	public String GetFileType(){
		return m_strFileType;
	}

	public int GetID(){
		return m_iID;
	}

	public int GetIsDelete(){
		return m_iDelete;
	}

	public int GetReservedInt1(){
		return m_iReservedInt1;
	}

	public int GetReservedInt2(){
		return m_iReservedInt2;
	}

	public String GetReservedString1(){
		return m_strReservedStr1;
	}

	public String GetReservedString2(){
		return m_strReservedStr2;
	}

	public long GetScanTime(){
		return m_lScanTime;
	}

	public String GetVirusName(){
		return m_strVirusName;
	}

	public void SetFileName(String strFileName){
		m_strFileName = strFileName;
	}
	
	public void SetFilePath(String strFilePath){
		m_strFilePath = strFilePath;
	}

	public void SetFileType(String strFileType){
		m_strFileType = strFileType;
	}

	public void SetID(int iID){
		m_iID = iID;
	}

	public void SetIsDelete(int iDelete){
		m_iDelete = iDelete;
	}

	public void SetReservedInt1(int iReservedInt1){
		m_iReservedInt1 = iReservedInt1;
	}

	public void SetReservedInt2(int iReservedInt2){
		m_iReservedInt2 = iReservedInt2;
	}

	public void SetReservedString1(String strReservedString1){
		m_strReservedStr1 = strReservedString1;
	}

	public void SetReservedString2(String strReservedString2){
		m_strReservedStr2 = strReservedString2;
	}

	public void SetScanTime(long lScanTime){
		m_lScanTime = lScanTime;
	}

	public void SetVirusName(String strVirusName){
		m_strVirusName = strVirusName;
	}
}
