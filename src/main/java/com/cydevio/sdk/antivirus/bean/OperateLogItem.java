/*
 * Holds one operation-log record as a mutable bean, with public fields that Get/Set accessors read
 * and write directly, without validation or copying. The constructor gives every field zero or an
 * empty string, so a getter returns null only after a setter has stored null.
 */
package com.cydevio.sdk.antivirus.bean;

@Deprecated
public class OperateLogItem {
	/**
	 * The fields are public as well as reachable through the accessors, so a direct write skips
	 * the setters but changes the same value the getters return.
	 */
	public int	m_iID;
	public String	m_strOperateTime;
	public int	m_iOperateType;
	public int	m_iVirusCount;
	public int	m_iDangersCount;
	public String	m_strVirusName;
	public String	m_strFileName;
	public int	m_iOperateStatus;
	public int	m_iReservedInt1;
	public String	m_strReservedStr1;
	public int	m_iReservedInt2;
	public String	m_strReservedStr2;
	
	public OperateLogItem()
	{
		m_iID = 0;
		m_strOperateTime = "";
		m_iOperateType = 0;
		m_iVirusCount = 0;
		m_iDangersCount = 0;
		m_strVirusName = "";
		m_strFileName = "";
		m_iOperateStatus = 0;
		m_iReservedInt1 = 0;
		m_strReservedStr1 = "";
		m_iReservedInt2 = 0;
		m_strReservedStr2 = "";
	}

	/**
	 * Each getter returns its field as it is; a string getter hands back the same reference that
	 * was last stored.
	 */
	public int GetDangersCount(){
		return m_iDangersCount;
	}
	
	public String GetFileName(){
		return m_strFileName;
	}
	
	public int GetID(){
		return m_iID;
	}
	
	public int GetOperateStatus(){
		return m_iOperateStatus;
	}
	
	public String GetOperateTime(){
		return m_strOperateTime;
	}
	
	public int GetOperateType(){
		return m_iOperateType;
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
	
	public int GetVirusCount(){
		return m_iVirusCount;
	}
	
	public String GetVirusName(){
		return m_strVirusName;
	}
	
	/**
	 * Setters store the argument unchecked, null or negative included, and nothing keeps the virus
	 * and danger counts consistent with each other or with the virus name.
	 */
	public void SetDangersCount(int iDangersCount){
		m_iDangersCount = iDangersCount;
	}
	
	public void SetFileName(String strFileName){
		m_strFileName = strFileName;
	}
	
	public void SetID(int iID){
		m_iID = iID;
	}
	
	public void SetOperateStatus(int iOperateStatus){
		m_iOperateStatus = iOperateStatus;
	}
	
	public void SetOperateTime(String strOperateTime){
		m_strOperateTime = strOperateTime;
	}
	
	public void SetOperateType(int iOperateType){
		m_iOperateType = iOperateType;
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
	
	public void SetVirusCount(int iVirusCount){
		m_iVirusCount = iVirusCount;
	}
	
	public void SetVirusName(String strVirusName){
		m_strVirusName = strVirusName;
	}
}
