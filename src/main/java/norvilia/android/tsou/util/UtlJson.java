/*
 * Sends GET requests through Protocol and turns each reply into a result: an int, the raw string,
 * an UpdateBean, or version fields written onto the object that MyThread.getMyThread returns.
 * Failures are caught and become 0, null or false, except in getMsgNum, which passes on whatever
 * the request throws.
 */
package norvilia.android.tsou.util;

import android.content.Context;

import com.g2.thread.MyThread;

import org.json.JSONObject;

import norvilia.android.tsou.bean.UpdateBean;

import tiansou.protocol.Protocol;

/**
 * 
 * 描述:
 * <ul>
 * <li>公用方法的实现</li>
 * </ul>
 * 
 */
public class UtlJson {

	/**
	 * 
	 * 描述: 注册的方法
	 * <ul>
	 * <li>返回值的类型 int</li>
	 * </ul>
	 * 
	 * @param context
	 * @param url
	 *            连接的url
	 * @return 服务器返回的数值，出错时为0
	 */
	public static int getRegister( Context context,String url) {
		// A reply such as "abc" throws NumberFormatException, which is caught, so 0 is returned; a
		// server reply of "0" looks the same.
		int result = 0;
		System.out.println("url  " + url);
		try {
			String reply = Protocol.getInstance(context).getHttpGet(url);
			System.out.println("josn  " + reply);
			result = Integer.parseInt(reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getMsgNum( Context context,String url) {
		System.out.println("urlreprot  " + url);
		// No parsing and no try block, so the reply is returned exactly as received.
		String reply = Protocol.getInstance(context).getHttpGet(url);
		System.out.println("josn  " + reply);
		return reply;
	}

	/**
	 * 
	 * getUpdateInfo:(获取下载的应用程序的版本号和下载更新版本名字). 描述:
	 * <ul>
	 * <li>返回值的类型 UpdateBean</li>
	 * </ul>
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求参数地址
	 * @return 更新信息，出错时为null
	 */
	public static UpdateBean getUpdateInfo(Context context, String url) {
		System.out.println("url  " + url);
		UpdateBean bean = new UpdateBean();
		try {
			String newVerJSON = Protocol.getInstance(context).getHttpGet(url);
			System.out.println("json  " + newVerJSON);
			JSONObject jsonObj = new JSONObject(newVerJSON);
			// An empty object {} returns a bean with no fields set rather than null; a missing key
			// throws JSONException, which makes the result null.
			if (jsonObj.length() > 0) {
				bean.setAppName(jsonObj.getString("appName"));
				bean.setApkName(jsonObj.getString("apkName"));
				bean.setVerName(jsonObj.getString("verName"));
				bean.setVerCode(jsonObj.getString("verCode"));
				bean.setContent_ch(jsonObj.getString("content_ch"));
				bean.setContent_en(jsonObj.getString("content_en"));
				System.out.println("UpdateBean   " + bean.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * 
	 * getServerVersion:(获取服务器上程序的最新版本号和更新包名). 描述:
	 * <ul>
	 * <li>返回值的类型 boolean</li>
	 * </ul>
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求参数地址
	 * @return 请求和解析是否成功
	 */
	public static boolean getServerVersion(Context context, String url) {
		boolean ok = false;
		// Results go into fields of this shared object, not into a return value, so readers of
		// those fields see them.
		MyThread myThread = MyThread.getMyThread();
		try {
			String newVerJSON = Protocol.getInstance(context).getHttpGet(url);
			System.out.println("json  " + newVerJSON);
			JSONObject jsonObj = new JSONObject(newVerJSON);
			if (jsonObj.length() > 0) {
				myThread.g2VersionCode = Integer
						.parseInt(jsonObj.getString("verCode"));
				myThread.g2UpdateName = jsonObj.getString("apkName");
				System.out.println("'   ' "+myThread.g2UpdateName + "'  "+ myThread.g2VersionCode);
			}
			// Reached even when the object is empty and nothing was written; if verCode parses but
			// apkName is missing, g2VersionCode is already updated while false is returned.
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

}
