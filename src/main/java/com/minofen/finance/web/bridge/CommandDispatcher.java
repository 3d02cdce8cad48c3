/*
 * Turns a bridge URL from the web page into a handler object that is ready to run. A static table
 * maps each "func" name to a handler class. It is filled once when the class loads: first with the
 * entries here, then by HandlerRegistry adding its own. createHandler parses the URL's "command"
 * query parameter as JSON and looks up "func". It builds the matching class through its
 * no-argument constructor, or an UnknownFunctionHandler when there is no entry, and gives it the
 * web host and the "params" object.
 */
package com.minofen.finance.web.bridge;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.minofen.finance.core.Logger;
import com.minofen.finance.web.WebPageView;

public class CommandDispatcher {

	/**
	 * Shared by every call and never changed after class loading. Keys must match the "func"
	 * strings the page sends exactly, and a later put with the same key replaces the earlier
	 * class.
	 */
	private static final HashMap<String, Class<?>> handlerMap = new HashMap<>();
	static {
		handlerMap.put("close", RefreshHandler.class);
		handlerMap.put("scanQRCode", ScanQrCodeHandler.class);
		handlerMap.put("setTitle", SetTitleHandler.class);
		handlerMap.put("getAddressBook", ContactsHandler.class);
		handlerMap.put("setTopRightItem", SetTopRightItemHandler.class);
		handlerMap.put("getAppInfo", LocationHandler.class);
		handlerMap.put("getIPAddress", GetIpAddressHandler.class);
		handlerMap.put("getBusinessInfo", DeviceDataHandler.class);
		handlerMap.put("getDeviceFingerprint", FingerprintHandler.class);
		handlerMap.put("takePhoto", TakePhotoHandler.class);
		handlerMap.put("showSettingDialog", ShowSettingDialogHandler.class);
		// Runs after the puts above, so any key the registry also puts would replace the class set
		// here.
		HandlerRegistry.registerHandlers(handlerMap);
	}


	/**
	 * Returns null when parsing or construction throws, since both catch blocks only log. Example:
	 * "...?command={"func":"setTitle","params":{"title":"Home"}}" yields a SetTitleHandler whose
	 * params are {"title":"Home"}.
	 */
	public static BaseJsHandler createHandler(String url, WebPageView webPageView) {
		BaseJsHandler handler = null;
		try {
			// A URL without a "command" parameter makes the JSON parsing below fail, and the
			// failure is caught below.
			String command = Uri.parse(url).getQueryParameter("command");
			JSONObject jsonObject = new JSONObject(command);
			// optString gives "" when "func" is absent, and "" has no entry, so such a command
			// gets the unknown-function handler.
			String func = jsonObject.optString("func");
			Class topClass = handlerMap.get(func);
			if (topClass == null) {
				handler = new UnknownFunctionHandler();
			} else {
				// Each mapped class needs a public no-argument constructor; otherwise this throws
				// and the method returns null.
				handler = (BaseJsHandler) topClass.getConstructor().newInstance();
			}
			handler.setWebHost(webPageView);
			// optJSONObject returns null when "params" is missing or is not an object, so a
			// handler can receive null params.
			handler.setParams(jsonObject.optJSONObject("params"));
		} catch (JSONException e) {
		    Logger.error(e.getMessage());
		} catch (Exception ex) {
            Logger.error(ex.getMessage());
		}
		return handler;
	}
}
