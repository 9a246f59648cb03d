/*
 * Gathers the fields of one game-start report and renders them as a JSON object. Ten values are
 * fixed by the constructor. Eight more, such as time zone, network and resolution, are optional
 * and set one by one before buildJson runs. buildJson reads every field at call time, so setters
 * called after it do not reach an object already built.
 */
package com.bellevel.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenGameInfo {
	private String packagename, starttime, type, deviceid, idfa, os, sign, ip, flag, idfv;
	private String tz, manufacturer, ryos, ryosversion, devicetype, network, resolution, op;

	public OpenGameInfo(String packagename, String starttime, String type, String deviceid, String idfa,
			String os, String sign, String ip, String flag, String idfv) {
		this.packagename = packagename;
		this.starttime = starttime;
		this.type = type;
		this.deviceid = deviceid;
		this.idfa = idfa;
		this.os = os;
		this.sign = sign;
		this.ip = ip;
		this.flag = flag;
		this.idfv = idfv;
	}

	public void setTz(String tz) { this.tz = tz; }
	public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
	public void setRyos(String ryos) { this.ryos = ryos; }
	public void setRyosversion(String ryosversion) { this.ryosversion = ryosversion; }
	public void setDevicetype(String devicetype) { this.devicetype = devicetype; }
	public void setNetwork(String network) { this.network = network; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	public void setOp(String op) { this.op = op; }

	/**
	 * With org.json, putting a null value drops the key, so any setter that was never called
	 * leaves its field out of the result; a JSONException is printed and the partly filled object
	 * is still returned.
	 */
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("packagename", packagename);
			json.put("starttime", starttime);
			json.put("type", type);
			json.put("deviceid", deviceid);
			json.put("idfa", idfa);
			json.put("os", os);
			json.put("sign", sign);
			json.put("ip", ip);
			json.put("flag", flag);
			json.put("idfv", idfv);
			json.put("tz", tz);
			json.put("manufacturer", manufacturer);
			json.put("ryos", ryos);
			json.put("ryosversion", ryosversion);
			json.put("devicetype", devicetype);
			json.put("network", network);
			json.put("resolution", resolution);
			json.put("op", op);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
