/*
 * Contract for wrapping a SoapObject request in a ksoap2 serialization envelope, and for sending
 * one with a Handler and returning a String.
 */
package com.drameto.impl;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public interface SoapDataImpl
{
	/**
	 * 初始化
	 * @param rpc
	 * @return
	 */
	public SoapSerializationEnvelope initSoap(SoapObject rpc);

	/**
	 * 发送请求
	 * @param rpc
	 */
	public String sendSoap(SoapObject rpc , Handler handler);
}
