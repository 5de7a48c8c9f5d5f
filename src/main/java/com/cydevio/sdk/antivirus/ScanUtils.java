/*
 * Static helpers for the scanner: hex digests of bytes and files, a gzip+Base64 codec,
 * private-file I/O, one-time native engine setup, parsing of native result values, and a wlan0 MAC
 * lookup. encodeWithDigest and verifyAndDecodePayload work as a pair. The writer emits a 32-char
 * random hex prefix, then a 64-char SHA-256 hex over the prefix plus Base64 of the plain bytes,
 * then the gzipped Base64 payload. The reader splits at those offsets, inflates the payload,
 * recomputes the digest and compares. Most methods catch their own exceptions and return "" or a
 * status entry instead of throwing.
 */
package com.cydevio.sdk.antivirus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cytavio.sdk.ApiNative;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描工具类
 * 
 **/
public class ScanUtils {

	/**
	 * Set by initNativeScanner only after both native calls return, so later calls return early.
	 */
	public static boolean initialized = false;

	/**
	 * 获取wifi的MAC地址
	 *
	 * @return mac address
	 */
	public static String getWlanMacAddress() {
		// Bytes become uppercase hex joined by colons, and only the interface named wlan0 is kept;
		// if there is none or enumeration fails, String.valueOf on the null reference returns the
		// text "null", not null.
		String macAddress = null;
		StringBuilder buf = new StringBuilder();
		try {
			for (Enumeration<NetworkInterface> list = NetworkInterface
					.getNetworkInterfaces(); list.hasMoreElements();) {
				NetworkInterface iface = list.nextElement();
				byte[] macBytes = iface.getHardwareAddress();
				if (macBytes == null || macBytes.length == 0) {
					continue;
				}
				buf = new StringBuilder();
				for (byte b : macBytes) {
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				String macTmp = buf.toString();
				String interfaceName = iface.getName();
				if (TextUtils.equals(interfaceName, "wlan0")) {
					macAddress = macTmp;
				}
			}
		} catch (Exception e) {
		}
		return String.valueOf(macAddress);
	}

	/**
	 * 计算文件摘要
	 *
	 * @param file 文件
	 * @param algo 算法
	 * @return 结果
	 */
	public static String computeFileDigest(File file, String algo) {
		String digest = "";
		// Returns "" for null, a directory, a missing file or any read or algorithm error;
		// otherwise the lowercase hex digest, read in 1 KB chunks.
		if (file != null && file.isFile()) {
			MessageDigest messagedigest = null;
			FileInputStream in = null;
			byte[] buffer = new byte[1024];
			int len;
			try {
				messagedigest = MessageDigest.getInstance(algo);
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					messagedigest.update(buffer, 0, len);
				}
				digest = bytesToHex(messagedigest.digest());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return digest;
	}

	/**
	 * GZIP和Base64加密
	 *
	 * @param str 原数据
	 * @return 结果
	 */
	public static String gzipBase64Encode(String str) {
		String retStr = "";
		GZIPOutputStream gout = null;
		ByteArrayOutputStream bout = null;
		try {
			bout = new ByteArrayOutputStream();
			gout = new GZIPOutputStream(bout);
			gout.write(str.getBytes());
			// The gzip stream must be closed before the bytes are taken so that its trailer is
			// written; the close in finally is a second close. getBytes uses the default charset,
			// as does the decode side.
			gout.close();
			retStr = Base64.encodeToString(bout.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			retStr = "";
		} finally {
			if (gout != null) {
				try {
					gout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return retStr;
	}

	/**
	 * 字节转16进制
	 *
	 * @param data 数据
	 * @return 结果
	 */
	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null && data.length > 0) {
			for (byte aData : data) {
				// Masking with 0xFF keeps negative bytes positive, and one-digit values get a
				// leading 0, e.g. 0x0A becomes "0a" and 0xF3 becomes "f3"; null or empty input
				// gives null.
				String tempStr = Integer.toHexString(aData & 0XFF);
				if (tempStr.length() < 2) {
					sb.append(0);
				}
				sb.append(tempStr);
			}
		} else {
			sb = null;
		}
		return sb == null ? null : sb.toString();
	}

	/**
	 * 计算摘要并转成16进制
	 *
	 * @param data 数据
	 * @param algo 算法
	 * @return 结果
	 */
	public static String computeDigestHex(byte[] data, String algo) {
		String digestHex = "";
		try {
			// Null or empty data, or an unknown algorithm name, yields "".
			if (data != null && data.length > 0) {
				MessageDigest md = MessageDigest.getInstance(algo);
				byte[] diges = md.digest(data);
				digestHex = bytesToHex(diges);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return digestHex;
	}

	/**
	 * 解析返回值
	 *
	 * @param retVal 返回值对象
	 * @param tag    tag的key
	 * @return 结果数据
	 */
	public static HashMap<String, String> parseResultMap(Object retVal,
			String tag) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		if (retVal == null) {
			// A null value yields only status -5200, the same status used for every parse failure
			// below.
			resultMap.put("status", String.valueOf(-5200));
		} else {
			// An existing HashMap is returned as it is, without checking its value types.
			if (retVal instanceof HashMap) {
				// datajson解析值
				resultMap = (HashMap<String, String>) retVal;
			} else {
				String dataStr = retVal.toString();

				boolean bIsJsonArray = false;
				// The probe accepts both objects and arrays, but only the object form is read
				// below, so an array string ends with status -5200.
				if (dataStr != null) {
					try {
						new JSONObject(dataStr);
						bIsJsonArray = true;
					} catch (JSONException e) {
						try {
							new JSONArray(dataStr);
							bIsJsonArray = true;
						} catch (JSONException e1) {
							bIsJsonArray = false;
						}
					}
				}

				if (bIsJsonArray) {
					String strData = retVal.toString();
					if (strData == null || strData.isEmpty()) {
						resultMap.put("status", String.valueOf(-5200));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(strData);
							Iterator<String> jsonIterator = jsonObject.keys();
							String key;
							while (jsonIterator.hasNext()) {
								key = jsonIterator.next();
								resultMap.put(key, jsonObject.optString(key));
							}
						} catch (Exception e) {
							resultMap.put("status", String.valueOf(-5200));
						}
					}
				} else {
					// A null or blank tag falls back to the key "token".
					if (tag == null || tag.trim().isEmpty()) {
						tag = "token";
					}
					String strData = retVal.toString();
					if (strData == null || strData.isEmpty()) {
						resultMap.put("status", String.valueOf(-5200));
					} else {
						try {
							int head_len = strData.length();
							// The status is split off at '@' signs found in the first 16
							// characters: "0@abc" gives status "0" and tag "abc", and "1@k@data"
							// gives status "1" and tag "data". A string with no '@' there, or one
							// starting with '@', gets status "0" and the whole string as the tag
							// value.
							head_len = head_len > 16 ? 16 : head_len;
							String head_str = strData.substring(0, head_len);
							int split_first = head_str.indexOf('@');
							if (split_first <= 0) {
								resultMap.put("status", String.valueOf(0));
								resultMap.put(tag, strData);
							} else {
								int split_second = head_str.indexOf('@',
										split_first + 1);
								if (split_first > 0 && split_second > 0) {
									resultMap.put("status",
											strData.substring(0, split_first));
									resultMap.put(tag,
											strData.substring(split_second + 1));
								} else {
									resultMap.put("status",
											strData.substring(0, split_first));
									resultMap.put(
											tag,
											strData.substring(split_first + 1));
								}
							}
						} catch (Exception e) {
							resultMap.put("status", String.valueOf(-5200));
						}
					}
				}
			}
		}
        return resultMap;
	}

	/**
	 * 初始化扫描引擎
	 *
	 * @param context   上下文
	 * @param licenceId 授权ID
	 */
	public static synchronized void initNativeScanner(Context context,
			String licenceId) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		// The synchronized lock plus this flag make repeat calls no-ops; an exception from a
		// native call leaves the flag false, so the next call tries again.
		if (initialized) {
			return;
		}

		ApiNative.nativeInit();
		ApiNative.processCmd(0, context, new String[] { licenceId, null });

		initialized = true;
	}

	/**
	 * 写私有文件
	 *
	 * @param context  上下文
	 * @param fileName 文件名
	 * @param content  内容
	 */
	public static void writePrivateFile(Context context, String fileName,
			String content) {
		FileOutputStream fdata = null;
		try {
			// MODE_PRIVATE replaces any existing content; failures, including null content, are
			// printed and not thrown.
			fdata = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fdata.write(content.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fdata != null) {
				try {
					fdata.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读私有文件
	 *
	 * @param context  上下文
	 * @param fileName 文件名
	 * @return
	 */
	public static String readPrivateFile(Context context, String fileName) {
		String retStr = "";
		FileInputStream myInput = null;
		InputStreamReader in = null;
		BufferedReader br = null;

		StringBuilder sb = new StringBuilder();
		try {
			// A missing file makes openFileInput throw, which is caught, so the result is "".
			myInput = context.openFileInput(fileName);

			if (myInput == null) {
				return sb.toString();
			}
			in = new InputStreamReader(myInput, "utf-8");
			br = new BufferedReader(in);
			String str;
			// readLine drops line breaks, joining multi-line content; encodeWithDigest output has
			// none, since it is hex and unwrapped Base64.
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
		} catch (Exception e) {
			retStr = "";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (myInput != null) {
				try {
					myInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		retStr = sb.toString();
		return retStr;
	}

	/**
	 * 校验解密输入数据
	 *
	 * @param inputStr 待校验解密字符
	 * @return 校验解密结果
	 */
	public static String verifyAndDecodePayload(String inputStr) {
		if (TextUtils.isEmpty(inputStr)) {
			return "";
		}

		// encodeWithDigest writes the prefix and the digest as plain hex ahead of the payload, so
		// only the payload part is gzip+Base64 decoded below.
		String decodeStr = inputStr;
		// 96 is the 32-char prefix plus the 64-char SHA-256 hex.
		if (decodeStr == null || decodeStr.length() < 96) {//长度不够
			return "";
		}

		String originalDigest = decodeStr.substring(0, 32);//随机前缀arr[0 - 32]
		String encodedData = decodeStr.substring(32 + 64);//摘要后内容arr[96 - end]
		String finalData = gunzipBase64Decode(encodedData);//解密得到最终数据仍为[96 - end]解密
		if (TextUtils.isEmpty(finalData)) {
			return "";
		}

		// The digest is recomputed over the prefix plus Base64 of the decoded text, not over the
		// stored gzip payload, matching how encodeWithDigest built it.
		String recomputeDigest = originalDigest + Base64.encodeToString(finalData.getBytes(), Base64.NO_WRAP);

		String recomputeDigestHex = computeDigestHex(recomputeDigest.getBytes(), "SHA-256");

		String messageDigest = decodeStr.substring(32, 96);//64位16进制摘要
		// Any mismatch, such as an edited prefix or payload, makes the whole read return "".
		if (messageDigest.equals(recomputeDigestHex)) {//校验是否正确
			return finalData;
		} else {
			return "";
		}
	}

	/**
	 * gzip与base64解密数据
	 *
	 * @param str 带解密的数据
	 * @return 解密的数据
	 */
	public static String gunzipBase64Decode(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		String retStr;
		GZIPInputStream gin = null;
		ByteArrayInputStream bin = null;
		ByteArrayOutputStream bout = null;

		try {
			// Invalid Base64 or gzip data is caught and returns ""; the inflated bytes are turned
			// into text with the default charset.
			byte[] srcBytes = Base64.decode(str, Base64.NO_WRAP);
			bout = new ByteArrayOutputStream();
			bin = new ByteArrayInputStream(srcBytes);
			gin = new GZIPInputStream(bin);
			byte[] bufBytes = new byte[1024];
			int nRetLen;
			while ((nRetLen = gin.read(bufBytes, 0, bufBytes.length)) > 0) {
				bout.write(bufBytes, 0, nRetLen);
			}
			retStr = bout.toString();
		} catch (Exception e) {
			retStr = "";
		} finally {
			if (gin != null) {
				try {
					gin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retStr;
	}

	/**
	 * 生成摘要后再加密
	 *
	 * @param plainTxt 原数据
	 * @return 校验加密后的结果
	 */
	public static String encodeWithDigest(String plainTxt) {

		if (TextUtils.isEmpty(plainTxt)) {
			return "";
		}

		String strRetVal="";

		try {
			// A dashless random UUID is exactly 32 hex chars, so the same input yields different
			// output on each call.
			String digestHead = UUID.randomUUID().toString().replace("-", "");
			String dataBase64 = Base64.encodeToString(plainTxt.getBytes(), Base64.NO_WRAP);
			String computeDigest = digestHead+dataBase64;
			String dataHexHash = ScanUtils.computeDigestHex(computeDigest.getBytes(), "SHA-256");
			// If compression fails this part is "", leaving only the 96-char header, for which
			// verifyAndDecodePayload later returns "".
			String dataHexString = gzipBase64Encode(plainTxt);

			strRetVal = digestHead + dataHexHash + dataHexString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRetVal;
	}
}
